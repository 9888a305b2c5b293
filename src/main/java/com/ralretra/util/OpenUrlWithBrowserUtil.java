/*
 * Opens a URL in the system browser, through java.awt.Desktop where browsing is supported,
 * otherwise by running the platform's opener command. Any failure is logged, not thrown.
 */
package com.ralretra.util;

import java.awt.Desktop;
import java.net.URI;

/**
 * 用系统浏览器打开链接
 */
public class OpenUrlWithBrowserUtil {

	private static DebugUtil logger = DebugUtil.getInstances("qs-OpenUrlWithBrowserUtil", OpenUrlWithBrowserUtil.class);

	public static void openURL(String url) {
		logger.info("打开链接：" + url);
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
			// Picks the opener by os.name: rundll32 on Windows, open when the name contains "mac"
			// in any case, and xdg-open for everything else, including a null os.name.
			String os = System.getProperty("os.name");
			if (os != null && os.contains("Windows")) {
				Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", url });
			} else if (os != null && os.toLowerCase().contains("mac")) {
				Runtime.getRuntime().exec(new String[] { "open", url });
			} else {
				Runtime.getRuntime().exec(new String[] { "xdg-open", url });
			}
		} catch (Exception e) {
			logger.error(e);
		}
	}
}
