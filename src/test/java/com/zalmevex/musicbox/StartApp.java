package com.zalmevex.musicbox;

import android.app.Activity;

import org.junit.Test;

/**
 * The start: `mvn -q test -Dtest=StartApp`. Starts the stand-ins, gives the device what a phone
 * has, launches the app as its host does and prints the screen it reaches. With
 * -Dstart.msisdn=NUMBER the phone's user logged in before, with that number.
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		if (System.getProperty("start.msisdn") != null) {
			Host.loggedIn(standIns, System.getProperty("start.msisdn"));
		}
		Activity screen = Host.launch();
		System.out.println("SCREEN " + Host.screen(screen));
	}
}
