/*
 * Stand-in for Google Play services (no registry serves it): Api, the key of an API a client is built with.
 */
package com.google.android.gms.common.api;

public final class Api {
	/** Api.ApiOptions. */
	public interface ApiOptions {
	}
}
