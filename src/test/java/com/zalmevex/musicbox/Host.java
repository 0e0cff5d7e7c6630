package com.zalmevex.musicbox;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalmevex.musicbox.cache.CacheStore;
import com.zalmevex.musicbox.model.ConfigStore;
import com.zalmevex.musicbox.model.PreferenceStore;
import com.zalmevex.musicbox.stub.StandIns;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a run: a phone's identity, network and permissions, the launcher activity
 * started as the system starts it, and each activity the app starts followed in turn.
 */
public final class Host {

	/**
	 * A phone on its operator's 4G network with the permissions granted and media of 30 s. Each test's app is a new
	 * process here, so the singletons that keep an earlier app's context start again.
	 */
	public static Application device() {
		Application app = RuntimeEnvironment.getApplication();
		for (Class<?> single : new Class<?>[] { PreferenceStore.class, ConfigStore.class, CacheStore.class }) {
			ReflectionHelpers.setStaticField(single, "instance", null);
		}
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.POST_NOTIFICATIONS);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("356938035643809");
		shadowOf(phone).setNetworkOperatorName("Airtel");
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
		Robolectric.setupContentProvider(PhoneContacts.class, android.provider.ContactsContract.AUTHORITY);
		// The phone's one SIM sends its messages.
		ReflectionHelpers.setField(android.telephony.SmsManager.getDefault(), "mSubId", 1);
		NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
				TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(lte, "mTypeName", "MOBILE");
		ReflectionHelpers.setField(lte, "mSubtypeName", "LTE");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(lte);
		// A touch screen: the app's windows open in touch mode, as a finger leaves them.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		services.clear();
		running.clear();
		try {
			for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
				service(new ComponentName(app, info.name));
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return app;
	}

	/**
	 * A user who logged in on this phone before: an account on the music service, and what the
	 * app stored at that first start and login.
	 */
	public static void loggedIn(StandIns standIns, String msisdn) throws Exception {
		String userid = standIns.music.addUser("user" + msisdn + "@example.com", "secret", msisdn).getString("userid");
		standIns.music.devices.put("356938035643809", msisdn);
		PreferenceStore prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
		prefs.putString("isLogin", "1");
		prefs.putString("userid", userid);
		prefs.putString("msisdn", msisdn);
		prefs.putString("lang", "en");
		prefs.putString("ccode", "254");
		prefs.putString("country", "254");
	}

	/** A user who logged in before and pays for a subscription (the billing marked paid by the test). */
	public static void subscriber(StandIns standIns, String msisdn) throws Exception {
		loggedIn(standIns, msisdn);
		PreferenceStore prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
		standIns.music.markPaid(prefs.getString("userid"));
		standIns.music.subscribe(prefs.getString("userid"), "pl1");
		prefs.putString("subscribed", "y");
	}

	/** The app's services, each created ready for the app's next bind or start, as its binder. */
	public static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/** The services the app started and nothing stopped yet, as the system lists them. */
	static final java.util.Set<String> running = new java.util.LinkedHashSet<>();

	static ServiceController<? extends Service> service(ComponentName name) {
		return services.computeIfAbsent(name.getClassName(), type -> {
			try {
				ServiceController<? extends Service> created = Robolectric.buildService(Class.forName(type).asSubclass(Service.class)).create();
				Intent bind = new Intent().setComponent(name);
				shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, name, created.get().onBind(bind));
				return created;
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Starts the manifest's launcher activity and follows the app to the screen it settles on. */
	public static Activity launch() throws Exception {
		return follow(start(launcher()));
	}

	/** The intent the system starts the app with: the manifest's launcher activity. */
	public static Intent launcher() {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		return main.setClassName(app, launcher.activityInfo.name);
	}

	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lets the app work, then starts each activity it asked for, until it asks for none. */
	public static Activity follow(Activity current) throws Exception {
		for (int hops = 0; hops < 10; hops++) {
			settle();
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next == null || next.getComponent() == null) {
				return current;
			}
			current = start(next);
		}
		return current;
	}

	/** Lets a second pass on the main looper while background threads work, and runs started services. */
	public static void settle() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 40; i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper(25, java.util.concurrent.TimeUnit.MILLISECONDS);
			for (Intent start; (start = shadowOf(app).getNextStartedService()) != null;) {
				service(start.getComponent()).withIntent(start).startCommand(0, i);
				running.add(start.getComponent().getClassName());
			}
			for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null;) {
				stopped(stop.getComponent().getClassName());
			}
			for (String name : new ArrayList<>(running)) {
				if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
					stopped(name);
				}
			}
			List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
			for (String name : running) {
				ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
				info.service = new ComponentName(app, name);
				infos.add(info);
			}
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
			Thread.sleep(25);
		}
	}

	/** A started service that is stopped is destroyed, and a new one waits for the next start. */
	private static void stopped(String type) {
		if (running.remove(type)) {
			services.remove(type).destroy();
			service(new ComponentName(RuntimeEnvironment.getApplication(), type));
		}
	}

	/**
	 * The browser's part for a web view: its page is fetched, redirects are followed, and a
	 * redirect to a link the browser doesn't open is offered to the web view's client, as a tap
	 * would.
	 */
	public static void browse(WebView view) throws Exception {
		String url = shadowOf(view).getLastLoadedUrl();
		while (url.startsWith("http")) {
			HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
			page.setInstanceFollowRedirects(false);
			url = page.getHeaderField("Location");
			page.disconnect();
			if (url == null) {
				return;
			}
		}
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
		settle();
	}

	/** The activity's name and the texts a person sees on it. */
	public static String screen(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return activity.getClass().getSimpleName() + " " + texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
