/*
 * Stand-in for the Facebook SDK: GraphRequest, only the "me" request: it answers with the
 * token's own id, name and e-mail, on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class GraphRequest {
	private final AccessToken token;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
		this.token = token;
		this.callback = callback;
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object);
	}

	public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
		return new GraphRequest(token, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * Posts a local answer to the main looper instead of calling the Graph API; a null token gives
	 * an empty object.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject me = new JSONObject();
				try {
					if (token != null) {
						String fields = parameters.getString("fields", "id");
						me.put("id", token.userId);
						if (fields.contains("name")) {
							me.put("name", token.name);
						}
						if (fields.contains("email")) {
							me.put("email", token.email);
						}
					}
				} catch (Exception e) {
				}
				callback.onCompleted(me);
			}
		});
	}
}
