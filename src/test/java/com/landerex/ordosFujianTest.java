/*
 * Tests the Ordos and Fujian queries. h.post sends a form and returns the decoded page whether the
 * server answers in GBK or UTF-8. The Fujian flow gets a query id and fetches its picture, then
 * must reject a wrong code and accept the issued one. With the server closed, each query must
 * return its error result. pageFetch checks that post sends parameters both in the URL and in the
 * body.
 */
package com.landerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class ordosFujianTest extends SiteTestBase {

	/**
	 * These are the form fields the server matches against a V record: plate type, plate and
	 * clsbdh.
	 */
	static List<NameValuePair> form(String hphm) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("hpzl", "02"));
		nvps.add(new BasicNameValuePair("hphm", hphm));
		nvps.add(new BasicNameValuePair("clsbdh", "2468"));
		return nvps;
	}

	@Test
	public void ordosGbkPage() {
		String page = h.post(form("蒙K34567"), "");
		// The page comes in GBK, so the Chinese title matches only if post decoded it with the
		// page's charset.
		assertTrue(page, page.startsWith("<html><head><title>鄂尔多斯市公安局交通管理支队</title>"));
		// post also fills the records that getbswfs lists, parsed from the page it fetched.
		List<wfinfo> ws = h.getbswfs();
		assertEquals(2, ws.size());
		assertEquals("2013-01-20 14:00:00|鄂尔多斯市东胜区|机动车逆向行驶的|200|3|未缴款|未处理",
				String.join("|", ws.get(0).sj, ws.get(0).dd, ws.get(0).xw, ws.get(0).fk, ws.get(0).jf, ws.get(0).jfzt, ws.get(0).clzt));
		assertEquals("包茂高速公路", ws.get(1).dd);
	}

	@Test
	public void ordosUtf8PageKeepsItsChinese() {
		// 蒙K00000 matches no record, so the server answers with a UTF-8 not-found page that holds
		// no table.
		String page = h.post(form("蒙K00000"), "");
		assertEquals("<html><body><p>没有找到该车辆，请核对号牌号码和车辆识别代号！</p></body></html>", page);
		assertEquals(0, h.getbswfs().size());
	}

	@Test
	public void fujianQueryWithPictureCode() {
		vehicle veh = new vehicle();
		veh.sf = "闽A";
		veh.hphm = "23456";
		veh.hpzl = "02";
		veh.engine = "1357";
		veh.imageID = "02";
		// getQid asks for a new query id, and the test reads the code issued for it from the
		// server's codes map.
		veh.Qid = h.getQid(veh);
		String code = stub.codes.get(veh.Qid);
		Bitmap picture = h.loadRmoteImage(veh);
		assertEquals(60, picture.getWidth());
		assertEquals(20, picture.getHeight());

		// Picks a four-digit code sure to differ from the issued one: 1001 if that is 1000,
		// otherwise 1000.
		veh.yzm = code.equals("1000") ? "1001" : "1000";
		assertEquals("验证码错误，请重新输入！", h.getquerycode(veh));
		// The wrong code removed nothing from the server's codes, so the issued code is still
		// accepted, once.
		veh.yzm = code;
		// wfdo parses the page that getquerycode returns into the records that getbswfs lists.
		h.wfdo(h.getquerycode(veh));
		assertEquals(1, h.getbswfs().size());
		assertEquals("2013-02-11 09:10:00|福州市五一北路|不按规定停放的|150",
				String.join("|", h.getbswfs().get(0).sj, h.getbswfs().get(0).dd, h.getbswfs().get(0).xw, h.getbswfs().get(0).fk));
	}

	@Test
	public void unreachableSites() throws Exception {
		stub.close();
		// post returns an error string instead of throwing, and it sets state 8 on the http's own
		// vehicle.
		assertEquals("查询出现错误.请稍候再试.", h.post(form("蒙K34567"), ""));
		assertEquals(8, h.getvehicle().state);
		assertEquals("连接服务器出现错误，请稍候再试。。。", h.getvehicle().info);
		http fujian = new http();
		// A fresh http shows that a failed getquerycode gives empty text and sets state 8, which
		// is read through getvehicle.
		assertEquals("", fujian.getquerycode(new vehicle()));
		assertEquals(8, fujian.getvehicle().state);
	}

	@Test
	public void pageFetch() {
		// q_tty=6 asks for a new query id, sent first in the query string and then in the body.
		String id = h.post(http.fjUrl + "/submit.aspx?q_tty=6&q_hpzl=02", "");
		assertTrue(stub.codes.containsKey(id));
		id = h.post(http.fjUrl + "/submit.aspx", "q_tty=6&q_hpzl=02");
		assertTrue(id, stub.codes.containsKey(id));
	}
}
