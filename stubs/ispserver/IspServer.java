/*
 * Stand-in for the ISP's server, which can't be had here: the SOAP user service, the speed-test
 * file and the report receiver, all on 127.0.0.1, set up by server.properties beside this file.
 * Start it from the repository root (see README); the client's config points at it.
 */
package ispserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.xml.ws.Endpoint;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class IspServer {

	private final long fileSize;
	/** Nanoseconds a byte takes at the line rate. */
	private final double nanosPerByte;
	private final File reportsFile;
	/** When the line is free again, shared by every download. */
	private long lineFree = 0;

	IspServer(Properties settings) {
		fileSize = Long.parseLong(settings.getProperty("file.size"));
		nanosPerByte = 1e9 / (Long.parseLong(settings.getProperty("line.rate.kbit")) * 128);
		reportsFile = new File(settings.getProperty("reports.file"));
	}

	public static void main(String[] args) throws IOException {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/ispserver/server.properties")) {
			settings.load(in);
		}
		Endpoint.publish(settings.getProperty("webservice.address"),
				new UserServiceImpl(settings.getProperty("users.file")));
		final IspServer server = new IspServer(settings);
		HttpServer http = HttpServer.create(
				new InetSocketAddress("127.0.0.1", Integer.parseInt(settings.getProperty("http.port"))), 50);
		http.createContext("/speedtest/", exchange -> server.sendFile(exchange));
		http.createContext("/report", exchange -> server.receiveReport(exchange));
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		System.out.println("stand-in server ready: " + settings.getProperty("webservice.address")
				+ ", http://127.0.0.1:" + settings.getProperty("http.port"));
	}

	/** Sends the generated file, or the byte range asked for, at the line rate, with a session cookie. */
	private void sendFile(HttpExchange exchange) throws IOException {
		long first = 0;
		long last = fileSize - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		int status = 200;
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring(6).split("-", -1);
			first = Long.parseLong(bounds[0].trim());
			if (!bounds[1].trim().isEmpty()) {
				last = Math.min(last, Long.parseLong(bounds[1].trim()));
			}
			if (first > last) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + fileSize);
				exchange.sendResponseHeaders(416, -1);
				exchange.close();
				return;
			}
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + fileSize);
		}
		exchange.getResponseHeaders().set("Set-Cookie", "JSESSIONID=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(status, last - first + 1);
		byte[] chunk = new byte[8192];
		try (OutputStream out = exchange.getResponseBody()) {
			for (long pos = first; pos <= last;) {
				int len = (int) Math.min(chunk.length, last - pos + 1);
				for (int i = 0; i < len; i++) {
					chunk[i] = (byte) ((pos + i) % 251);
				}
				pace(len);
				out.write(chunk, 0, len);
				pos += len;
			}
		} catch (IOException | InterruptedException e) {
			// the client stopped reading: its test is over
		}
	}

	/** Waits until the line has room for these bytes. */
	private void pace(int bytes) throws InterruptedException {
		long wait;
		synchronized (this) {
			long now = System.nanoTime();
			lineFree = Math.max(now, lineFree) + (long) (bytes * nanosPerByte);
			wait = lineFree - now;
		}
		Thread.sleep(wait / 1000000, (int) (wait % 1000000));
	}

	/** Appends the form-decoded message=<json> with the Cookie header and the time to the reports file. */
	private void receiveReport(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
		}
		String form = body.toString("UTF-8");
		String line = new Date() + "\tCookie: " + exchange.getRequestHeaders().getFirst("Cookie") + "\t"
				+ (form.startsWith("message=") ? URLDecoder.decode(form.substring(8), "UTF-8") : form) + "\n";
		synchronized (this) {
			reportsFile.getAbsoluteFile().getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(reportsFile, true)) {
				out.write(line.getBytes("UTF-8"));
			}
		}
		System.out.print("report: " + line);
		byte[] reply = "{\"success\":true}".getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}
}
