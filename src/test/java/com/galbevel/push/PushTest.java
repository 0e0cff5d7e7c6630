/*
 * Registers for push through APNPPush against servers that StandIns starts before each test and
 * stops after it, using the push domain from ConfigStore. The reply must carry code "0", and the
 * stored registration id must start with "gcm-" and be known to the push server under the campaign
 * app id. A profile update must then reach that device record.
 */
package com.galbevel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galbevel.callback.CallbackListener;
import com.zalmevex.musicbox.Wait;
import com.zalmevex.musicbox.model.ConfigStore;
import com.zalmevex.musicbox.stub.StandIns;

import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private StandIns standIns;
	private Object completed;

	@Before
	public void start() throws Exception {
		standIns = StandIns.start();
	}

	@After
	public void stop() {
		standIns.stop();
	}

	@Test
	public void registrationReachesThePushServerAndProfileUpdatesFollow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		APNPPush push = new APNPPush();
		push.setDomainName(ConfigStore.getInstance(app).getString("push_domain"));
		push.pushRegister(app, "campaign", "sender", new CallbackListener() {
			public void onRequestComplete(int requestId, Object response) { completed = response; }
			public void onRequestFailed(int requestId, String error) { }
			public void onRequestCancelled(int requestId, String error) { }
		});
		// Registration answers asynchronously, so the test blocks until the callback stores the
		// reply.
		Wait.until(() -> completed != null);
		assertEquals("0", ((JSONObject) completed).getJSONObject("response").getString("code"));
		String pushId = GCMRegistrar.getRegistrationId(app);
		assertTrue(pushId.startsWith("gcm-"));
		JSONObject device = standIns.push.devices.get(pushId);
		assertEquals("campaign", device.getString("appid"));
		assertTrue(push.isReqisterWithServer(app));

		Hashtable<String, String> profile = new Hashtable<>();
		profile.put("pushnotify", "0");
		push.updateProfile(app, profile);
		// The profile update is asynchronous too, so the test waits for the server's device record
		// to change.
		Wait.until(() -> "0".equals(device.optString("pushnotify")));
	}
}
