package com.zalmevex.musicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevex.musicbox.model.PreferenceStore;
import com.zalmevex.musicbox.services.CachingService;

import org.junit.Test;

public class StartTest extends AppTest {

	private String countryCheck(String dialCode) throws Exception {
		standIns.music.countryCode = dialCode;
		// lang is removed so each check starts as a first run.
		PreferenceStore.getInstance(app).remove("lang");
		app.onCreate();
		Host.settle();
		return PreferenceStore.getInstance(app).getString("lang");
	}

	@Test
	public void countryGroupsChooseTheLanguageAndThenTheCacheIsRefreshed() throws Exception {
		assertEquals("fr", countryCheck("261"));
		assertTrue(Host.services.get(CachingService.class.getName()) != null);
		assertEquals("en", countryCheck("254"));
		assertEquals("", countryCheck("250"));
	}

	@Test
	public void languagePickerAsksTheCountriesThatChoose() throws Exception {
		Host.settle(); // a country check that the app's own start began lands before the test asks
		standIns.music.countryCode = "248";
		PreferenceStore.getInstance(app).remove("lang");
		Activity splash = Host.start(Host.launcher());
		Host.settle();
		Intent asked = shadowOf(splash).getNextStartedActivity();
		LanguageActivity picker = (LanguageActivity) Host.start(asked);
		ListView languages = (ListView) picker.findViewById(R.id.lang_list);
		languages.performItemClick(languages.getChildAt(1), 1, 1);
		picker.findViewById(R.id.cont).performClick();
		// receiveResult hands the picker's result back to the splash, as a return from the picker
		// would.
		shadowOf(splash).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Activity next = Host.follow(splash);
		assertTrue(next instanceof Login_New);
		assertEquals("fr", PreferenceStore.getInstance(app).getString("lang"));
	}

	@Test
	public void noNetworkAtStartShowsTheDialog() throws Exception {
		// With no active network at launch, the splash shows its dialog with the nonetmsg text.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SplashActivity splash = (SplashActivity) Host.launch();
		DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("dialog");
		assertEquals(app.getString(R.string.nonetmsg), ((TextView) dialog.getView().findViewById(R.id.txt)).getText().toString());
	}
}
