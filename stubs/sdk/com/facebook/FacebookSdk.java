/*
 * Stand-in for the Facebook SDK: FacebookSdk.
 * The identity that sign-in completes with is set here by the start or a test; with none set, a
 * sign-in reports a cancel. No network.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	static String id, name, email;
	static Context context;

	public static void sdkInitialize(Context applicationContext) {
		context = applicationContext;
	}

	/** The account the user signs in with; null for none. A session signed in before ends. */
	public static void signInAs(String userId, String userName, String userEmail) {
		AccessToken.setCurrent(null);
		id = userId;
		name = userName;
		email = userEmail;
	}
}
