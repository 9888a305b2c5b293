/*
 * Checks that ApplicationUtils.applicationRunningResult names a configured program only while it
 * runs. First the configured name must be absent. Then a copy of /bin/sleep, given the file name
 * the config lists, runs for 30 seconds, and the result must equal the name the config maps it to.
 */
package com.ralretra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralretra.velocimetry.MainService;
import com.ralretra.webservice.UserInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class ApplicationUtilsTest {

	@Test
	public void namesARunningProgramListedInTheConfig() throws Exception {
		// Leaves an existing MainService.userInfo in place and sets an empty one only if none has
		// been set yet in this run.
		if (MainService.userInfo == null) {
			MainService.userInfo = new UserInfo();
		}
		assertFalse(ApplicationUtils.applicationRunningResult().contains("迅雷"));
		// a program whose path ends in /Thunder, as the config lists it
		Path dir = Files.createTempDirectory("app");
		File thunder = dir.resolve("Thunder").toFile();
		Files.copy(new File("/bin/sleep").toPath(), thunder.toPath());
		thunder.setExecutable(true);
		Process process = new ProcessBuilder(thunder.getPath(), "30").start();
		try {
			assertEquals("迅雷", ApplicationUtils.applicationRunningResult());
		} finally {
			// The process is ended and awaited before the file is deleted. The directory is
			// deleted last because it must be empty.
			process.destroy();
			process.waitFor();
			thunder.delete();
			dir.toFile().delete();
		}
	}
}
