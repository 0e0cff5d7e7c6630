/*
 * Stand-in for Google Analytics v3 (no registry serves it): Tracker. Each hit goes to the log (tag "GAv3") with the
 * fields set on the tracker, and is kept in hits.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
	public static final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker(String trackingId) {
		fields.put("&tid", trackingId);
	}

	public void set(String key, String value) {
		if (value == null) {
			fields.remove(key);
		} else {
			fields.put(key, value);
		}
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		hits.add(hit);
		Log.i("GAv3", hit.toString());
	}
}
