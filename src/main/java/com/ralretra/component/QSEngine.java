/*
 * Starts a speed test on a new thread. It starts flow counting, downloads the file at the user's
 * resources URL through DLTask, and then hands the task to a DLListener.
 */
package com.ralretra.component;

import com.ralretra.velocimetry.MainService;
import com.ralretra.webservice.GainComputerInfoService;

/**
 * 测速引擎：开启流量过滤，下载测速文件并由 DLListener 统计速率
 */
public class QSEngine {

	/**
	 * 立即返回，连接和下载都在线程中进行
	 */
	public void startTest() {
		new Thread() {
			public void run() {
				GainComputerInfoService.netFlowStart();
				DLTask dlTask = new DLTask(MainService.userInfo.getResources());
				dlTask.startDownload();
				new DLListener(dlTask).start();
			}
		}.start();
	}
}
