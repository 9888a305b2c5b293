/*
 * Stand-in for JACOB (com.jacob) together with the ISP's Windows COM component that
 * Constants.CLSID names. JACOB loads only with its Windows DLL and the component can't be had,
 * so call() answers the component's four MADSL_* methods from this machine's own data
 * (ps, /proc); any other method fails as a COM call would.
 */
package com.jacob.com;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class Dispatch {

	/** Received bytes when MADSL_NetflowStart ran; null while no flow filter is started. */
	private static Long flowStart = null;

	public static Variant call(Dispatch dispatch, String name, Variant argument) {
		try {
			JSONObject result = new JSONObject();
			result.put("success", "1");
			if ("MADSL_ProcessStatus".equals(name)) {
				result.put("data", processes(JSONObject.fromObject(argument.getString()).optString("username")));
				JSONObject rate = new JSONObject();
				rate.put("cpurate", cpuRate() + "%");
				rate.put("memoryrate", memoryRate() + "%");
				result.put("totalrate", new JSONArray().element(rate));
			} else if ("MADSL_HostDetect".equals(name)) {
				result.put("data", hosts());
			} else if ("MADSL_NetflowStart".equals(name)) {
				flowStart = receivedBytes();
			} else if ("MADSL_NetflowStop".equals(name)) {
				if (flowStart == null) {
					result.put("success", "0");
				} else {
					long received = receivedBytes();
					JSONObject flow = new JSONObject();
					flow.put("filteredflow", String.valueOf(received - flowStart));
					flow.put("unfilteredflow", String.valueOf(received));
					result.put("data", new JSONArray().element(flow));
					flowStart = null;
				}
			} else {
				throw new RuntimeException("unknown COM method: " + name);
			}
			return new Variant(result.toString());
		} catch (IOException e) {
			throw new RuntimeException("COM call " + name + " failed", e);
		}
	}

	/** The running processes, only the user's when user is not empty. */
	private static JSONArray processes(String user) throws IOException {
		String[] command = "".equals(user) ? new String[] { "ps", "-e", "-o", "pcpu=,rss=,comm=" }
				: new String[] { "ps", "-u", user, "-o", "pcpu=,rss=,comm=" };
		JSONArray data = new JSONArray();
		for (String line : readLines(new ProcessBuilder(command).start().getInputStream())) {
			String[] fields = line.trim().split("\\s+", 3);
			if (fields.length == 3) {
				JSONObject process = new JSONObject();
				process.put("processname", fields[2]);
				process.put("processcpu", fields[0] + "%");
				process.put("processmemory", String.valueOf(Long.parseLong(fields[1]) * 1024));
				data.add(process);
			}
		}
		return data;
	}

	/** Whole-machine CPU use over a fifth of a second, from /proc/stat. */
	private static long cpuRate() throws IOException {
		long[] first = cpuTimes();
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		long[] second = cpuTimes();
		long total = second[0] - first[0];
		return total == 0 ? 0 : Math.round(100.0 * (total - (second[1] - first[1])) / total);
	}

	/** Total and idle (with iowait) jiffies. */
	private static long[] cpuTimes() throws IOException {
		String[] fields = readLines("/proc/stat").get(0).trim().split("\\s+");
		long total = 0;
		for (int i = 1; i < fields.length; i++) {
			total += Long.parseLong(fields[i]);
		}
		return new long[] { total, Long.parseLong(fields[4]) + Long.parseLong(fields[5]) };
	}

	private static long memoryRate() throws IOException {
		long total = 0;
		long available = 0;
		for (String line : readLines("/proc/meminfo")) {
			String[] fields = line.split("\\s+");
			if (line.startsWith("MemTotal:")) {
				total = Long.parseLong(fields[1]);
			} else if (line.startsWith("MemAvailable:")) {
				available = Long.parseLong(fields[1]);
			}
		}
		return Math.round(100.0 * (total - available) / total);
	}

	/** The complete entries of the neighbour table. */
	private static JSONArray hosts() throws IOException {
		JSONArray data = new JSONArray();
		List<String> lines = readLines("/proc/net/arp");
		for (String line : lines.subList(1, lines.size())) {
			String[] fields = line.trim().split("\\s+");
			if ((Integer.decode(fields[2]) & 0x2) != 0) {
				JSONObject host = new JSONObject();
				host.put("ip", fields[0]);
				host.put("mac", fields[3]);
				data.add(host);
			}
		}
		return data;
	}

	/** Bytes received on all interfaces, from /proc/net/dev. */
	private static long receivedBytes() throws IOException {
		long received = 0;
		List<String> lines = readLines("/proc/net/dev");
		for (String line : lines.subList(2, lines.size())) {
			received += Long.parseLong(line.substring(line.indexOf(':') + 1).trim().split("\\s+")[0]);
		}
		return received;
	}

	private static List<String> readLines(String file) throws IOException {
		return readLines(new FileInputStream(file));
	}

	private static List<String> readLines(InputStream in) throws IOException {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			reader.close();
		}
		return lines;
	}
}
