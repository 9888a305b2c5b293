/*
 * A worker thread that requests one inclusive byte range of the file and reads it in 8 KB chunks,
 * adding each chunk's length to its DLTask. setStopRun can end the loop early from another thread.
 */
package com.ralretra.component;

import com.ralretra.util.DebugUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载测速文件的一段字节范围，读到的字节计入任务，不保存
 */
public class DLThread extends Thread {

	private DebugUtil logger = DebugUtil.getInstances("qs-DLThread", DLThread.class);

	private DLTask dlTask;
	private String url;
	private long startPos;
	private long endPos;
	private volatile boolean stopRun = false;

	DLThread(DLTask dlTask, String url, long startPos, long endPos) {
		this.dlTask = dlTask;
		this.url = url;
		this.startPos = startPos;
		this.endPos = endPos;
	}

	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int len;
			// The flag is checked before each read, so a stop takes effect once the read in
			// progress returns.
			while (!stopRun && (len = in.read(buffer)) != -1) {
				dlTask.addCompleted(len);
			}
			conn.disconnect();
			in.close();
		} catch (Exception e) {
			logger.error(e);
		}
	}

	public void setStopRun(boolean stopRun) {
		this.stopRun = stopRun;
	}
}
