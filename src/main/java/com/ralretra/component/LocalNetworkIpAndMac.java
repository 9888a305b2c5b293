/*
 * Holds the IP and MAC address of one host on the local network.
 */
package com.ralretra.component;

/**
 * 局域网内一台主机的IP和MAC
 */
public class LocalNetworkIpAndMac {

	// IP地址
	private String ip;
	// MAC地址
	private String mac;
	
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
}
