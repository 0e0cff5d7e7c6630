/*
 * Stand-in for the Facebook SDK: AccessToken, the signed-in user's token.
 */
package com.facebook;

/**
 * Unlike the real token, holds no token string or expiry.
 */
public final class AccessToken {
	static AccessToken current;
	final String userId, name, email;

	AccessToken(String userId, String name, String email) {
		this.userId = userId;
		this.name = name;
		this.email = email;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrent(AccessToken token) {
		current = token;
	}

	public static AccessToken signIn() {
		current = FacebookSdk.id == null ? null : new AccessToken(FacebookSdk.id, FacebookSdk.name, FacebookSdk.email);
		return current;
	}
}
