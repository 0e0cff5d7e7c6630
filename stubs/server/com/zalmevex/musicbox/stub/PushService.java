/*
 * Stand-in for the push server (/appnotify/...): keeps the devices that register, their profile
 * updates, deliveries, inbox updates, targeted messages and topics. Every accepted call answers
 * {"response":{"code":"0"}}; a call without its body object answers code "1".
 */
package com.zalmevex.musicbox.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PushService {
	/** pushid to the registration's info, profile updates merged in. */
	public final Map<String, JSONObject> devices = new LinkedHashMap<>();
	/** Every accepted call, as "method name body". */
	public final List<String> calls = new ArrayList<>();

	synchronized String answer(String name, String method, String body) throws Exception {
		JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
		String key;
		switch (name) {
			case "register":
				key = "POST".equals(method) ? "registeruserinfo" : "updateuserinfo";
				break;
			case "updatedelivery":
			case "updateinbox":
			case "getinbox":
			case "targetpush":
				key = name;
				break;
			case "subscribe":
				key = "POST".equals(method) ? "subscribe" : "unsubscribe";
				break;
			default:
				return null;
		}
		JSONObject info = json.optJSONObject(key);
		if (info == null) {
			return code("1");
		}
		calls.add(method + " " + name + " " + info);
		if (key.equals("registeruserinfo")) {
			devices.put(info.optString("pushid"), info);
		} else if (key.equals("updateuserinfo") && devices.containsKey(info.optString("pushid"))) {
			JSONObject device = devices.get(info.optString("pushid"));
			for (java.util.Iterator<String> fields = info.keys(); fields.hasNext();) {
				String field = fields.next();
				device.put(field, info.get(field));
			}
		} else if (key.equals("getinbox")) {
			JSONObject reply = new JSONObject(code("0"));
			reply.put("inbox", new org.json.JSONArray());
			return reply.toString();
		}
		return code("0");
	}

	private static String code(String code) throws Exception {
		return new JSONObject().put("response", new JSONObject().put("code", code)).toString();
	}
}
