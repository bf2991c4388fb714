/*
 * Base class for the site tests: before each test it starts a SiteStub on a free port and points
 * every host, port and URL field of http at it, and after the test it closes it.
 */
package com.landerex;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SiteStub;

// starts the stand-in for the sites and points http and database at this machine
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTestBase {
	SiteStub stub;
	/**
	 * JUnit 4 makes a fresh instance for each test, so each test gets its own http.
	 */
	http h = new http();

	@Before
	public void start() throws IOException {
		// Port 0 lets the system pick a free port, which port() then reports.
		stub = new SiteStub(0, "stubs/records.txt");
		database.context = RuntimeEnvironment.getApplication();
		http.nxHost = http.jxHost = "127.0.0.1";
		http.nxPort = http.jxPort = stub.port();
		http.fjUrl = http.ordosUrl = http.logUrl = "http://127.0.0.1:" + stub.port();
	}

	@After
	public void stop() throws Exception {
		stub.close();
	}
}
