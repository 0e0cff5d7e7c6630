/*
 * Stand-in for the Facebook SDK (no registry serves it under the names the app calls): GraphRequest.GraphJSONObjectCallback.
 */
package com.facebook;

import org.json.JSONObject;

public interface ag {
	/** onCompleted. */
	void a(JSONObject object);
}
