package com.galbevel.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utilities for device registration.
 * <p>
 * <strong>Warning:</strong> this class calls
 * {@link Context#getSharedPreferences(String, int)} using
 * {@link #PREFERENCES} as the preferences name, so if you use that name in your
 * app, you will get unexpected results.
 */
public class GCMRegistrar {

	/**
	 * Keys in the PREFERENCES file. The server "status" flag lives beside them but is never reset
	 * with the id.
	 */
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTime";

	/**
	 * Name of the preferences that keep the registration id.
	 */
	private static final String PREFERENCES = "com.google.android.gcm";

	/**
	 * Action of the Intent that delivers GCM messages to the receivers.
	 */
	private static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

	/**
	 * Permission necessary to receive GCM intents.
	 */
	private static final String PERMISSION_GCM_INTENTS = "com.google.android.c2dm.permission.SEND";

	/**
	 * Lifespan (7 days) of a stored registration id.
	 */
	private static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;

	private static final String TAG = "GCMRegistrar";

	private static String mIMEI;

	/**
	 * Set by getRegistrationId and read by setRegisteredOnServer, which takes no context. Calling
	 * the latter before any getRegistrationId leaves it null.
	 */
	private static Context mcontext;

	private static String applicationID, emailAddr;

	/**
	 * Checks that the device runs at least API Level 8.
	 * 
	 * @param context
	 *            application's context.
	 * @throws UnsupportedOperationException
	 *             if the device does not support GCM.
	 */
	public static void checkDevice(Context context) {
		int version = Build.VERSION.SDK_INT;
		if (version < 8) {
			throw new UnsupportedOperationException(
					"Device must be at least API Level 8 (instead of "
							+ version + ")");
		}
	}

	/**
	 * Checks that the application manifest is properly configured.
	 * <p>
	 * A proper configuration means:
	 * <ol>
	 * <li>It creates a custom permission called
	 * {@code PACKAGE_NAME.permission.C2D_MESSAGE}.
	 * <li>It defines at least one receiver.
	 * <li>The receiver(s) use the
	 * {@value #PERMISSION_GCM_INTENTS} permission.
	 * <li>Every receiver handling {@value #INTENT_FROM_GCM_MESSAGE} uses
	 * that permission.
	 * </ol>
	 * ...where {@code PACKAGE_NAME} is the application package.
	 * 
	 * @param context
	 *            application context.
	 * 
	 * @throws IllegalStateException
	 *             if any of the conditions above is not met.
	 */
	public static void checkManifest(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		String permissionName = packageName + ".permission.C2D_MESSAGE";
		// check permission
		try {
			packageManager.getPermissionInfo(permissionName,
					PackageManager.GET_PERMISSIONS);
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("Application does not define "
					+ "permission " + permissionName);
		}

		// check receivers
		PackageInfo receiversInfo;
		try {
			receiversInfo = packageManager.getPackageInfo(packageName,
					PackageManager.GET_RECEIVERS);
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("Could not get receivers for "
					+ "package " + packageName);
		}
		ActivityInfo[] receivers = receiversInfo.receivers;
		if (receivers == null || receivers.length == 0) {
			throw new IllegalStateException("No receiver for package "
					+ packageName);
		}
		if (Log.isLoggable(TAG, Log.VERBOSE)) {
			String message = "number of receivers for " + packageName + ": "
					+ receivers.length;
		}
		Set<String> allowedReceivers = new HashSet<String>();
		for (ActivityInfo receiver : receivers) {
			// Only receivers that declare the SEND permission count. checkReceiver matches them by
			// class name.
			if (PERMISSION_GCM_INTENTS.equals(receiver.permission)) {
				allowedReceivers.add(receiver.name);
			}
		}
		if (allowedReceivers.isEmpty()) {
			throw new IllegalStateException("No receiver allowed to receive "
					+ PERMISSION_GCM_INTENTS);
		}
		checkReceiver(context, allowedReceivers, INTENT_FROM_GCM_MESSAGE);
	}

	private static void checkReceiver(Context context,
			Set<String> allowedReceivers, String action) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		Intent intent = new Intent(action);
		intent.setPackage(packageName);
		// Every receiver in this package that resolves the RECEIVE action must be in the allowed
		// set. One lacking the permission fails the whole check.
		List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent,
				PackageManager.GET_INTENT_FILTERS);
		if (receivers.isEmpty()) {
			throw new IllegalStateException("No receivers for action " + action);
		}
		if (Log.isLoggable(TAG, Log.VERBOSE)) {
			String message = "Found " + receivers.size() + " receivers for action "
					+ action;
		}
		// make sure receivers match
		for (ResolveInfo receiver : receivers) {
			String name = receiver.activityInfo.name;
			if (!allowedReceivers.contains(name)) {
				throw new IllegalStateException("Receiver " + name
						+ " is not set with permission " + PERMISSION_GCM_INTENTS);
			}
		}
	}

	/**
	 * Clears the stored registration id and returns the previous one.
	 */

	public static String clearRegistrationId(Context context) {
		// Writing "" also refreshes the stored version and sets a new seven-day expiry.
		return setRegistrationId(context, "");
	}

	/**
	 * Returns versionCode. Failing to find the app's own package becomes a RuntimeException.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			throw new RuntimeException("Coult not get package name: " + e);
		}
	}

	private static SharedPreferences getGCMPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	static boolean getRegisteredOnServer(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		boolean loaded = prefs.getBoolean("status", false);
		return loaded;
	}

	public static String getRegistrationId(Context context) {
		mcontext = context;
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		// check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		// MIN_VALUE means no version was ever stored, so a first run is not treated as an upgrade.
		if (registeredVersion != Integer.MIN_VALUE
				&& registeredVersion != currentVersion) {
			String message = "App version changed from " + registeredVersion + " to "
					+ currentVersion + "; resetting registration id";
			clearRegistrationId(context);
			registrationId = "";
		} else if (isRegistrationExpired(context)) {
			clearRegistrationId(context);
			registrationId = "";
		}
		return registrationId;
	}

	/**
	 * Checks whether the application was successfully registered on GCM
	 * service.
	 * 
	 * @param applicationContext
	 *            application context.
	 * 
	 * @return true if a valid registration ID is stored.
	 */

	public static boolean isRegistered(Context applicationContext) {
		return getRegistrationId(applicationContext).length() > 0;
	}

	/**
	 * Checks whether the stored registration id has expired.
	 */

	static boolean isRegistrationExpired(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		// checks if the information is not stale
		long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME,
				-1);
		return System.currentTimeMillis() > expirationTime;
	}

	/**
	 * Sets status of the registration in the server.
	 * 
	 * @param flag
	 *            whether the device is registered in the server or not.
	 */
	public static void setRegisteredOnServer(boolean flag) {
		final SharedPreferences prefs = getGCMPreferences(mcontext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("status", flag);
		// commit writes synchronously, so a following read sees the new flag.
		editor.commit();
	}

	/**
	 * Saves the id with the current versionCode and an expiry seven days ahead: saved at t ms, it
	 * expires at t + 604,800,000. Returns the previous id, or "" if none.
	 */
	static String setRegistrationId(Context context, String regid) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String oldRegistrationId = prefs.getString(PROPERTY_REG_ID, "");
		int appVersion = getAppVersion(context);
		long expirationTime = System.currentTimeMillis()
				+ REGISTRATION_EXPIRY_TIME_MS;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regid);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
		editor.commit();
		return oldRegistrationId;
	}

	/**
	 * Static utility class; instantiation always throws.
	 */
	private GCMRegistrar() {
		throw new UnsupportedOperationException();
	}
}
