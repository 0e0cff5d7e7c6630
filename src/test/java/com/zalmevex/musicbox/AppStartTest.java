/*
 * Launches the app on a fresh device and on one with a stored login. The first must open the login
 * screen. The second must open the home screen, which after settling shows a tagged banner, three
 * menu buttons and six grid items.
 */
package com.zalmevex.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import com.zalmevex.musicbox.controls.CustomGrid;

import org.junit.Test;

public class AppStartTest extends AppTest {

	@Test
	public void newUserReachesLogin() throws Exception {
		assertTrue(Host.launch() instanceof Login_New);
	}

	@Test
	public void storedLoginReachesHomeWithTheServersContent() throws Exception {
		Host.loggedIn(standIns, "254700000001");
		Activity screen = Host.launch();
		assertTrue(Host.screen(screen), screen instanceof MusicBox);
		Host.settle();
		assertNotNull(screen.findViewById(R.id.banner).getTag());
		assertEquals(3, ((LinearLayout) screen.findViewById(R.id.home_options)).getChildCount());
		assertEquals(6, ((CustomGrid) screen.findViewById(R.id.home_grid)).getAdapter().getCount());
	}
}
