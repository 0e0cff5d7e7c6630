/*
 * Warms a response cache on start by running fetches with the load cache mode, then stops itself
 * when its request counter reaches zero. onStartCommand picks the language id, installs it as a
 * default request header and launches the home-banner and manual-ids fetches. onResponse chains a
 * third home-content fetch from the manual-ids reply. Each reply or error, through onResponse or
 * onError, decrements the shared counter.
 */
package com.zalmevex.musicbox.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.model.DeviceInfo;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.model.PreferenceStore;
import com.zalmevex.musicbox.network.FetchTask;

public class CachingService extends Service implements ResponseListener {

	/**
	 * Counts the three fetches expected per start: banner, manual ids and the chained home
	 * content.
	 */
	private int totalRequests = 3;
	private DeviceInfo requestFactory = null;
	/**
	 * Sent both as a header and as a query parameter; stays 1 unless the stored "lang" preference
	 * equals "fr" ignoring case, which gives 46.
	 */
	private int languageId = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		requestFactory = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		requestFactory = new DeviceInfo(this);
		PreferenceStore store = PreferenceStore.getInstance(this);
		if (store.getString("lang").equalsIgnoreCase("fr")) {
			languageId = 46;
		}
		String url;
		FetchTask task;
		HeaderMap params = requestFactory.getHeaders();
		params.setString("X-IMI-LANGUAGE", languageId + "");
		// Installed as default params before any task below is created.
		FetchTask.setDefaultParams(params);
		url = "http://musicservice.example/AppWrapper/MusicService.svc/"
				+ "davinci/gethomebanner?lang=" + languageId;
		task = new FetchTask(CachingService.this, CachingService.this,
				4, 112233);
		task.setCacheMode(FetchTask.getModeLoad());
		task.execute(new String[] { url });

		url = "http://musicservice.example/APPWrapper/MusicService.svc/"
				+ "davinci/getManualIds?lang=" + languageId;
		task = new FetchTask(CachingService.this, CachingService.this,
				4, 223344);
		task.setCacheMode(FetchTask.getModeLoad());
		task.execute(new String[] { url });
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public final void onResponse(Object response, int requestId) {
		// Worked trace: the banner reply takes 3 to 2, and the manual-ids reply takes 2 to 1 and
		// starts home content. The home-content reply then takes 1 to 0 and stops the service.
		totalRequests--;
		if (requestId == 223344) {
			if (response != null) {
				String id = ((HeaderMap) response).getString("home");
				// An empty home id starts no third fetch.
				if (id.length() > 0) {
					FetchTask task = new FetchTask(this, this,
							4, 334455);
					task.setCacheMode(FetchTask.getModeLoad());
					task.execute(new String[] { "http://musicservice.example/"
							+ "AppWrapper/MusicService.svc/davinci/"
							+ "gethomecontent?id=" + id + "&lang=" + languageId });
				}
			}
		} else {
			if (totalRequests == 0) {
				stopSelf();
			}
		}
	}

	@Override
	public final void onError(String errorMsg, int requestId) {
		totalRequests--;
		if (totalRequests == 0) {
			stopSelf();
		}
	}

}
