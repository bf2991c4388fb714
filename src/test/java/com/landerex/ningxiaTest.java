/*
 * Tests the Ningxia vehicle and driving-licence lookups against the records in stubs/records.txt.
 * Matching inputs must give state 0 and the parsed fields. Wrong inputs must give state 8 with the
 * site's message. A closed server must give state 8 with the connection-error message. The vehicle
 * and driver helpers build inputs that match those records.
 */
package com.landerex;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class ningxiaTest extends SiteTestBase {

	static vehicle vehicle(String engine) {
		vehicle veh = new vehicle();
		veh.sf = "宁A";
		veh.hphm = "12345";
		veh.hpzl = "02";
		veh.engine = engine;
		veh.号牌号码 = "宁A12345";
		return veh;
	}

	static driver driver(String dabh) {
		driver d = new driver();
		d.name = "张三";
		d.jszh = "640102198001011234";
		d.dabh = dabh;
		return d;
	}

	/**
	 * Joins the eight fields with | so that one string comparison checks a whole record in order.
	 */
	static void assertRecord(String expected, wfinfo w) {
		assertEquals(expected, String.join("|", w.hphm, w.sj, w.dd, w.xw, w.fk, w.jf, w.jfzt, w.clzt));
	}

	@Test
	public void vehicleViolations() {
		vehicle veh = vehicle("6789");
		h.getwfinfo(veh);
		assertEquals(0, veh.state);
		List<wfinfo> ws = h.getbswfs();
		assertEquals(2, ws.size());
		// The server sends place and behaviour as character references, so these plain strings
		// show that http decoded them.
		assertRecord("宁A12345|2013-03-01 08:30:00|银川市北京中路|机动车违反禁止标线指示的|100|3|未缴款|未处理", ws.get(0));
		assertRecord("宁A12345|2013-04-12 17:05:00|石嘴山市大武口区|驾驶中型以上载客汽车超过规定时速的|200|6|已缴款|已处理", ws.get(1));
	}

	@Test(timeout = 10000)
	public void wrongEngineNumberGivesTheSitesMessage() {
		vehicle veh = vehicle("0000");
		h.getwfinfo(veh);
		assertEquals(8, veh.state);
		assertEquals("你输入的信息有误，请按照机动车行驶证重新输入，并查询！！", veh.info);
		assertEquals(0, h.getbswfs().size());
	}

	@Test(timeout = 10000)
	public void drivingLicence() {
		driver d = driver("640100123456");
		h.getdriverinfo(d);
		assertEquals(0, d.state);
		// fzjg and zt arrive from the server as character references; the rest come as plain text.
		assertEquals("宁夏银川市公安局交警支队车管所|正常|6|2008-05-10|2014-05-10|2008-05-10|2012-05-10|2008-05-10|C1",
				String.join("|", d.fzjg, d.zt, d.ljjf, d.yxzs, d.yxqz, d.lzrq, d.syrq, d.qfrq, d.zjcx));

		driver wrong = driver("640100000000");
		h.getdriverinfo(wrong);
		assertEquals(8, wrong.state);
		// An unmatched dabh leaves the fields at their empty defaults.
		assertEquals("", wrong.fzjg);
	}

	@Test
	public void driversViolations() {
		// The result is read back through getdriverwfs and not through the driver's state.
		h.getdriverwfResult(driver("640100123456"));
		List<wfinfo2> ws = h.getdriverwfs();
		assertEquals(2, ws.size());
		// The first field is the jszh that was given, not a plate, and the times keep the .000
		// milliseconds the server sent.
		assertRecord("640102198001011234|2013-03-05 08:00:00.000|银川市解放西街|机动车违反禁止标线指示的|100|3|未缴款|未处理", ws.get(0));
		assertRecord("640102198001011234|2013-04-01 18:20:00.000|吴忠市利通区|驾驶机动车不按规定使用灯光的|50|1|已缴款|已处理", ws.get(1));
	}

	@Test
	public void unreachableSite() throws Exception {
		// Closing the server first makes both lookups fail to connect.
		stub.close();
		vehicle veh = vehicle("6789");
		h.getwfinfo(veh);
		driver d = driver("640100123456");
		h.getdriverinfo(d);
		assertEquals(8, veh.state);
		assertEquals(8, d.state);
		assertEquals("连接服务器出现错误，请稍候再试。。。", veh.info);
		assertEquals("连接服务器出现错误，请稍候再试。。。", d.info);
	}
}
