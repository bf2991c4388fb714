/*
 * Tests, against the local server, that http sends each log text only once, and checks its integer
 * and date input checks and its province-character code.
 */
package com.landerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class httpTest extends SiteTestBase {

	@Test
	public void saveLogSendsEachTextOnceEver() throws Exception {
		h.saveLog("查询 宁A12345");
		h.saveLog("查询 宁A12345");
		new http().saveLog("查询 宁A12345");
		h.saveLog("查询 张三");
		// Waits up to 100 times 100 ms for the server to hold two logs before comparing.
		for (int i = 0; i < 100 && stub.logs.size() < 2; i++) {
			Thread.sleep(100);
		}
		assertEquals(Arrays.asList("查询 宁A12345", "查询 张三"), stub.logs);
		// The test expects a sent text to stay in the settings table with value "1", and that
		// table is shared by every http instance.
		assertEquals("1", new database().getValue("查询 张三"));
	}

	@Test
	public void inputChecks() {
		assertTrue(h.IsInt("12345"));
		assertFalse(h.IsInt("12a"));
		assertTrue(h.IsDateFormat("2012-02-29"));
		// 2013 is not a leap year, so its 29 February fails while 2012's passes.
		assertFalse(h.IsDateFormat("2013-02-29"));
		assertFalse(h.IsDateFormat("2013/02/28"));
	}

	@Test
	public void provinceCharacterCodeIsItsUtf8Bytes() {
		// 宁 is E5 AE 81 in UTF-8
		assertEquals(0xE5AE81, h.getBa("宁"));
	}
}
