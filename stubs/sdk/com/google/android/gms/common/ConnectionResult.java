/*
 * Stand-in for Google Play services (no registry serves it): ConnectionResult, why a connection failed.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;
	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** No resolution is offered: the stand-in has no sign-in screen. */
	public PendingIntent getResolution() {
		return null;
	}
}
