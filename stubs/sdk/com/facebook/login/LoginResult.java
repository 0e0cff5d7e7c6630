/*
 * Stand-in for the Facebook SDK: LoginResult.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
	private final AccessToken token;

	LoginResult(AccessToken token) {
		this.token = token;
	}

	public AccessToken getAccessToken() {
		return token;
	}
}
