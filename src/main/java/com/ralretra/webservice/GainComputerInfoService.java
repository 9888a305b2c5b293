/*
 * Queries a COM component, created from Constants.CLSID through JACOB, for process, CPU/memory,
 * network and flow data, and turns its JSON replies into bean lists with json-lib. Three replies
 * (the current user's processes with CPU/memory totals, all processes, and local IP/MAC) are
 * fetched once and kept in static strings, so later reads reuse the same snapshot; the check
 * methods fill these caches ahead of time. isNotShowEffectProcessView combines the cached replies
 * with the process map from ApplicationUtils, while isFilter, netFlowStart and netFlowInfo call
 * the component afresh each time.
 */
package com.ralretra.webservice;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;
import com.ralretra.component.CpuAndMemoryUseInfo;
import com.ralretra.component.EffectSpeedProcessInfo;
import com.ralretra.component.FlowFilter;
import com.ralretra.component.LocalNetworkIpAndMac;
import com.ralretra.component.ProcessUseInfo;
import com.ralretra.util.ApplicationUtils;
import com.ralretra.util.Constants;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class GainComputerInfoService {
	
	//客户端监控信息（进程资源消耗情况和CPU和内存使用情况）
	private static String speedEffectStr = null;
	
	//所有进程信息
	private static String allProcessStr = null;
	
	//获取本地IP和MAC信息
	private static String localIpAndMacStr = null;
		
	/**
	 * Process name to display name map from ApplicationUtils, loaded on the first getSearchmap
	 * call and then kept; it is empty on non-Windows systems.
	 */
	private static  Map<String,String> searchmap = null;

	private static Map<String,String> sysProcessMap = null;
	
	/**
	 * @return the speedEffectStr
	 */
	private static String getSpeedEffectStr() {

		// Filled on first use only; the field is set only here and in checkSpeedEffectStr, so
		// every later call returns the same reply even if processes have changed.
		if (null == speedEffectStr)
		{
			speedEffectStr = getProcessInfoStr();
		}
		
		return speedEffectStr;
	}
	
	/**
	 * @return the getLocalIpAndMacStr
	 */
	private static String getLocalIpAndMacStr() {

		if (null == localIpAndMacStr)
		{
			localIpAndMacStr = getLocalNetIpStr();
		}	
		
		return localIpAndMacStr;
	}

	/**
	 * @return the allProcessStr
	 */
	public static String getAllProcessStr() {

		if (null == allProcessStr)
		{
			allProcessStr = getAllProcessInfoStr();
		}
		
		return allProcessStr;
	}
	
	/**
	 * Fills the same cache as getSpeedEffectStr without returning it, so the snapshot can be taken
	 * before the view methods read it.
	 */
	public static void checkSpeedEffectStr()
	{
		if (null == speedEffectStr)
		{
			speedEffectStr = getProcessInfoStr();
		}
	}
	
	public static void checkLocalIpAndMacStr()
	{
		if (null == localIpAndMacStr)
		{
			localIpAndMacStr = getLocalNetIpStr();
		}	
	}
	
	public static void checkAllProcessStr()
	{
		if (null == allProcessStr)
		{
			allProcessStr = getAllProcessInfoStr();
		}	
	}
	
	/**
	 * @return the searchmap
	 */
	public static Map<String, String> getSearchmap() {
		
		if (null == searchmap)
		{
			searchmap = ApplicationUtils.qsMonitoringPropertyResult();
		}
		
		return searchmap;
	}


	/**
	 * 方法说明：获取用户进程资源消耗情况和CPU，内存使用情况信息
	 * @return String JSON
	 */
	private static String getProcessInfoStr() {
		
		String str = null;
		
		// 创建com对象  
		ActiveXComponent com = new ActiveXComponent(Constants.CLSID);  
		          
		// 创建动态链接库对象
		Dispatch disp = com.getObject();
		
		// Asks MADSL_ProcessStatus for the processes of the OS user running this JVM;
		// getAllProcessInfoStr makes the same call with an empty username.
		String jsonString = "{\"username\":\""+System.getProperty("user.name")+"\"}";
        
        System.out.println(jsonString);  
        str = Dispatch.call(disp,"MADSL_ProcessStatus",new Variant(jsonString)).getString();  
        //返回调用结果  
        System.out.println("myJSON方法返回值：" + str);  
           
		return str;
	}
	
	/**
	 * 方法说明：获取所有进程资源.
	 * @return String JSON
	 */
	private static String getAllProcessInfoStr() {
		
		String str = null;
		
		// 创建com对象  
		ActiveXComponent com = new ActiveXComponent(Constants.CLSID);  
		          
		// 创建动态链接库对象
		Dispatch disp = com.getObject();

		// Empty username, unlike getProcessInfoStr; this reply backs the all-process list used by
		// isFilter and isNotShowEffectProcessView.
		String jsonString = "{\"username\":\"\"}";
        
        System.out.println(jsonString);  
        str = Dispatch.call(disp,"MADSL_ProcessStatus",new Variant(jsonString)).getString();  
        //返回调用结果  
        System.out.println("myJSON方法返回值：" + str);  
           
		return str;
	}
	
	/**
	 * 方法说明：获取内网IP和MAC地址信息
	 * @return String JSON
	 */
	private static String getLocalNetIpStr() {
		
		String str = null;
		
		// 创建com对象  
		ActiveXComponent com = new ActiveXComponent(Constants.CLSID);  
		          
		// 创建动态链接库对象
		Dispatch disp = com.getObject();
		
		InetAddress inet = null;
    	try {
			inet = InetAddress.getLocalHost();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}  
		
		// inet stays null if the local host lookup failed; the host ip is then sent empty, like
		// the host mask.
		String jsonString = "{\"hostip\":\""+(inet == null ? "" : inet.getHostAddress())+"\",\"hostmask\":\"\"}";
		
        System.out.println(jsonString);  
        // The MADSL_HostDetect reply is read by getLocalNetworkInfo and by isSuccess("ipAndMac").
        str = Dispatch.call(disp,"MADSL_HostDetect",new Variant(jsonString)).getString();  
        //返回调用结果  
        System.out.println("myJSON方法返回值：" + str);  
           
		return str;
	}

	public static List<ProcessUseInfo> getSpeedEffectProcessInfo(String allProcessStr) {
		
		//返回JSON数据 			
		JSONObject jsonobject=JSONObject.fromObject(allProcessStr);
		 
		List<ProcessUseInfo> list = new ArrayList<ProcessUseInfo>(); 
		
		// json-lib turns a JSON null into an object whose toString is "null", so {"data":null}
		// yields an empty list, while {"data":[{...},{...}]} yields two beans filled by property
		// name.
		if (!"null".equals(jsonobject.get("data").toString()))
		{
			JSONArray array = jsonobject.getJSONArray("data");
			for (int i = 0; i < array.size(); i++) 
			{
				JSONObject object = (JSONObject) array.get(i);
				ProcessUseInfo processUseInfo = (ProcessUseInfo) JSONObject.toBean(object, ProcessUseInfo.class);
				if (null != processUseInfo) {
					list.add(processUseInfo);
				}
			} 
			return list;
		} else {
			return list;
		}
	}
	
	/**
	 * 方法说明：获取资源消耗信息
	 * @return List<ProcessUseInfo>
	 */
	private static List<ProcessUseInfo> getSpeedEffectProcess() {
		
		// Fetches a fresh all-process reply on every call, bypassing the allProcessStr cache that
		// getAllProcessStr keeps.
		String str = getAllProcessInfoStr();
		//返回JSON数据 			
		JSONObject jsonobject=JSONObject.fromObject(str);
		 
		List<ProcessUseInfo> list = new ArrayList<ProcessUseInfo>(); 
		
		if (!"null".equals(jsonobject.get("data").toString()))
		{
			JSONArray array = jsonobject.getJSONArray("data");
			for (int i = 0; i < array.size(); i++) 
			{
				JSONObject object = (JSONObject) array.get(i);
				ProcessUseInfo processUseInfo = (ProcessUseInfo) JSONObject.toBean(object, ProcessUseInfo.class);
				if (null != processUseInfo) {
					list.add(processUseInfo);
				}
			} 
			return list;
		} else {
			return list;
		}
	}
	
	/**
	 * 方法说明：获取用户进程信息
	 * @return List<ProcessUseInfo>
	 */
	public static List<ProcessUseInfo> getUserProcessInfo() {
		
		// Reads the cached user reply, the same one getCpuAndMemoryInfo and
		// isSuccess("cpuAndMemory") use.
		String str = getSpeedEffectStr();
		//返回JSON数据 			
		JSONObject jsonobject=JSONObject.fromObject(str);
		List<ProcessUseInfo> list = new ArrayList<ProcessUseInfo>(); 
		
		if (!"null".equals(jsonobject.get("data").toString()))
		{
			JSONArray array = jsonobject.getJSONArray("data");
			for (int i = 0; i < array.size(); i++) 
			{
				JSONObject object = (JSONObject) array.get(i);
				
				ProcessUseInfo processUseInfo = (ProcessUseInfo) JSONObject.toBean(object, ProcessUseInfo.class);
				if (null != processUseInfo) {
					list.add(processUseInfo);
				}
			} 
			return list;
		} else {
			return list;
		}
	}
	

	/**
	 * 方法说明：获取用户CPU和内存使用情况
	 * @return CpuAndMemoryUseInfo
	 */
	public static CpuAndMemoryUseInfo getCpuAndMemoryInfo() {
		
		String str = getSpeedEffectStr();
		
		//返回JSON数据 			
		JSONObject jsonobject=JSONObject.fromObject(str);
		
		CpuAndMemoryUseInfo cpuAndMemoryUseInfo = null;
		
		// Only the first totalrate entry is used; an empty array leaves the result null, which
		// keeps isNotShowEffectProcessView from passing its CPU/memory check.
		JSONArray array = jsonobject.getJSONArray("totalrate");
		if (array.size()>0) 
		{
			JSONObject object = (JSONObject) array.get(0);
			cpuAndMemoryUseInfo = (CpuAndMemoryUseInfo) JSONObject.toBean(object, CpuAndMemoryUseInfo.class);
		}
		
		return cpuAndMemoryUseInfo;
	}
	
	
	/**
	 * 方法说明：获取内网IP和MAC地址信息
	 * @return List<LocalNetworkIpAndMac>
	 */
	public static List<LocalNetworkIpAndMac> getLocalNetworkInfo() {
		
		String str = getLocalIpAndMacStr();
		//返回JSON数据 			
		
		JSONObject jsonobject=JSONObject.fromObject(str);
		
		List<LocalNetworkIpAndMac> list = new ArrayList<LocalNetworkIpAndMac>(); 
				
		if (!"null".equals(jsonobject.get("data").toString()))
		{
			JSONArray array = jsonobject.getJSONArray("data");
			for (int i = 0; i < array.size(); i++) 
			{
				JSONObject object = (JSONObject) array.get(i);
				LocalNetworkIpAndMac ipAndMac= (LocalNetworkIpAndMac) JSONObject.toBean(object, LocalNetworkIpAndMac.class);
				if (null != ipAndMac) {
					list.add(ipAndMac);
				}
			} 
			return list;
		} else {
			return list;
		}
	}
	
	
	public static boolean isSuccess(String flag){
		
		// A flag other than the two handled ones keeps "0" and gives false; otherwise the reply's
		// success field must trim to "1", e.g. " 1 " counts as success.
		String success = "0";

		if ("ipAndMac".equals(flag))
		{
			JSONObject jsonobject=JSONObject.fromObject(getLocalIpAndMacStr());
			success = jsonobject.getString("success");
		}else if ("cpuAndMemory".equals(flag))
		{
			JSONObject jsonobject=JSONObject.fromObject(getSpeedEffectStr());
			success = jsonobject.getString("success");
		}
		
		if ("1".equals(success.trim())) 
		{
			return true;
		}else {
			return false;
		}
		
	}
	
	/**
	 * 方法说明：开启流量过滤功能
	 * @return boolean true-开启,false-关闭
	 */
	public static boolean netFlowStart() {

	// 创建com对象  
		ActiveXComponent com = new ActiveXComponent(Constants.CLSID);  
		          
		// 创建动态链接库对象
		Dispatch disp = com.getObject();
		
		InetAddress inet = null;
    	try {
			inet = InetAddress.getLocalHost();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}  
		
		// Same empty host ip as getLocalNetIpStr if the local host lookup failed.
		String jsonString = "{\"hostip\":\""+(inet == null ? "" : inet.getHostAddress())+"\",\"hostmask\":\"\"}";
		
        System.out.println(jsonString);
		
        //开启流量过滤功能
        String str = Dispatch.call(disp,"MADSL_NetflowStart",new Variant(jsonString)).getString();  
        //返回调用结果  
        System.out.println("myJSON方法返回值：" + str);  
		
		//返回JSON数据 			
		JSONObject jsonobject=JSONObject.fromObject(str);
		
		// The start counts as successful only when success trims to "1".
		String success = jsonobject.getString("success");
		
		if ("1".equals(success.trim())) 
		{
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * 方法说明：判断进程是否需要提示强行杀死进程框
	 * @return boolean false-检测到需关闭的进程
	 */
	public static boolean isFilter() {
		
		// Returns false at the first reported process whose name matches a map key ignoring case,
		// e.g. key "foo.exe" and process "FOO.EXE"; no processes, or none matching, gives true.
		List<ProcessUseInfo> processUseInfos = getSpeedEffectProcess();
		
		if (processUseInfos.size()>0)
		{
			Map<String,String> processMap = getSearchmap();
			
			 for (ProcessUseInfo process : processUseInfos) {
				 
				 String pro = process.getProcessname();
				 
				 if (mapContainsKey(processMap, pro)) {	
					//指定特定进程，需要关闭
					return false;
				 } 
			 }
		}
		
		return true;
	}
	
	/**
	 * 方法说明：获取流量过滤关闭后的数据
	 * @return List<FlowFilter>
	 */
	public static List<FlowFilter> netFlowInfo() {

		// 创建com对象  
		ActiveXComponent com = new ActiveXComponent(Constants.CLSID);  
		          
		// 创建动态链接库对象
		Dispatch disp = com.getObject();
		// The stop call takes an empty request; its reply carries the flow data gathered while
		// filtering ran.
		String jsonString = "";
        //关闭流量过滤功能
        String str = Dispatch.call(disp,"MADSL_NetflowStop",new Variant(jsonString)).getString();
        //返回调用结果  
        System.out.println("myJSON方法返回值：" + str);  
		
		//返回JSON数据 			
		JSONObject jsonobject=JSONObject.fromObject(str);
		
		String success = jsonobject.getString("success");
		
		// Stays null unless success is "1", so callers get null rather than an empty list on
		// failure.
		List<FlowFilter> list = null; 
		
		if ("1".equals(success.trim())) 
		{
			JSONArray array = jsonobject.getJSONArray("data");
			list = new ArrayList<FlowFilter>(); 
			for (int i = 0; i < array.size(); i++) 
			{
				JSONObject object = (JSONObject) array.get(i);
				
				FlowFilter flowFilter= (FlowFilter) JSONObject.toBean(object, FlowFilter.class);
				 
				if (null != flowFilter) {
					list.add(flowFilter);
				}
			} 
			return list;
		}else {
			return list;
		}
	}
	
	/**
	 * 方法说明：判断是否需要检测（是否执行查询客户端未关闭程序列表）
	 * @return boolean true-不需要提示
	 */
	public static boolean isNotShowEffectProcessView() {
		boolean flag1 = false;//表示cpu,memory
		boolean flag2 = false;//表示IP
		boolean flag3 = false;//表示process
		
		// If either cached reply lacks success "1", every flag stays false and the method returns
		// false without parsing anything else.
		if(isSuccess("ipAndMac")&& isSuccess("cpuAndMemory"))
		{
			//内网ip和mac信息
			List<LocalNetworkIpAndMac> localNetworkInfo = getLocalNetworkInfo();
			
			//所有进程信息
			List<ProcessUseInfo> processUseInfos = getSpeedEffectProcessInfo(getAllProcessStr());
			
			//用户进程信息
			List<ProcessUseInfo> userProcessUseInfos = getUserProcessInfo();
			
			//用户CPU和内存使用信息
			CpuAndMemoryUseInfo cpuAndMemoryUseInfo = getCpuAndMemoryInfo();
			
			if(null != cpuAndMemoryUseInfo)
			{
				// Rates arrive as text such as "75%"; after removing "%" they must be whole
				// numbers, or parseInt throws.
				int cpu = Integer.parseInt(cpuAndMemoryUseInfo.getCpurate().replaceAll("%", ""));
				int memory = Integer.parseInt(cpuAndMemoryUseInfo.getMemoryrate().replaceAll("%", ""));
				
				// Passes when no user processes are listed, or when both rates are at most 80;
				// e.g. CPU 75 and memory 81 fails if user processes exist.
				if (userProcessUseInfos.size()<1 || (cpu<=80 && memory<=80)) {
					//资源消耗情况		
					flag1 = true;
				} 
			}
				
			// The IP check passes only when the network reply lists no entries.
			if (localNetworkInfo.size()<1) {
				//IP
				flag2 = true;
			} 
			
			//如果检测到敏感进程
			Map<String,String> processMap = getSearchmap();
			
			if (processUseInfos.size()>=1) 
			{
				List<EffectSpeedProcessInfo> effectProcesses = new ArrayList<EffectSpeedProcessInfo>();
					
				EffectSpeedProcessInfo effProcess ;
				// Stops at the first name found in the map ignoring case, so effectProcesses holds
				// at most one entry and is used only as a found/not-found marker.
				for (ProcessUseInfo process : processUseInfos) {
					   
					 String pro = process.getProcessname();
					 
					 if (mapContainsKey(processMap, pro)) {  
						 //指定特定进程，需要关闭
						 effProcess = new EffectSpeedProcessInfo();							 
						 effProcess.setProcessName(pro);
						 effProcess.setProgramName(getMapValueByKey(processMap, pro));
						 
						 effectProcesses.add(effProcess); 
						 break;
					 }
				}
			
				if (effectProcesses.size()<1) {
					flag3 = true;
				} 	
				
			}else {
				flag3 = true;
			} 		  
		}
	
		// True only when the CPU/memory, IP and process checks all passed.
		if (flag1 && flag2 && flag3) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * 方法说明：根据Ip获取子网掩码的值
	 * @return String mask
	 */
	private static String getNetMaskByIp(InetAddress ip) {

		List<InterfaceAddress> list = null;
		 StringBuilder mask = null;
		try {
			NetworkInterface ni = NetworkInterface.getByInetAddress(ip);	 
			
			list = ni.getInterfaceAddresses() ;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (list.size() >0) 
		{
			// Uses the prefix length of the interface's first address only.
			int netmaskInt = list.get(0).getNetworkPrefixLength();
			  
			System.out.println(netmaskInt);
			
			// -1>>k is still -1, so this is -1 shifted left by 32 minus the prefix; prefix 24
			// gives 0xFFFFFF00.
			netmaskInt = -1>>(31-(netmaskInt-1))<< (31-(netmaskInt-1));
			
			 mask = new StringBuilder(); 
	 		       byte n[] = new byte[4];
	 		      for(int i = 0; i < n.length; i++){ 
	 		        n[i] = (byte)(netmaskInt>>(((n.length-1)-i)*8)); 
	 		        mask.append(n[i]&0xFF); 
	 		        if(i<n.length-1){ 
	 		          mask.append("."); 
	 		        } 
	 		      } 
	 		      
			System.out.println(mask);
		}
		 
		return mask.toString();
	}
	
	/**
	 * Scans keys with equalsIgnoreCase, unlike Map.containsKey; proc must be non-null.
	 */
	public static boolean mapContainsKey(Map<String,String> tempMap,String proc){
		 for (Iterator it = tempMap.keySet().iterator(); it.hasNext();) {
			String obj = it.next().toString();
			if (proc.equalsIgnoreCase(obj)) {
				
				return true;
			}
		}
		return false;
	}
	
	public static String getMapValueByKey(Map<String,String> tempMap,String proc)
	{
		// Returns the value of the first key equal to proc ignoring case; if two keys differ only
		// in case, which one wins depends on the map's iteration order.
		for (Iterator it = tempMap.keySet().iterator(); it.hasNext();) {
			String obj = it.next().toString();
			if (proc.equalsIgnoreCase(obj)) {
				
				return tempMap.get(obj) ;
			}
		}
		
		return null;
	}
	
	
	public static String transBitsToKbits(String bits)
	{
		// Integer division truncates, e.g. "310628352" / 1024 gives "303348K"; a non-numeric
		// string makes Long.valueOf throw NumberFormatException.
		String kBits = String.valueOf(Long.valueOf(bits)/1024);
		
		return kBits+"K";
	}
	 
	public static void main(String[] args) {
		
		System.out.println(GainComputerInfoService.transBitsToKbits("310628352"));

	}
}
