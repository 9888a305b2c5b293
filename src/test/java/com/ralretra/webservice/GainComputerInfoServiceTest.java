/*
 * Tests GainComputerInfoService on the machine that runs the tests, where Dispatch.call builds the
 * COM replies from ps and /proc. The tests cover main's output, the environment rules, the start
 * and stop cycle of the flow counter, parsing of null data and empty rates, and case-insensitive
 * map lookup. Live values such as CPU and memory use are checked by range, not by exact number.
 */
package com.ralretra.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralretra.component.CpuAndMemoryUseInfo;
import com.ralretra.component.FlowFilter;
import com.ralretra.component.ProcessUseInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class GainComputerInfoServiceTest {

	@Test
	public void mainPrintsKilobits() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			GainComputerInfoService.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("303348K", printed.toString().trim());
	}

	@Test
	public void environmentRulesOnThisMachine() {
		assertTrue(GainComputerInfoService.isSuccess("ipAndMac"));
		assertTrue(GainComputerInfoService.isSuccess("cpuAndMemory"));
		assertFalse(GainComputerInfoService.isSuccess("other"));
		List<ProcessUseInfo> processes = GainComputerInfoService.getUserProcessInfo();
		assertFalse(processes.isEmpty());
		// Only checks that converting a real process's memory value doesn't throw.
		GainComputerInfoService.transBitsToKbits(processes.get(0).getProcessmemory());
		CpuAndMemoryUseInfo rates = GainComputerInfoService.getCpuAndMemoryInfo();
		// The rates arrive as text such as "12%", so the percent sign is stripped before parsing.
		int cpu = Integer.parseInt(rates.getCpurate().replaceAll("%", ""));
		int memory = Integer.parseInt(rates.getMemoryrate().replaceAll("%", ""));
		assertTrue(cpu >= 0 && cpu <= 100 && memory > 0 && memory <= 100);
		// no program of the (empty, off Windows) search map counts, so hosts and load decide
		assertTrue(GainComputerInfoService.isFilter());
		// The expected view flag: true only when no other local hosts are found and both CPU and
		// memory use are 80 percent or less.
		boolean quiet = GainComputerInfoService.getLocalNetworkInfo().isEmpty() && cpu <= 80 && memory <= 80;
		assertEquals(quiet, GainComputerInfoService.isNotShowEffectProcessView());
	}

	@Test
	public void flowFilterCountsOnlyAfterItsStart() {
		// ends a filter that an earlier test may have left running
		GainComputerInfoService.netFlowInfo();
		// With no counter started, the stop call reports failure and netFlowInfo gives null.
		assertNull(GainComputerInfoService.netFlowInfo());
		assertTrue(GainComputerInfoService.netFlowStart());
		List<FlowFilter> flows = GainComputerInfoService.netFlowInfo();
		// One entry holds the bytes received since the start, never negative. The stop clears the
		// start, so the next call gives null again.
		assertEquals(1, flows.size());
		assertTrue(Long.parseLong(flows.get(0).getFilteredflow()) >= 0);
		assertNull(GainComputerInfoService.netFlowInfo());
	}

	@Test
	public void parsesNullDataAndEmptyRates() throws Exception {
		assertTrue(GainComputerInfoService.getSpeedEffectProcessInfo("{\"success\":\"1\",\"data\":null}").isEmpty());
		List<ProcessUseInfo> list = GainComputerInfoService.getSpeedEffectProcessInfo(
				"{\"data\":[{\"processname\":\"Thunder.exe\",\"processcpu\":\"3%\",\"processmemory\":\"2048\"}]}");
		assertEquals("Thunder.exe", list.get(0).getProcessname());
		assertEquals("2048", list.get(0).getProcessmemory());

		// Reads and replaces the private static speedEffectStr by reflection to feed a reply with
		// null data and an empty totalrate array. It is restored in finally, so later tests see
		// the real value.
		Field cache = GainComputerInfoService.class.getDeclaredField("speedEffectStr");
		cache.setAccessible(true);
		Object saved = cache.get(null);
		cache.set(null, "{\"success\":\"1\",\"data\":null,\"totalrate\":[]}");
		try {
			// With no totalrate entry there are no rates, so the rates come back null and the view
			// flag false.
			assertNull(GainComputerInfoService.getCpuAndMemoryInfo());
			assertTrue(GainComputerInfoService.getUserProcessInfo().isEmpty());
			assertFalse(GainComputerInfoService.isNotShowEffectProcessView());
		} finally {
			cache.set(null, saved);
		}
	}

	@Test
	public void searchMapIgnoresCase() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Thunder.exe", "迅雷");
		// Keys match regardless of case but only as whole names, so a name without ".exe" doesn't
		// match, and a missing key gives null.
		assertTrue(GainComputerInfoService.mapContainsKey(map, "THUNDER.EXE"));
		assertEquals("迅雷", GainComputerInfoService.getMapValueByKey(map, "thunder.exe"));
		assertFalse(GainComputerInfoService.mapContainsKey(map, "Thunder"));
		assertNull(GainComputerInfoService.getMapValueByKey(map, "QQ.exe"));
	}
}
