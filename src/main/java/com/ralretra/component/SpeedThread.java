/*
 * Background worker that reports one finished speed test and then resets the UI. run wraps the
 * stored measurements in a SpeedLog, renders it as a JSON string, and posts it as a form field to
 * the user's report URL with the session cookie from DLTask. It then resets the status label,
 * re-enables the two MainService buttons, drops the close listener held in DLListener.wa and
 * restores exit-on-close. Upload failures are only logged, so the UI is reset whether or not the
 * report reached the server.
 */
package com.ralretra.component;

import com.ralretra.util.DebugUtil;
import com.ralretra.velocimetry.MainService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.WindowConstants;

import net.sf.json.util.JSONUtils;

public class SpeedThread extends Thread {

	private DebugUtil logger = DebugUtil.getInstances("qs-SpeedThread", SpeedThread.class);

	private long start;
	private long end;
	private BigDecimal currentCompleteTot;
	private float average;
	private float max;
	private int closeapplication;
	private String message;

	public SpeedThread() {

	}

	/**
	 * Leaves closeapplication at 0 and message at null; a null message is written to the JSON as
	 * the quoted text "null" by String.valueOf.
	 */
	public SpeedThread(long start, long end, BigDecimal currentCompleteTot, float average, float max) {
		this.start = start;
		this.end = end;
		this.currentCompleteTot = currentCompleteTot;
		this.average = average;
		this.max = max;
	}
	
	public SpeedThread(long start, long end, BigDecimal currentCompleteTot, float average, float max, int closeapplication, String message) {
		this.start = start;
		this.end = end;
		this.currentCompleteTot = currentCompleteTot;
		this.average = average;
		this.max = max;
		this.closeapplication = closeapplication;
		this.message = message;
	}
	
	@Override
	public void run() {
		SpeedLog speedLog = new SpeedLog(start, end, currentCompleteTot, average, max, closeapplication, message);
		
		// 生成上传文件
		logger.info("开始生成宽带测速结果文件");
		String testResult = buildLogFile(speedLog);
		logger.info("生成文件内容：" + testResult);

		// 上传到指定文件服务器
		logger.info("开始上报宽带测速结果文件");
		reportFile(testResult);
		logger.info("上报文件内容：" + testResult);

		// The UI reset runs only after reportFile returns, so the buttons are re-enabled once the
		// upload has finished or failed.
		MainService.jLabel7.setText("<html><font color=\'rgb(0, 100, 253)\'>点击'测速'按钮开始测速</font></html>");
		MainService.jButton1.setEnabled(true);
		MainService.jButton2.setEnabled(true);
		if(DLListener.wa!=null) {
			MainService.testSwing.removeWindowListener(DLListener.wa);
		}
		MainService.testSwing.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}

	private void reportFile(String testResult) {
		String url = MainService.userInfo.getTestResultReportUrl();
		logger.info("获取上传地址:" + url);
		try {
			URL httpUrl = new URL(url);
			HttpURLConnection urlCon = (HttpURLConnection) httpUrl.openConnection();
			urlCon.setDoInput(true);// 设置是否从httpUrlConnection读入，默认情况下是true;
			urlCon.setDoOutput(true);// post请求参数要放在http正文内，因此需要设为true, 默认情况下是false;
			urlCon.setRequestMethod("POST");// 设定请求的方法为"POST"，默认是GET
			urlCon.setUseCaches(false);// post请求不能使用缓存
			urlCon.addRequestProperty("Cookie", DLTask.sessionid);
			urlCon.setInstanceFollowRedirects(true);
			urlCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// setDoOutput and the other request settings must come before connect, because
			// HttpURLConnection rejects them once connected.
			urlCon.connect();

			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(urlCon.getOutputStream(), "utf-8"));
			String sendString = "message=" + URLEncoder.encode(testResult, "utf-8");
			System.out.println("sendString:" + sendString);
			out.write(sendString);
			out.flush();
			out.close();

			// Opening the input stream completes the exchange; each response line is only logged,
			// and its contents are not checked.
			BufferedReader reader = new BufferedReader(new InputStreamReader(urlCon.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				logger.info("完成上报带宽测速结果！" + line);
				System.out.println("完成上报带宽测速结果！" + line);
			}
			reader.close();
			urlCon.disconnect();
			// The session cookie is cleared only after a successful exchange; on an exception it
			// stays set.
			DLTask.sessionid = null;
		} catch (MalformedURLException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		}
	}

	/**
	 * 生成日志文件, FORMAT：JSON
	 * 
	 * @param log
	 * @return
	 */
	private String buildLogFile(SpeedLog log) {
		// Speeds are multiplied by 8 for the bps fields: an average of 1.5 gives 12.00 after
		// rounding half up, and a max of 1.50 gives 12.00 because it already has two decimals.
		String jsonString = "{\"account\":" + JSONUtils.quote(String.valueOf(log.getAccount())) 
		+ ",\"city\":"+ JSONUtils.quote(String.valueOf(log.getDomain2())) 
		+ ",\"ip\":" + JSONUtils.quote(String.valueOf(log.getPublicip())) 
		+ ",\"downLoadFileSize\":" + log.getDownloadsize() + 
		                             ",\"bps\":" + log.getDownloadaverage().multiply(new BigDecimal(8)).setScale(2, BigDecimal.ROUND_HALF_UP) + 
		                             ",\"maxbps\":" + log.getDownloadmax().multiply(new BigDecimal(8)) + 
		                             ",\"testType\":\"CLIENT\",\"closedOtherApp\":"+ log.getCloseapplication() +",\"message\":" + JSONUtils.quote(String.valueOf(log.getMessage())) + "}";

		return jsonString;
	}
}
