/*
 * Handles Facebook login, logout and profile fetch for an activity that must implement
 * LoginListener. attach must run first: it creates the CallbackManager, registers a
 * FacebookLoginCallback with the shared LoginManager and keeps the activity weakly. The host
 * activity must forward its results through onActivityResult so the callback can store the token
 * and report the provider. fetchProfile then sends a Graph "me" request whose answer goes to
 * FacebookProfileCallback.
 */
package com.zalmevex.musicbox.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.zalmevex.musicbox.listener.LoginListener;
import com.zalmevex.musicbox.model.PreferenceStore;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public final class FacebookHelper {
	private WeakReference activityRef;
	LoginListener listener = null;
	int loginSource = -1;
	public boolean loginInProgress = false;
	private CallbackManager callbackManager = null;
	/**
	 * Set by login from the SDK's current token or by FacebookLoginCallback.onSuccess, and read by
	 * fetchProfile.
	 */
	AccessToken accessToken = null;

	final Activity getActivity()
	{
		return this.activityRef == null ? null : (Activity)this.activityRef.get();
	}

	public final void login() {
		this.accessToken = AccessToken.getCurrentAccessToken();
		// Without a current token the SDK opens its login flow and answers through the callback
		// registered in attach; with one, the listener is told at once.
		if (this.accessToken == null)
			LoginManager.getInstance().logInWithReadPermissions((Activity)this.activityRef.get(), Arrays.asList(new String[] { "public_profile", "email", "user_birthday" }));
		else
			this.listener.onProviderSelected(this.loginSource);
	}

	public final void onActivityResult(final int requestCode, final int resultCode,
									   final Intent data) {
		this.callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public final void attach(final Activity activity) {
		this.callbackManager = CallbackManager.Factory.create();
		loginSource = 1;
		this.listener = (LoginListener) activity;
		this.activityRef = new WeakReference<Activity>(activity);
		LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookLoginCallback(this));
	}

	public final void logout()
	{
		LoginManager.getInstance().logOut();
		// Empties the flag that FacebookProfileCallback sets to "true".
		PreferenceStore.getInstance(getActivity()).putString("facebook", "");
		CookieSyncManager.createInstance(getActivity());
		android.webkit.CookieManager.getInstance().removeAllCookie();
		this.listener.onDone(loginSource);
	}

	public final void fetchProfile()
	{
		GraphRequest request = GraphRequest.newMeRequest(this.accessToken, new FacebookProfileCallback(this));
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id, name, email, gender, birthday, picture"); // Parámetros que pedimos a facebook
		request.setParameters(parameters);
		request.executeAsync();
	}
}
