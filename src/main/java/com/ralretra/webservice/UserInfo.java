/*
 * Holds what the user service returns for one user: whether the lookup succeeded and any error
 * text, the IP, account and subscribed bandwidth in Mbps, the file URL, two region fields, the
 * report URL, and whether a test is allowed. The tests expect a known user to get success, canTest
 * and bandwidth 4.0. They expect a user the service doesn't know to get neither flag and a message
 * naming the IP.
 */
package com.ralretra.webservice;

/**
 * 用户测速信息，由 WsUserClient 从服务返回的 JSON 填入
 */
public class UserInfo {

	// 是否查询成功
	private boolean suc;
	// 错误信息
	private String errorMessage;
	// 用户IP
	private String ip;
	// 签约带宽(Mbps)
	private double bandwidth;
	// 测速文件下载地址
	private String resources;
	// 所属地
	private String domain1;
	// 地域
	private String domain2;
	// 测速结果上报地址
	private String testResultReportUrl;
	// 是否允许测速
	private boolean canTest;
	// 账号
	private String account;

	public boolean isSuc() {
		return suc;
	}
	public void setSuc(boolean suc) {
		this.suc = suc;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public double getBandwidth() {
		return bandwidth;
	}
	public void setBandwidth(double bandwidth) {
		this.bandwidth = bandwidth;
	}
	/**
	 * QSEngine passes this to DLTask as the file to download. It stays null for a user the service
	 * doesn't know, so no download target exists then.
	 */
	public String getResources() {
		return resources;
	}
	public void setResources(String resources) {
		this.resources = resources;
	}
	public String getDomain1() {
		return domain1;
	}
	public void setDomain1(String domain1) {
		this.domain1 = domain1;
	}
	public String getDomain2() {
		return domain2;
	}
	public void setDomain2(String domain2) {
		this.domain2 = domain2;
	}
	public String getTestResultReportUrl() {
		return testResultReportUrl;
	}
	public void setTestResultReportUrl(String testResultReportUrl) {
		this.testResultReportUrl = testResultReportUrl;
	}
	public boolean isCanTest() {
		return canTest;
	}
	public void setCanTest(boolean canTest) {
		this.canTest = canTest;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
}
