/*
 * Tests the network classes against the StandIns server: FetchTask's parsing and its fall back to
 * the cache, JsonPostRequest, the headers DeviceInfo builds, and HttpFetcher. The servers start
 * before each test and stop after it. The listener keeps the latest data or error in fields, and
 * each test waits until one is set.
 */
package com.zalmevex.musicbox.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.content.Context;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.Wait;
import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.model.ConfigStore;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.stub.StandIns;

import java.util.Vector;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private StandIns standIns;
	private Application app;
	private Object data;
	private String error;
	private final ResponseListener listener = new ResponseListener() {
		public void onResponse(Object d, int tag) { data = d; }
		public void onError(String e, int tag) { error = e; }
	};

	@Before
	public void start() throws Exception {
		standIns = StandIns.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		standIns.stop();
	}

	/**
	 * Endpoint templates come from ConfigStore; callers replace placeholders such as (ID), (PNO)
	 * and (MSISDN).
	 */
	private String url(String key) {
		return ConfigStore.getInstance(app).getString(key);
	}

	private FetchTask albumTask() {
		FetchTask task = new FetchTask(listener, app, 4, 1);
		// Cache mode 3 together with the cache fallback lets a later offline run answer from this
		// reply.
		task.setCacheMode(3);
		task.allowCacheFallback();
		task.execute(url("album_content").replace("(ID)", "al1").replace("(PNO)", "1"));
		return task;
	}

	@Test
	public void fetchTaskParsesTheReplyAndServesItFromCacheOffline() throws Exception {
		albumTask();
		Wait.until(() -> data != null);
		HeaderMap album = (HeaderMap) data;
		assertEquals("Sunrise", album.getString("title"));
		// The album reply holds 4 tracks and a pager with one page.
		assertEquals(4, ((Vector) album.getObject("tracks")).size());
		assertEquals("1", ((HeaderMap) album.getObject("pager")).getString("pages"));

		standIns.stop();
		// With the server stopped and no active network, only the cache can answer.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Cleared so the wait below sees the new result, not the first one.
		data = null;
		albumTask();
		Wait.until(() -> data != null);
		assertEquals("Sunrise", ((HeaderMap) data).getString("title"));

		// Album al2 was never fetched and this task sets no cache mode, so offline it can only
		// fail.
		FetchTask uncached = new FetchTask(listener, app, 4, 1);
		uncached.allowCacheFallback();
		uncached.execute(url("album_content").replace("(ID)", "al2").replace("(PNO)", "1"));
		Wait.until(() -> error != null);
		assertEquals(app.getString(R.string.nipcyns), error);
	}

	@Test
	public void jsonPostRequestHandsOnTheReplyText() throws Exception {
		// Registers the account on the music server so the login succeeds.
		standIns.music.addUser("ada@example.com", "secret", "254700000001");
		String body = new JSONObject().put("loginuser", new JSONObject().put("email", "ada@example.com")
				.put("password", "secret").put("logintype", "local")).toString();
		JsonPostRequest post = new JsonPostRequest(app, listener, new HeaderMap(), body, 1);
		post.prepare();
		// Runs the request to the login URL; the second argument is empty.
		post.execute(url("login"), "");
		Wait.until(() -> data != null);
		JSONObject reply = new JSONObject((String) data);
		// The reply text is handed on unparsed and parsed here; statuscode 0 comes with the user's
		// msisdn.
		assertEquals("0", reply.getString("statuscode"));
		assertEquals("254700000001", reply.getJSONObject("user").getString("msisdn"));
	}

	@Test
	public void aPhoneWithoutAnIdentifierStillSendsTheAppsHeaders() {
		// The permission lets DeviceInfo ask for the device id, which is set to null.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		HeaderMap headers = new com.zalmevex.musicbox.model.DeviceInfo(app).getHeaders();
		// A null id becomes an empty header, while the app id header is still filled in.
		assertEquals("", headers.getString("X-IMI-DEV-ID"));
		assertTrue(headers.getString("X-IMI-APP-ID").length() > 0);
	}

	@Test
	public void httpFetcherGivesTheRawBodyOrAnError() throws Exception {
		HttpFetcher fetcher = new HttpFetcher(app, listener);
		fetcher.disableLogging();
		fetcher.fetch("", 4, url("forgot_password").replace("(MSISDN)", "254799999999"));
		Wait.until(() -> data != null);
		// No user was added in this test, so the forgot-password reply carries statuscode 3 in its
		// raw text.
		assertTrue(((String) data).contains("\"statuscode\":\"3\""));

		fetcher.fetch("", 4, "http://musicservice.example/no/such/path");
		Wait.until(() -> error != null);
		// A path the server does not know ends in the R.string.isr message.
		assertEquals(app.getString(R.string.isr), error);
	}
}
