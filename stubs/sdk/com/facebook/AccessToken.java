/*
 * Stand-in for the Facebook SDK (no registry serves it under the names the app calls): AccessToken, the signed-in user's token.
 */
package com.facebook;

public final class AccessToken {
	static AccessToken current;
	final String userId, name, email;

	AccessToken(String userId, String name, String email) {
		this.userId = userId;
		this.name = name;
		this.email = email;
	}

	/** getCurrentAccessToken. */
	public static AccessToken a() {
		return current;
	}

	public static void setCurrent(AccessToken token) {
		current = token;
	}

	public static AccessToken signIn() {
		current = v.id == null ? null : new AccessToken(v.id, v.name, v.email);
		return current;
	}
}
