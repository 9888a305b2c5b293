package com.ralretra.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ispserver.StandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class WsUserClientTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	@Test
	public void mainPrintsTheServiceReply() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures the output as UTF-8 so the Chinese error text compares correctly.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			WsUserClient.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString("UTF-8").contains("{\"success\":false,\"errorMessage\":\"未查询到IP为10.3.1.2的宽带用户"));
	}

	@Test
	public void knownUserMayTest() throws Exception {
		WsUserClient client = new WsUserClient();
		// The server runs on this machine, so the public IP it reports is the loopback address.
		assertEquals("127.0.0.1", client.getPublicIp());
		assertTrue(Integer.parseInt(client.getPublicPort()) > 0);
		UserInfo info = client.getUserInfo("127.0.0.1", "1");
		assertTrue(info.isSuc());
		assertTrue(info.isCanTest());
		assertEquals(4.0, info.getBandwidth(), 0);
		assertEquals("武汉", info.getDomain1());
		assertEquals("http://127.0.0.1:8089/speedtest/file.dat", info.getResources());
		assertEquals("http://127.0.0.1:8089/report", info.getTestResultReportUrl());
	}

	@Test
	public void unknownUserGetsTheServiceMessage() throws Exception {
		UserInfo info = new WsUserClient().getUserInfo("192.0.2.7", "1");
		assertFalse(info.isSuc());
		assertFalse(info.isCanTest());
		assertTrue(info.getErrorMessage().contains("192.0.2.7"));
		// An unknown user gets no file URL, so there is nothing to download.
		assertNull(info.getResources());
	}
}
