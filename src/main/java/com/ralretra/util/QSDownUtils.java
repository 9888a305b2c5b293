/*
 * Formats times for display: a second count as hours:minutes:seconds, and epoch milliseconds as
 * local date-time text, with or without milliseconds.
 */
package com.ralretra.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式转换工具
 */
public class QSDownUtils {

	/**
	 * 秒数转为 时:分:秒，如 75 转为 00:01:15
	 */
	public static String changeSecToHMS(int seconds) {
		// Hours do not wrap at 24; for example, 90061 gives 25:01:01.
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	public static String formatDateString(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	public static String formatDateString2(long time) {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date(time));
	}
}
