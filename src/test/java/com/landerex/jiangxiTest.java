/*
 * Tests the Jiangxi session flow: getCookie must set the JSESSIONID cookie and the column list,
 * the car query must then present that session, and an unreachable site must give state 8.
 */
package com.landerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class jiangxiTest extends SiteTestBase {

	// the site keeps a keep-alive connection open: a request that asks for one would wait for its end
	@Test(timeout = 10000)
	public void sessionCookieReachesCarQueries() {
		vehicle veh = new vehicle();
		h.getCookie(veh);
		assertTrue(veh.cookie, veh.cookie.matches("JSESSIONID=[0-9a-f]+;"));
		assertEquals("hphm,wfsj,wfdz,wfxw,fkje,wfjfs,jkbj,clbj", veh.cols);
		h.geturl(veh);
		h.post6(veh);
		// The server records "open" only for a JSESSIONID that its session page issued, so both
		// requests to /car/6.do carried that session.
		assertEquals(Arrays.asList("GET open", "POST open"), stub.seen);
		assertEquals(0, veh.state);
	}

	@Test
	public void unreachableSite() throws Exception {
		stub.close();
		vehicle veh = new vehicle();
		h.getCookie(veh);
		assertEquals(8, veh.state);
		assertEquals("连接服务器出现错误，请稍候再试。。。", veh.info);
	}
}
