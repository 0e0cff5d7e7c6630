package com.zalmevex.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RadioButton;

import com.google.analytics.tracking.android.Tracker;
import com.zalmevex.musicbox.controls.AirtelToggleButton;
import com.zalmevex.musicbox.model.PreferenceStore;
import com.zalmevex.musicbox.services.CachingService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

	private void toggle(AirtelToggleButton toggle, boolean on) throws Exception {
		// Progress 100 is on and 0 is off; the callback after it plays the release of a drag.
		toggle.setProgress(on ? 100 : 0);
		shadowOf(toggle).getOnSeekBarChangeListener().onStopTrackingTouch(toggle);
		Host.settle();
	}

	@Test
	public void settingsChangeOfflineModeLanguagePushAndLogOut() throws Exception {
		openMusicBox();
		// The push registration carries the user's number.
		assertEquals("254700000001", standIns.push.devices.values().iterator().next().getJSONObject("tags").getString("msisdn"));
		menu(6);
		View settings = top().getView();
		toggle((AirtelToggleButton) settings.findViewById(R.id.googgline), true);
		// Offline mode is stored as -1 under gooffline, the same value the later tests write to
		// force it.
		assertEquals(-1, PreferenceStore.getInstance(app).getInt("gooffline"));
		menu(1);
		// With offline on, menu(1) shows the yhsyamaopmio toast.
		assertEquals(box.getString(R.string.yhsyamaopmio), ShadowToast.getTextOfLatestToast());
		// Offline is switched back off so the remaining steps run online.
		toggle((AirtelToggleButton) settings.findViewById(R.id.googgline), false);
		tap(settings.findViewById(R.id.about));
		tap(dialog().getView().findViewById(R.id.terms_cond));
		assertEquals(WebViewActivity.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());
		tap(dialog().getView().findViewById(R.id.closebtn));
		tap(settings.findViewById(R.id.pushNotification));
		toggle((AirtelToggleButton) dialog().getView().findViewById(R.id.temp_togg), false);
		assertEquals("0", standIns.push.devices.values().iterator().next().getString("pushnotify"));
		// The other of en and fr is picked, so the change is a real one whatever language is
		// stored.
		String other = "en".equals(PreferenceStore.getInstance(app).getString("lang")) ? "fr" : "en";
		tap(settings.findViewById(R.id.changelng));
		((RadioButton) dialog().getView().findViewWithTag(other)).setChecked(true);
		tap(dialog().getView().findViewById(R.id.ok_change));
		assertEquals(other, PreferenceStore.getInstance(app).getString("lang"));
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(MusicBox.class.getName(), restart.getComponent().getClassName());
		// With CLEAR_TOP, only a standard launch mode makes a new MusicBox in the new language.
		assertEquals(ActivityInfo.LAUNCH_MULTIPLE, app.getPackageManager().getActivityInfo(restart.getComponent(), 0).launchMode);
		tap(settings.findViewById(R.id.logoutFromApps));
		assertTrue(box.isFinishing());
		// Logging out finishes the activity and leaves isLogin as an empty string.
		assertEquals("", PreferenceStore.getInstance(app).getString("isLogin"));
	}

	@Test
	public void settingsShowTheStoredSwitchesOffAndOn() throws Exception {
		openMusicBox();
		// All three toggles are at 0 on a fresh install.
		int[] switches = { R.id.googgline, R.id.streamover, R.id.dwnlover };
		menu(6);
		for (int id : switches) {
			assertEquals(0, ((AirtelToggleButton) top().getView().findViewById(id)).getProgress());
		}
		PreferenceStore prefs = PreferenceStore.getInstance(app);
		prefs.putInt("streamOver", 1);
		prefs.putInt("dwnOver", 1);
		box = (MusicBox) Host.launch();
		Host.settle();
		// gooffline is written after the relaunch yet still shows as on, so the screen reads the
		// stored value when it opens.
		prefs.putInt("gooffline", -1);
		menu(6);
		for (int id : switches) {
			assertEquals(100, ((AirtelToggleButton) top().getView().findViewById(id)).getProgress());
		}
	}

	private void push(String message) throws Exception {
		// Sent with the c2dm RECEIVE action, limited to this package, with the text in message1.
		// Fields are split on ## and the text is URL-decoded: New+album%21 is found below as New
		// album!.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("message1", message));
		Host.settle();
	}

	@Test
	public void pushMessageNotifiesAndOpensItsContent() throws Exception {
		openMusicBox();
		push("New+album%21##MV##al2");
		push("Sunrise##MV##al1");
		push("Hello##MV");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Three notifications, one per push, including Hello##MV, which has no id.
		assertEquals(3, shadowOf(notifications).size());
		// The older notification opens its own push's album, not the latest one's.
		Intent open = null;
		for (android.app.Notification shown : shadowOf(notifications).getAllNotifications()) {
			if ("New album!".equals(String.valueOf(shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))) {
				// Matching on the text picks the older notification's own content intent.
				open = shadowOf(shown.contentIntent).getSavedIntent();
			}
		}
		// Handing that intent to onNewIntent opens album al2, whose details read Night Drive.
		box.onNewIntent(open);
		Host.settle();
		assertEquals("Night Drive", ((com.zalmevex.musicbox.fragments.TracksFragment) top()).getDetailsInfo());
		// A contentupdate message adds no notification but starts CachingService.
		push("x##contentupdate##0");
		assertEquals(3, shadowOf(notifications).size());
		assertNotNull(Host.services.get(CachingService.class.getName()));
	}

	@Test
	public void offlineStartOpensTheLibraryAndAnalyticsAreSent() throws Exception {
		Host.subscriber(standIns, "254700000001");
		Host.launch();
		assertTrue(Tracker.hits.size() > 0);
		assertTrue(standIns.music.records.toString().contains("Home Screen"));
		// Offline mode plus no network makes the splash show a dialog, and cancelling it leads to
		// MusicBox opening on MyLibrary.
		PreferenceStore.getInstance(app).putInt("gooffline", -1);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SplashActivity splash = (SplashActivity) Host.launch();
		tap(((android.support.v4.app.DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("dialog"))
				.getView().findViewById(R.id.cancel_btn));
		box = (MusicBox) Host.follow(splash);
		Host.settle();
		assertEquals("MyLibrary", top().getClass().getSimpleName());
	}
}
