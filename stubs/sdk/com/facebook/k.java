/*
 * Stand-in for the Facebook SDK (no registry serves it under the names the app calls): CallbackManager.Factory.
 */
package com.facebook;

public final class k {
	/** create. */
	public static j a() {
		return new j();
	}
}
