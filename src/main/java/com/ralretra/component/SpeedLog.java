/*
 * Snapshot of one speed test, built once from raw measurements plus the user info in
 * MainService.userInfo. The constructor divides the raw size and speeds by 1024 and formats the
 * two timestamps through QSDownUtils. Account, bandwidth, public IP and both domains are copied
 * from userInfo at construction, so later changes to userInfo do not reach an existing record.
 * SpeedThread reads the record through its getters to build a JSON report.
 */
package com.ralretra.component;

import com.ralretra.util.QSDownUtils;
import com.ralretra.velocimetry.MainService;

import java.math.BigDecimal;

public class SpeedLog {
	// 测速日志有的信息
	// 账号
	private String account = MainService.userInfo.getAccount();
	// 套餐带宽
	private double bandwith = MainService.userInfo.getBandwidth();
	// 开始时间
	private String starttime;
	// 结束时间
	private  String endtime;
	// 下载量
	private BigDecimal downloadsize;
	// 测速平均速度（kb/s）
	private BigDecimal downloadaverage;
	// 测速最高速度（kb/s）
	private BigDecimal downloadmax;
	// 测速IP
	private String publicip;
	// 网络类型
	private String domain1;
	// 地域
	private String domain2;
	// 下载类型，默认：CLIENT
	private String downloadtype;
	// 关闭冲突软件
	private int closeapplication;
	// 测试结果描述
	private String message;

	public SpeedLog(long start, long end, BigDecimal currentCompleteTot, float average, float max, int closeapplication,
			String message) {
		this.starttime = QSDownUtils.formatDateString(start);
		this.endtime = QSDownUtils.formatDateString(end);
		// Size and max speed are divided by 1024 and rounded to two decimals with banker's
		// rounding; for example, a total of 2048 becomes 2.00 and a max of 1536.0 becomes 1.50.
		this.downloadsize = currentCompleteTot.divide(new BigDecimal(1024),2,BigDecimal.ROUND_HALF_EVEN);
		// No scale is given here: a float converts to an exact binary fraction and 1024 is a power
		// of two, so the quotient always terminates and keeps every digit, unlike the two rounded
		// neighbours.
		this.downloadaverage = new BigDecimal(average).divide(new BigDecimal(1024));
		this.downloadmax = new BigDecimal(max).divide(new BigDecimal(1024),2,BigDecimal.ROUND_HALF_EVEN);
		this.publicip = MainService.userInfo.getIp();
		this.domain1 = MainService.userInfo.getDomain1();
		this.domain2 = MainService.userInfo.getDomain2();
		this.downloadtype = "CLIENT";
		this.closeapplication = closeapplication;
		this.message = message;
	}
	
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public double getBandwith() {
		return bandwith;
	}
	public void setBandwith(int bandwith) {
		this.bandwith = bandwith;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public BigDecimal getDownloadsize() {
		return downloadsize;
	}
	public void setDownloadsize(BigDecimal downloadsize) {
		this.downloadsize = downloadsize;
	}
	public BigDecimal getDownloadaverage() {
		return downloadaverage;
	}
	public void setDownloadaverage(BigDecimal downloadaverage) {
		this.downloadaverage = downloadaverage;
	}
	public BigDecimal getDownloadmax() {
		return downloadmax;
	}
	public void setDownloadmax(BigDecimal downloadmax) {
		this.downloadmax = downloadmax;
	}
	public String getPublicip() {
		return publicip;
	}
	public void setPublicip(String publicip) {
		this.publicip = publicip;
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
	public String getDownloadtype() {
		return downloadtype;
	}
	public void setDownloadtype(String downloadtype) {
		this.downloadtype = downloadtype;
	}
	public int getCloseapplication() {
		return closeapplication;
	}
	public void setCloseapplication(int closeapplication) {
		this.closeapplication = closeapplication;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMessage() {
		return message;
	}
}
