package com.zalmevex.musicbox;

import android.app.Activity;

import com.zalmevex.musicbox.stub.StandIns;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: `mvn -q test -Dtest=StartApp`. Starts the stand-ins, gives the device what a phone
 * has, launches the app as its host does and prints the screen it reaches. With
 * -Dstart.msisdn=NUMBER the phone's user logged in before, with that number.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private static StandIns standIns;

	/** The servers run before the app is created, as they do for a phone. */
	@BeforeClass
	public static void servers() throws Exception {
		standIns = StandIns.start();
	}

	@AfterClass
	public static void stop() {
		standIns.stop();
	}

	@Test
	public void start() throws Exception {
		Host.device();
		if (System.getProperty("start.msisdn") != null) {
			Host.loggedIn(standIns, System.getProperty("start.msisdn"));
		}
		Activity screen = Host.launch();
		System.out.println("SCREEN " + Host.screen(screen));
	}
}
