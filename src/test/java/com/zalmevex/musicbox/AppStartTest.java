package com.zalmevex.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import com.zalmevex.musicbox.controls.CustomGrid;
import com.zalmevex.musicbox.stub.StandIns;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	static StandIns standIns;

	@BeforeClass
	public static void servers() throws Exception {
		standIns = StandIns.start();
	}

	@AfterClass
	public static void stop() {
		standIns.stop();
	}

	@Test
	public void newUserReachesLogin() throws Exception {
		Host.device();
		assertTrue(Host.launch() instanceof Login_New);
	}

	@Test
	public void storedLoginReachesHomeWithTheServersContent() throws Exception {
		Host.device();
		Host.loggedIn(standIns, "254700000001");
		Activity screen = Host.launch();
		assertTrue(Host.screen(screen), screen instanceof MusicBox);
		Host.settle();
		assertNotNull(screen.findViewById(R.id.banner).getTag());
		assertEquals(3, ((LinearLayout) screen.findViewById(R.id.home_options)).getChildCount());
		assertEquals(6, ((CustomGrid) screen.findViewById(R.id.home_grid)).getAdapter().getCount());
	}
}
