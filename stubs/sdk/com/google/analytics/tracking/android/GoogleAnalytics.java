/*
 * Stand-in for Google Analytics v3 (no registry serves it): GoogleAnalytics, which hands out trackers.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public final class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
