/*
 * Loads the bundled raw settings resource once into a Properties table and serves its values by
 * key. The single instance is built lazily under a class lock from the application context, so
 * every later caller shares it whatever context it passes.
 */
package com.zalmevex.musicbox.model;

import android.content.Context;

import com.zalmevex.musicbox.R;

import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings file (res/raw/settings): the URL templates of the music service.
 */
public final class ConfigStore {
	private static ConfigStore instance = null;
	private final Properties settings = new Properties();

	private ConfigStore(Context context) {
		try {
			InputStream in = context.getResources().openRawResource(R.raw.settings);
			settings.load(in);
			in.close();
		} catch (Exception e) {
		}
	}

	public static synchronized ConfigStore getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigStore(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * A missing key gives "".
	 */
	public final String getString(String key) {
		return settings.getProperty(key, "");
	}
}
