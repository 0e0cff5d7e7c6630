/*
 * Stand-in for the Facebook SDK (no registry serves it under the names the app calls): LoginManager. Signing in completes locally, on the main
 * thread, with the identity set in com.facebook.v, or reports a cancel when none is set.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.j;
import com.facebook.o;

import java.util.List;

public final class q {
	private static final q instance = new q();
	private o callback;

	/** getInstance. */
	public static q a() {
		return instance;
	}

	/** registerCallback. */
	public void a(j callbackManager, o callback) {
		this.callback = callback;
	}

	/** logInWithReadPermissions. */
	public void a(Activity activity, List<String> permissions) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AccessToken token = AccessToken.signIn();
				if (callback == null) {
					return;
				}
				if (token == null) {
					callback.a();
				} else {
					callback.a((Object) new w(token));
				}
			}
		});
	}

	/** logOut. */
	public void b() {
		AccessToken.setCurrent(null);
	}
}
