/*
 * Measures download speed by fetching a file over HTTP in byte ranges and counting the bytes
 * without keeping them. startDownload first requests byte 0 alone to learn the total size and the
 * session cookie. It then splits the file among three DLThread workers, and each worker adds what
 * it reads to the shared AtomicLong through addCompleted. Callers poll getCompletedTot,
 * getCurPercent and isComplete while the workers run.
 */
package com.ralretra.component;

import com.ralretra.util.DebugUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 测速文件下载任务：由几个 DLThread 按字节范围分段下载，只计数不保存
 */
public class DLTask {

	private DebugUtil logger = DebugUtil.getInstances("qs-DLTask", DLTask.class);

	private static final int THREAD_COUNT = 3;

	/**
	 * 测速文件服务器设置的会话 cookie，SpeedThread 上报时带上
	 */
	public static String sessionid = null;

	private String url;
	// 文件大小
	private long fileSize = 0;
	// 已下载字节数
	private AtomicLong completedTot = new AtomicLong();
	private DLThread[] dlThreads = new DLThread[0];
	// 耗时(秒)
	private int costTime;

	public DLTask(String url) {
		this.url = url;
	}

	/**
	 * 取得文件大小和会话 cookie，再启动各下载线程；文件取不到时置 DLListener.exFile 为 false
	 */
	public void startDownload() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// A one-byte range gets a 206 reply whose Content-Range gives the total size after the
			// slash, with no body to download.
			conn.setRequestProperty("Range", "bytes=0-0");
			int code = conn.getResponseCode();
			String range = conn.getHeaderField("Content-Range");
			if (code != HttpURLConnection.HTTP_PARTIAL || range == null) {
				throw new IOException("测速文件响应：" + code);
			}
			// For example, "bytes 0-0/3000000" gives 3000000.
			fileSize = Long.parseLong(range.substring(range.indexOf("/") + 1).trim());
			String cookie = conn.getHeaderField("Set-Cookie");
			if (cookie != null) {
				// Keeps only the name=value pair before the first semicolon.
				sessionid = cookie.split(";")[0];
			}
			conn.disconnect();
		} catch (Exception e) {
			logger.error(e);
			DLListener.exFile = false;
			return;
		}
		DLListener.exFile = true;
		logger.info("测速文件大小：" + fileSize + "，会话：" + sessionid);
		DLThread[] threads = new DLThread[THREAD_COUNT];
		long part = fileSize / THREAD_COUNT;
		for (int i = 0; i < THREAD_COUNT; i++) {
			// For 3000002 bytes, part is 1000000, so the ranges are 0-999999, 1000000-1999999 and
			// 2000000-3000001: the last range takes the remainder of the division.
			long end = (i == THREAD_COUNT - 1) ? fileSize - 1 : (i + 1) * part - 1;
			threads[i] = new DLThread(this, url, i * part, end);
			threads[i].start();
		}
		dlThreads = threads;
	}

	void addCompleted(long bytes) {
		completedTot.addAndGet(bytes);
	}

	public long getCompletedTot() {
		return completedTot.get();
	}

	public String getCurPercent() {
		// Whole percent, rounded down; for example, 1500000 of 3000000 gives "50".
		return fileSize == 0 ? "0" : String.valueOf(completedTot.get() * 100 / fileSize);
	}

	/**
	 * 所有下载线程都已结束；下载开始前总是 false
	 */
	public boolean isComplete() {
		for (DLThread thread : dlThreads) {
			if (thread.isAlive()) {
				return false;
			}
		}
		return dlThreads.length > 0;
	}

	public DLThread[] getDlThreads() {
		return dlThreads;
	}

	public void setCostTime(int costTime) {
		this.costTime = costTime;
	}
}
