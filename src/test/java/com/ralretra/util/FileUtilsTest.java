/*
 * Checks that FileUtils.createRecode rewrites recodefiles/<name>.log rather than appending: after
 * a longer first record and a shorter second one, only the second remains.
 */
package com.ralretra.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FileUtilsTest {

	@Test
	public void writesTheRecordFileAnew() throws Exception {
		File file = new File("recodefiles/junit-record.log");
		FileUtils.createRecode("junit-record", "first record, longer");
		FileUtils.createRecode("junit-record", "测速记录");
		assertEquals("测速记录", new String(Files.readAllBytes(file.toPath())));
		file.delete();
	}
}
