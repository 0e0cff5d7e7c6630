/*
 * Stand-in for the Facebook SDK: LoginManager. Signing in completes locally, on the main
 * thread, with the identity set in FacebookSdk, or reports a cancel when none is set.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public final class LoginManager {
	private static final LoginManager instance = new LoginManager();
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AccessToken token = AccessToken.signIn();
				if (callback == null) {
					return;
				}
				if (token == null) {
					callback.onCancel();
				} else {
					callback.onSuccess(new LoginResult(token));
				}
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrent(null);
	}
}
