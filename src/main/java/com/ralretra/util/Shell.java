/*
 * Runs a system command and collects its standard output.
 */
package com.ralretra.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 执行系统命令
 */
public class Shell {

	private static DebugUtil logger = DebugUtil.getInstances("qs-Shell", Shell.class);

	/**
	 * 执行命令，返回其全部输出，每行以 \r\n 结尾
	 */
	public static String ec(String command) throws InterruptedException {
		StringBuffer result = new StringBuffer();
		try {
			Process proc = Runtime.getRuntime().exec(command);
			BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				result.append(line).append("\r\n");
			}
			reader.close();
			// Waits for the process only after its output reaches end of stream. An IOException is
			// logged and the output read so far is returned, while an interrupted waitFor
			// propagates.
			proc.waitFor();
		} catch (IOException e) {
			logger.error(e);
		}
		return result.toString();
	}
}
