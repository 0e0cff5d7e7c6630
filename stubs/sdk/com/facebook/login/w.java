/*
 * Stand-in for the Facebook SDK (no registry serves it under the names the app calls): LoginResult.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public final class w {
	private final AccessToken token;

	w(AccessToken token) {
		this.token = token;
	}

	/** getAccessToken. */
	public AccessToken a() {
		return token;
	}
}
