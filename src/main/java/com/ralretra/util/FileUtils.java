/*
 * Loads config/qs-config.properties into a public static Properties at class initialisation,
 * logging any failure, and writes text records into the local record directory.
 */
package com.ralretra.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class FileUtils {

	private static DebugUtil logger = DebugUtil.getInstances("qs-FileUtils",
			FileUtils.class);
	public static Properties properties = new Properties();
	static {
		InputStream in = null;
		try {
			in = new FileInputStream(new File("config/qs-config.properties"));
			properties.load(in);
		} catch (Exception e1) {
			logger.error(e1);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.error(e);
				}
			}
		}
	}

	public static void createRecode(String fileName,String recode)
	{
		File directory = new File(Constants.REPORT_LOCAL_DIR);
		
		// If mkdirs fails, the open below fails too and the error is only logged.
		if(!directory.isDirectory())
		{
			directory.mkdirs();
		}
		
		// Builds recodefiles/<fileName>.log, e.g. "abc" gives recodefiles/abc.log; an existing
		// file is truncated, and try-with-resources closes the stream.
		try (OutputStream out = new FileOutputStream(directory+Constants.PATH_SEPARATOR+fileName+Constants.REPORT_FILENAME_SUFFIX))
		{
			// Encodes with the platform default charset.
			out.write(recode.getBytes());
			
		}
		catch (FileNotFoundException e1)
		{
			logger.error(e1);
		} 
		catch (IOException e)
		{
			logger.error(e);
		}
		
	}
}
