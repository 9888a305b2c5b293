/*
 * Walks the Swing client through its screens with the tests run in name order, so each one starts
 * on the screen the previous one left. The order is start screen, agreement, user lookup,
 * environment check, and three speed-test runs. Reports reach target/reports.log, and a test
 * compares the file's length before and after to tell whether a result was sent. click runs each
 * button on the event dispatch thread, and waitFor polls a condition until its deadline.
 */
package com.ralretra.velocimetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralretra.util.FileUtils;

import ispserver.StandIn;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Drives the client as MainService.main builds it, screen by screen, against the stand-in server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainServiceTest {

	/**
	 * Each report sent in the run adds a line here, and the tests read the last line as the newest
	 * report.
	 */
	private static final File REPORTS = new File("target/reports.log");

	@BeforeClass
	public static void startClient() throws Exception {
		StandIn.start();
		MainService.main(new String[0]);
		// Waits up to 20 seconds for the window to be visible and its info label to show the local
		// IP, so the tests start on a filled-in first screen.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MainService.testSwing != null && MainService.testSwing.isVisible()
						&& MainService.testSwing.jLabel12.getText().contains("127.0.0.1");
			}
		}, 20);
	}

	@Test
	public void test1StartScreen() {
		MainService frame = MainService.testSwing;
		assertEquals("湖北联通宽带测速客户端V1.0", frame.getTitle());
		assertTrue(shows(frame.jButton0));
		assertTrue(frame.jLabel13.getText().contains("测试说明"));
		assertTrue(shows(frame.jLabel12));
		assertTrue(frame.jLabel12.getText().contains("操作系统：" + System.getProperty("os.name")));
		assertTrue(frame.jLabel12.getText().contains("用户IP：127.0.0.1"));
	}

	@Test
	public void test2AgreementAndBack() throws Exception {
		MainService frame = MainService.testSwing;
		click(frame.jButton0);
		assertTrue(shows(frame.jButton4));
		assertTrue(shows(frame.jScrollPane4));
		assertTrue(frame.jTextArea1.getText().startsWith("湖北联通宽带测速客户端用户协议"));
		click(frame.jButton5);
		assertTrue(shows(frame.jButton0));
		assertTrue(shows(frame.jLabel12));
		assertFalse(shows(frame.jButton4));
	}

	@Test
	public void test3UserCheck() throws Exception {
		final MainService frame = MainService.testSwing;
		// Saved and restored so that the following lookup against port 9 on localhost gets no
		// reply and must show the busy-server text.
		String url = FileUtils.properties.getProperty("webservice.url");
		// no reply from the service
		FileUtils.properties.setProperty("webservice.url", "http://127.0.0.1:9/ws/userService");
		agreeAndWaitFor(frame, "jButton7");
		assertTrue(frame.jLabel10.getText().contains("服务器正繁忙"));
		click(frame.jButton7);
		assertTrue(shows(frame.jButton0));
		FileUtils.properties.setProperty("webservice.url", url);

		// a user the service doesn't know: its message, not the earlier one
		MainService.ipaddr = "192.0.2.7";
		agreeAndWaitFor(frame, "jButton7");
		assertTrue(frame.jLabel10.getText().contains("未查询到IP为192.0.2.7的宽带用户"));
		// Proves the label was rewritten and not left with the previous failure's text.
		assertFalse(frame.jLabel10.getText().contains("服务器正繁忙"));
		click(frame.jButton7);
		// Restored so the next lookup finds the known user with 4.0 Mbps bandwidth.
		MainService.ipaddr = "127.0.0.1";

		agreeAndWaitFor(frame, "jButton6");
		assertTrue(MainService.userInfo.isCanTest());
		assertTrue(frame.jLabel3.getText().contains("签约带宽：4.0M；所属地：武汉"));
	}

	@Test
	public void test4EnvironmentCheck() throws Exception {
		final MainService frame = MainService.testSwing;
		click(frame.jButton6);
		// If the environment check stops on its screen of findings, its go-on button leads to the
		// speed-test screen.
		if (!shows(MainService.jButton1)) {
			assertTrue(shows(frame.testSpeedGoOnButton));
			click(frame.testSpeedGoOnButton);
		}
		assertTrue(shows(MainService.jButton1));
		assertTrue(shows(MainService.testSpeed0));
		assertTrue(MainService.jButton1.isEnabled());
	}

	@Test
	public void test5SpeedTestReportsResult() throws Exception {
		// Taken before the click, so a longer file afterwards means this test sent a report.
		final long reported = REPORTS.length();
		click(MainService.jButton1);
		// The start button stays disabled while a test runs, and waitFor takes its re-enabling
		// together with a new report as the end.
		assertFalse(MainService.jButton1.isEnabled());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return REPORTS.length() > reported && MainService.jButton1.isEnabled();
			}
		}, 40);
		List<String> lines = Files.readAllLines(REPORTS.toPath(), StandardCharsets.UTF_8);
		String report = lines.get(lines.size() - 1);
		// The report must carry the session cookie that DLTask kept from the file's response.
		assertTrue(report, report.contains("Cookie: JSESSIONID="));
		assertTrue(report, report.contains("\"ip\":\"127.0.0.1\""));
		String result = MainService.jLabel11.getText();
		Matcher shown = Pattern.compile("测试带宽为:</font><font color=red>([0-9.]+)Mbps").matcher(result);
		assertTrue(result, shown.find());
		Matcher bps = Pattern.compile("\"bps\":([0-9.]+)").matcher(report);
		assertTrue(report, bps.find());
		// The label's Mbps and the reported bps must agree within 0.011, which allows for rounding
		// to two decimals.
		assertEquals(Double.parseDouble(shown.group(1)), Double.parseDouble(bps.group(1)), 0.011);
		// the stand-in's line runs at the user's 4 Mbps
		assertEquals(4.0, Double.parseDouble(bps.group(1)), 1.0);
	}

	@Test
	public void test6StopShowsResultAndSendsNothing() throws Exception {
		final long reported = REPORTS.length();
		click(MainService.jButton1);
		// Lets the test run 8 seconds before stopping it with jButton3.
		Thread.sleep(8000);
		click(MainService.jButton3);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MainService.jLabel11.getText().contains("本次下载速率为");
			}
		}, 10);
		// Waits 2 more seconds so that a report sent late would still change the file length,
		// which must not change.
		Thread.sleep(2000);
		assertEquals(reported, REPORTS.length());
		assertTrue(MainService.jButton1.isEnabled());
	}

	@Test
	public void test7FileThatCantBeFetched() throws Exception {
		String resources = MainService.userInfo.getResources();
		// Nothing serves a file on port 9, so the range request in DLTask fails and the
		// download-failure message must appear with the start button enabled again.
		MainService.userInfo.setResources("http://127.0.0.1:9/speedtest/file.dat");
		click(MainService.jButton1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MainService.jLabel7.getText().contains("下载测速文件失败");
			}
		}, 10);
		assertTrue(MainService.jButton1.isEnabled());
		MainService.userInfo.setResources(resources);
	}

	@Test
	public void test8SlowLineFailsTheFlowFilterRule() throws Exception {
		// the 4 Mbps line is half of 8 Mbps; the flow counted since the start includes the
		// first five seconds, which the download total leaves out
		MainService.userInfo.setBandwidth(8);
		final long reported = REPORTS.length();
		click(MainService.jButton1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return REPORTS.length() > reported && MainService.jButton1.isEnabled();
			}
		}, 40);
		// Restored before the asserts, so a failing assert doesn't leave 8 Mbps for later tests.
		MainService.userInfo.setBandwidth(4);
		assertTrue(MainService.jLabel11.getText().contains("您的测试结果:</font><font color=red>不理想"));
		assertTrue(MainService.jLabel11.getText().contains("下载流量与经过网卡流量差值大于100KB"));
		List<String> lines = Files.readAllLines(REPORTS.toPath(), StandardCharsets.UTF_8);
		String report = lines.get(lines.size() - 1);
		// The report must carry closedOtherApp 1 and the same message as the label.
		assertTrue(report, report.contains("\"closedOtherApp\":1,\"message\":\"下载流量与经过网卡流量差值大于100KB\""));
	}

	/**
	 * Opens and accepts the agreement, then waits up to 20 seconds for the named button to reach
	 * the content pane. The button is read by reflection as a public field of MainService.
	 */
	private static void agreeAndWaitFor(final MainService frame, final String button) throws Exception {
		click(frame.jButton0);
		click(frame.jButton4);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return shows((Component) MainService.class.getField(button).get(frame));
			}
		}, 20);
	}

	/**
	 * A component counts as shown only when it is a direct child of the main window's content
	 * pane; null counts as not shown.
	 */
	private static boolean shows(Component component) {
		return component != null && component.getParent() == MainService.testSwing.getContentPane();
	}

	/**
	 * invokeAndWait returns only after doClick, and the action listeners it fires, have run on the
	 * event dispatch thread.
	 */
	private static void click(final AbstractButton button) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/**
	 * Checks the condition first, so an already true condition returns at once. Otherwise it polls
	 * every 200 ms and fails with "timed out" once the deadline passes.
	 */
	private static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(200);
		}
	}
}
