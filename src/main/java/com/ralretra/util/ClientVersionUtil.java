/*
 * Loads config/client_version.properties once at class initialisation, and ClientVersion returns
 * and logs its currentVersion entry. If the file cannot be read the error is only printed, and
 * ClientVersion then returns null because getProperty yields null for an absent key.
 */
package com.ralretra.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ClientVersionUtil {

	static DebugUtil logger = DebugUtil.getInstances("qs-ClientVersionUtil",
			ClientVersionUtil.class);
	private static Properties properties = new Properties();
	public static Thread currentExecThread;
	
	static {
		InputStream in = null;
		try
        {
			System.getProperty("os.name");
			File file = new File("config/client_version.properties");
			in = new FileInputStream(file);
            properties.load(in);
        }
        catch( Exception e1 )
        {
            e1.printStackTrace();
		}
		finally
        {
            if( in != null )
			{
            	try
				{
                    in.close();
				}
				catch( IOException e )
				{
					e.printStackTrace();
				}
			}
		}
    }
	
	public static final String ClientVersion()
	{
		String version ="";
		System.getProperty("os.name");
		version = properties.getProperty("currentVersion");
		logger.info("currentVersion:"+version);
		return version;
	}
}
