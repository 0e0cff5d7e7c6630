package com.zalmevex.musicbox;

import android.app.Application;

import com.zalmevex.musicbox.stub.StandIns;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A run of the app as a phone runs it: the servers start before the app does, and each test's
 * device is prepared by the host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static StandIns standIns;
	protected Application app;

	@BeforeClass
	public static void servers() throws Exception {
		standIns = StandIns.start();
	}

	@AfterClass
	public static void stopServers() {
		standIns.stop();
	}

	@Before
	public void device() throws Exception {
		standIns.reset();
		app = Host.device();
	}
}
