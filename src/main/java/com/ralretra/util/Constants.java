/*
 * Shared constants: open/closed status codes, the local record directory with its file suffix and
 * separator, and the COM class id used by GainComputerInfoService.
 */
package com.ralretra.util;

public class Constants {

    public static final int APPLICATION_UNCLOSE = 1;
    
	public static final int APPLICATION_CLOSE = 0;
	
	public static final String REPORT_FILENAME_SUFFIX = ".log";
	
	public static final String REPORT_LOCAL_DIR = "recodefiles";

	public static final String PATH_SEPARATOR = "/";
	
	public static final String CLSID = "CLSID:11DAF44E-9F41-479D-899B-198F2A94965F";

}
