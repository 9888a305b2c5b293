/*
 * Loads a process list from a properties file once at class initialisation, picking the file by
 * os.name, and reports which listed processes are running. Each key is a process name and each
 * value a display name, re-decoded from ISO-8859-1 to UTF-8 before use. applicationRunningResult
 * probes the keys with one tasklist call per key on Windows, or searches one ps -ef snapshot
 * elsewhere, then joins the matching display names. qsMonitoringPropertyResult exposes the same
 * pairs as a map, filled only on Windows.
 */
package com.ralretra.util;

import com.ralretra.velocimetry.MainService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApplicationUtils {

	static DebugUtil logger = DebugUtil.getInstances("qs-ApplicationUtils",
			ApplicationUtils.class);
	private static Properties properties = new Properties();
	public static Thread currentExecThread;
	
	static {
		InputStream in = null;
		try 
        {	
			// Any os.name without "Windows", or a null one, selects the _mac file; both paths are
			// relative to the working directory.
			String os = System.getProperty("os.name");
			if (os!=null && os.contains("Windows"))
			{				
				in = new FileInputStream(new File("config/qs-monitoring-application-config.properties"));
			}else{
				in = new FileInputStream(new File("config/qs-monitoring-application-config_mac.properties"));
			}

            properties.load(in);
        } 
		catch (Exception e1) 
        {
            // A missing or unreadable file is only printed, so class initialisation still succeeds
            // and properties keeps whatever was read (nothing if the file never opened), giving
            // empty results from both public methods.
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
	
	public static String applicationRunningResult()
	{
		logger.info("开始检测是否关闭迅雷等应用程序...");

		StringBuffer runResult=new StringBuffer();
		
		Iterator<Object> iter = properties.keySet().iterator();		
		
		String os = System.getProperty("os.name");
		
		if (os!=null && os.contains("Windows"))
		{
			while (iter.hasNext()) {
				
				Object key = iter.next();			
				
				boolean run = isRunning(key.toString());
				if (run) {
					try
					{
						// Properties.load reads bytes as ISO-8859-1, so turning the value back
						// into those bytes and decoding them as UTF-8 restores text stored in
						// UTF-8; each match is followed by the "、" separator.
						runResult.append(new String(properties.get(key).toString().getBytes("ISO-8859-1"),"UTF-8")).append("、");
					} catch (UnsupportedEncodingException e)
					{
						logger.error(e);
					}
				}
			}
		}else{

			// One ps -ef snapshot serves every key; if the call was interrupted the string stays
			// empty and no key matches.
			String result = runPsMac();

			while (iter.hasNext()) {
				
				Object key = iter.next();			
				
				boolean run = findProcess(result, key.toString());
				if (run) {
					try
					{
						runResult.append(new String(properties.get(key).toString().getBytes("ISO-8859-1"),"UTF-8")).append("、");
					} catch (UnsupportedEncodingException e)
					{
						logger.error(e);
					}
				}
			}
		}
		
		
		// Drops the trailing "、" left by the loop, e.g. "A、B、" becomes "A、B"; with no match the
		// result stays the empty string.
		if (!"".equals(runResult.toString())) {
			runResult.deleteCharAt(runResult.length()-1);
		}
		
		// MainService.userInfo is dereferenced here, so it must be set before this method runs.
		System.out.println("check finished,user:"+MainService.userInfo.getAccount()+" ,time: "+QSDownUtils.formatDateString2(System.currentTimeMillis())+",app:"+runResult.toString());

		return runResult.toString();
	}
	
	/**
	 * Treats the process as running when any line of the filtered task list contains the name as a
	 * case-sensitive substring; any exception gives false.
	 */
	private static boolean isRunning(String processName) 
	{
		BufferedReader bufferedReader = null;
	    try 
	    {
	        Process proc = Runtime.getRuntime().exec(
	                "tasklist /FI \"IMAGENAME eq " + processName + "\"");
	        bufferedReader =
	                new BufferedReader(new InputStreamReader(proc.getInputStream()));
	        String line = null;
	        while ((line = bufferedReader.readLine()) != null) 
	        {
	            if (line.contains(processName))
	            {
	                return true;
	            }
	        }
			
	    } 
	    catch (Exception ex) 
	    {
	    	ex.printStackTrace();
	        logger.error(ex);
	    } 
	    finally
	    {
	        if (bufferedReader != null) {
	            try {
	                bufferedReader.close();
	            } catch (Exception ex) {
	                logger.error(ex);
	            }
	        }
	    }
	    return false; 
	} 
	
	private static String runPsMac(){
		String ps="";
		try
		{			
			ps = Shell.ec("ps -ef");

		} catch (InterruptedException e) {
			logger.error(e);
		}
		
		return ps;
		
	}
	
	/**
	 * The name is compiled as a regex between "/" and a space, so it matches the last path segment
	 * of a command followed by arguments, e.g. "foo" matches ".../bin/foo -d" but not a line
	 * ending in ".../bin/foo"; characters such as "." in the name act as wildcards.
	 */
	private static boolean findProcess(String result,String name)
	{
		String regex = "/"+name+" ";
		
		String[] lines = result.split("\r");
		
		String line ="";
		
		if (lines != null && !"".equals(lines))
		{
			Pattern p = Pattern.compile(regex);  
	        for (int i = 0; i < lines.length; i++) {  
	        	line = lines[i];
	        	Matcher m = p.matcher(line);  
	        	boolean ret = m.find();  
				if (ret)
				{
					return true;
				}   
	        }  
	        return false;
		} else {
			return false;
		}
		
	}
	
	/**
	 * On Windows returns every key with its re-decoded value; on any other OS the map is returned
	 * empty.
	 */
	public static Map<String, String> qsMonitoringPropertyResult()
	{
		
		Map<String, String> searchmap = new HashMap<String, String>();
		
		Iterator<Object> iter = properties.keySet().iterator();		
		
		String os = System.getProperty("os.name");
		
		if (os!=null && os.contains("Windows"))
		{
			while (iter.hasNext()) {
				
				Object key = iter.next();
				try
				{
					searchmap .put(key.toString(),new String(properties.get(key).toString().getBytes("ISO-8859-1"),"UTF-8"));
				} catch (UnsupportedEncodingException e)
				{
					logger.error(e);
				}
				
			}
			return searchmap;
		}
		
		return searchmap;
		
	}

	public static void main(String[] args) {
		
		
		Map<String, String> map = qsMonitoringPropertyResult();
		
		Iterator<String> iter = map.keySet().iterator();		
		
		while (iter.hasNext()) {					
			
			String key = iter.next();
			System.out.println(key+" = "+map.get(key));
			
		}
	}
}
