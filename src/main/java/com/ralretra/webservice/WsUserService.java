/*
 * JAX-WS contract that CXF turns into a client proxy in WsUserClient; every call returns a plain
 * String, and the client parses the IP-and-port reply as JSON.
 */
package com.ralretra.webservice;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

/**
 * 获取用户信息接口
 * 
 */
@WebService
public interface WsUserService {
	 /***
	  * 获取用户测试信息
	  * @param userIP 用户IP
	  */
	 public String getUserTestInfo(@WebParam(name = "ip")String userIP);
	 
	 public String getClientIp();
	 public String getClientPort();
	 
	 
	/***
	 * 获取用户测试信息
	 * @param userIP 用户IP
	 * @param version 客户端版本
	 */
	@WebMethod
	public String getUserTestInfoNew(@WebParam(name="ip")String userIP,@WebParam(name="version")String version);
	
	@WebMethod
	public String getUserTestInfoNewByIPPort(@WebParam(name="ip")String userIP,@WebParam(name="port")String userPort,@WebParam(name="version")String version);
	
}
