/*
 * Stand-in for Google Play services (no registry serves it): GoogleApiClient. connect() signs in locally, on the main
 * thread, with the account set by Plus.signInAs (from the start or a test): onConnected, or
 * onConnectionFailed with SIGN_IN_REQUIRED when none is set. No network.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.Plus;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
	private final List<ConnectionCallbacks> callbacks;
	private final List<OnConnectionFailedListener> failures;
	private boolean connected, connecting;

	private GoogleApiClient(Builder builder) {
		callbacks = builder.callbacks;
		failures = builder.failures;
	}

	/**
	 * Resolves on the main looper against Plus.signedIn(), with no network, where the real client
	 * connects to Play services.
	 */
	public void connect() {
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connecting = false;
				connected = Plus.signedIn() != null;
				if (connected) {
					for (ConnectionCallbacks callback : callbacks) {
						callback.onConnected(null);
					}
				} else {
					for (OnConnectionFailedListener listener : failures) {
						listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
					}
				}
			}
		});
	}

	/**
	 * Only clears the flag; a connect still pending here still fires its callbacks afterwards.
	 */
	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		final List<OnConnectionFailedListener> failures = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failures.add(listener);
			return this;
		}

		public Builder addApi(Api api, Api.ApiOptions options) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
