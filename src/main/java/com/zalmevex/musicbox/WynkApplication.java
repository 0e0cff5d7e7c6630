/*
 * Runs once at each process start. It sets up AppPaths, then branches on the stored language. With
 * none stored, it starts an HttpFetcher request answered by CountryCheckCallback. Otherwise it
 * refreshes the cache through checkUpdates.
 */
package com.zalmevex.musicbox;

import android.app.Application;

import com.zalmevex.musicbox.cache.CacheStore;
import com.zalmevex.musicbox.model.AppPaths;
import com.zalmevex.musicbox.model.ConfigStore;
import com.zalmevex.musicbox.model.PreferenceStore;
import com.zalmevex.musicbox.network.HttpFetcher;

public class WynkApplication extends Application {

	String englishCodes = "254#234#256#255#233#265#232#260";
	private String offlineCodes = "248#250";
	String frenchCodes = "261#227#243#226#235#241#242";

	private String language = "";

	@Override
	public void onCreate() {
		super.onCreate();
		AppPaths.init(this);

		language = PreferenceStore.getInstance(this).getString("lang");
		// An empty "lang" means no language has been stored yet, so the cache update is not run
		// from here.
		if (language.length() == 0) {
			HttpFetcher httpFetcher = new HttpFetcher(getApplicationContext(), new CountryCheckCallback(this));
			httpFetcher.disableLogging();
			httpFetcher.fetch("", 1, ConfigStore.getInstance(this).getString("header"));
		} else {
			checkUpdates();
		}
	}

	final void checkUpdates() {
		new CacheStore(this).update();
	}
}
