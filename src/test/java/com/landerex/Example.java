/*
 * Runs one Ningxia vehicle lookup end to end against a local SiteStub that serves
 * stubs/records.txt, then prints each violation found.
 */
package com.landerex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SiteStub;

// The README's example: look up a Ningxia vehicle's violations through the stand-in.
// Run with: mvn -q test -Dtest=Example
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		SiteStub stub = new SiteStub(0, "stubs/records.txt");
		// database opens its file through this context, so it is set before http runs.
		database.context = RuntimeEnvironment.getApplication();
		// Only the Ningxia host and port are pointed at the local server here.
		http.nxHost = "127.0.0.1";
		http.nxPort = stub.port();

		vehicle veh = new vehicle();
		veh.hpzl = "02";
		veh.sf = "宁A";
		veh.hphm = "12345";
		veh.engine = "6789";
		// 号牌号码 repeats sf followed by hphm as one string.
		veh.号牌号码 = "宁A12345";
		http h = new http();
		h.getwfinfo(veh);
		for (wfinfo w : h.getbswfs()) {
			System.out.println(w.hphm + " " + w.sj + " " + w.dd + " " + w.xw + " 罚款" + w.fk + " 记分" + w.jf + " " + w.jfzt + " " + w.clzt);
		}
		stub.close();
	}
}
