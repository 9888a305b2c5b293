/*
 * Fetches the caller's public IP, public port and test information from a SOAP web service through
 * Apache CXF JAX-WS proxies. Each method builds its own proxy the same way: it adds logging
 * interceptors, uses WsUserService as the contract and reads the address from the "webservice.url"
 * entry in FileUtils.properties, so no proxy is shared between calls. getUserInfo turns the JSON
 * text reply into a UserInfo, and main runs the calls by hand with fixed sample values.
 */
package com.ralretra.webservice;

import com.ralretra.util.ClientVersionUtil;
import com.ralretra.util.DebugUtil;
import com.ralretra.util.FileUtils;

import net.sf.json.JSONObject;

import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;

/**
 * 获取用户信息 WebServiceClient
 * 
 */
public class WsUserClient{
	DebugUtil logger = DebugUtil.getInstances("qs-WsUserClient", WsUserClient.class);	
	/***
	 * 获取用户信息
	 * @param publicIp
	 * @param port
	 * @throws Exception
	 */
	public UserInfo getUserInfo(String publicIp,String port) throws Exception{		
		// A new proxy is made on every call and the URL property is read each time.
		JaxWsProxyFactoryBean factoryBean = new JaxWsProxyFactoryBean(); 
		factoryBean.getInInterceptors().add(new LoggingInInterceptor());    
	    factoryBean.getOutInterceptors().add(new LoggingOutInterceptor()); 
		factoryBean.setServiceClass(WsUserService.class);
		String webserviceUrl = FileUtils.properties.getProperty("webservice.url");
		logger.info("webservcie url : " + webserviceUrl);
		factoryBean.setAddress(webserviceUrl); 
		WsUserService impl=(WsUserService)factoryBean.create();	
		// The client version from ClientVersionUtil is sent with the ip and port, and the service
		// answers with one JSON string.
		String response=impl.getUserTestInfoNewByIPPort(publicIp,port,ClientVersionUtil.ClientVersion());
		// The reply must be JSON object text, or parsing throws before any UserInfo is filled.
		JSONObject json=JSONObject.fromObject(response);	
		UserInfo info=new UserInfo();		
		// An absent or null userTestInfo leaves userInfos null, so only success and the top-level
		// errorMessage get set below.
		JSONObject userInfos=json.optJSONObject("userTestInfo");
		System.out.println("userInfos:"+json.get("userTestInfo"));
		// getBoolean and getString throw when the key is absent, so "success" and "errorMessage"
		// must be in the top-level reply.
		info.setSuc(json.getBoolean("success"));
		info.setErrorMessage(json.getString("errorMessage"));
		if(userInfos!=null){
			info.setIp(userInfos.getString("ip"));
			// Bandwidth must be an int value.
			info.setBandwidth(userInfos.getInt("bandwidth"));
			
			info.setResources(userInfos.getString("downloadurl"));
			info.setDomain1(userInfos.getString("domicile"));
			// When "userTestInfo" is present, its own errorMessage replaces the top-level one set
			// above.
			info.setErrorMessage(userInfos.getString("errorMessage"));
			info.setTestResultReportUrl(userInfos.getString("reporturl"));
			logger.info("report url :"+userInfos.getString("reporturl"));
			info.setCanTest(userInfos.getBoolean("canTest"));
			System.out.println(info.getIp()+" "+info.getBandwidth()+" "+info.getResources());
		}
		
		// A UserInfo is returned even when success is false; callers must check it.
		return info;
	}
	
	
	
	
	/**
	 * 获取外网IP
	 */
	public String getPublicIp() throws Exception{
		// This uses the same proxy setup as getUserInfo and returns the service's string as is.
		JaxWsProxyFactoryBean factoryBean = new JaxWsProxyFactoryBean(); 
		factoryBean.getInInterceptors().add(new LoggingInInterceptor());    
	    factoryBean.getOutInterceptors().add(new LoggingOutInterceptor()); 
		factoryBean.setServiceClass(WsUserService.class);
		String webserviceUrl = FileUtils.properties.getProperty("webservice.url");
		logger.info("webservcie url : " + webserviceUrl);
		factoryBean.setAddress(webserviceUrl); 
		WsUserService impl=(WsUserService)factoryBean.create();	
		return impl.getClientIp();
	}
	/**
	 * Like getPublicIp, but the port comes back as a string.
	 */
	public String getPublicPort() throws Exception{
		JaxWsProxyFactoryBean factoryBean = new JaxWsProxyFactoryBean(); 
		factoryBean.getInInterceptors().add(new LoggingInInterceptor());    
	    factoryBean.getOutInterceptors().add(new LoggingOutInterceptor()); 
		factoryBean.setServiceClass(WsUserService.class);
		String webserviceUrl = FileUtils.properties.getProperty("webservice.url");
		logger.info("webservcie url : "+webserviceUrl);
		factoryBean.setAddress(webserviceUrl); 
		WsUserService impl=(WsUserService)factoryBean.create();	
		return impl.getClientPort();
	}
	/**
	 * main is static, so it prints with System.out instead of the instance logger; the getClientIp
	 * and getUserTestInfo results are thrown away.
	 */
	public static void main(String[] args){		
		JaxWsProxyFactoryBean factoryBean = new JaxWsProxyFactoryBean(); 
		factoryBean.getInInterceptors().add(new LoggingInInterceptor());    
	    factoryBean.getOutInterceptors().add(new LoggingOutInterceptor()); 
		factoryBean.setServiceClass(WsUserService.class);
		String webserviceUrl = FileUtils.properties.getProperty("webservice.url");
		System.out.println("webservcie url : "+webserviceUrl);
		factoryBean.setAddress(webserviceUrl); 
		WsUserService impl=(WsUserService)factoryBean.create();	
		impl.getClientIp();
		
		impl.getUserTestInfo("10.3.2.1");
		String response=impl.getUserTestInfoNewByIPPort("10.3.1.2","31231", ClientVersionUtil.ClientVersion());
		System.out.println(response);
	}
	
}
