/*
 * Builds JSON request bodies for a push-messaging server and sends each one through a new
 * ServerRequestTask started with the given domain name. Each request method follows the same
 * steps: it stores the Context, gets the device push id (as an argument or from GCMRegistrar),
 * wraps the fields in an inner object under one action key, and then passes that object,
 * mCallback, a method label and an integer flag to the task. setCallback has to run before a
 * request, because each task receives whatever mCallback holds when it is built. register saves
 * the push id in shared preferences under "regId", and startSubscription reads it back from there,
 * so a subscription sends an empty id until a registration has stored one.
 */
package com.galbevel.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.galbevel.callback.CallbackListener;
import com.galbevel.device.RequestHeaders;
import com.galbevel.request.ServerRequestTask;

import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerConnect {

	/**
	 * Null until setCallback runs; each request passes its current value to its task.
	 */
	private CallbackListener mCallback = null;
	/**
	 * Set at the start of every request method; addToStore and getFromStore need it, so they fail
	 * if called before any request.
	 */
	private Context mContext;
	String mIMEINo;
	String userEmail;
	String regId;
	String applicationID;
	protected boolean mActive = true;
	
	public ServerConnect()
	{
		
	}
	
	public void setCallback(CallbackListener callback) {
		mCallback = callback;
	}

	
	/**
	 * The caller's table loses its "pushnotify" entry. That value moves into the inner object, and
	 * the remaining entries become the "tags" object. If the key is absent, get returns null, and
	 * org.json's put with a null value leaves "pushnotify" out.
	 */
	public void updateProfile(Context context, String applicationId, Hashtable<String, String> classificationsHash,
			String domainName) {
		mContext = context;
		String regId = GCMRegistrar.getRegistrationId(mContext);
		JSONObject jObject = new JSONObject();
		JSONObject jInnerObj = new JSONObject();
		JSONObject jInnerClassification = new JSONObject();

		// This block is for putting the classification value
		try {
			jInnerObj.put("pushid", regId);
			jInnerObj.put("appid", applicationId);
			jInnerObj.put("pushnotify", classificationsHash.get("pushnotify"));
			classificationsHash.remove("pushnotify");
			// Enumerating Hash in order to set the classifications
			// corresponding value.
			Enumeration en = classificationsHash.keys();

			while (en.hasMoreElements()) {
				String theKey = (String) en.nextElement();
				String value = classificationsHash.get(theKey);
				jInnerClassification.put(theKey, value);
			}

			jInnerObj.put("tags", jInnerClassification);
			jObject.put("updateuserinfo", jInnerObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The label passed to the task here is "unregister", even though the body's key is
		// "updateuserinfo".
		String method = "unregister";
		ServerRequestTask task = new ServerRequestTask(mCallback, jObject, method, 0);
		task.execute(new String[] { domainName });
	}
	
	public void startSubscription(Context context, String applicationId, String[] topicsArray,
			String operation, String domainName) {
		mContext = context;
		JSONObject jObject = new JSONObject();
		JSONObject jInnerObj = new JSONObject();
		JSONArray channelArrays = new JSONArray();
		String temp;
		try {
			// Reads the id saved by register rather than asking GCMRegistrar, and falls back to an
			// empty string when nothing has been stored yet.
			jInnerObj.put("pushid", getFromStore("regId"));
			jInnerObj.put("appid", applicationId);
			for (int i = 0; i < topicsArray.length; i++) {
				temp = topicsArray[i];
				// Each topic is trimmed before it is added, so " news " is sent as "news". A null
				// entry would throw a NullPointerException, which the JSONException handler does
				// not catch.
				temp = temp.trim();
				channelArrays.put(temp);
			}

			jInnerObj.put("topic", channelArrays);

			// Any operation other than "subscribe" (case-insensitive) produces an "unsubscribe"
			// body, but the raw operation string is still used as the task's method label.
			if (operation.equalsIgnoreCase("subscribe")) {
				jObject.put("subscribe", jInnerObj);
			} else {
				jObject.put("unsubscribe", jInnerObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


		String method = operation;
		ServerRequestTask task = new ServerRequestTask(mCallback, jObject, method, 0);
		task.execute(new String[] { domainName });
	}

	public void userUpdate(Context context, String appId,
			Hashtable<String, String> classificationHash, String domainName, String regId) {
		mContext = context;
		JSONObject jObject = new JSONObject();
		JSONObject jInnerObj = new JSONObject();
		JSONObject jInnerClassification = new JSONObject();
		// This block is for putting the classification value
		try {
			jInnerObj.put("pushid", regId);
			jInnerObj.put("appid", appId);

			// Enumerating Hash in order to set the classifications
			// corresponding value; "pushnotify" goes to the outer object.
			Enumeration en = classificationHash.keys();

			while (en.hasMoreElements()) {
				String theKey = (String) en.nextElement();
				// Hashtable cannot hold null values, so toString is safe for every key the
				// enumeration returns.
				String value = classificationHash.get(theKey).toString();
				// Unlike updateProfile, this method leaves the caller's table unchanged and sends
				// "pushnotify" (matched ignoring case) on the inner object, next to "tags".
				if (theKey.equalsIgnoreCase("pushnotify")) {
					jInnerObj.put(theKey, value);
				} else {
					jInnerClassification.put(theKey, value);
				}
			}

			jInnerObj.put("tags", jInnerClassification);
			jObject.put("updateuserinfo", jInnerObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}


		String method = "userUpdate";
		ServerRequestTask task = new ServerRequestTask(mCallback, jObject, method, 0);
		task.execute(new String[] { domainName });
	}

	
	
	public void register(Context context, String regId, String appId, String location,
			RequestHeaders headers, Hashtable<String, String> classificationsHash, JSONObject classificationsObj, String mdjsonkey, 
			String domainName) {
		mContext = context;
		// The field is overwritten with GCMRegistrar's id, which hides the regId parameter. The
		// parameter is sent only as "projectid".
		this.regId = GCMRegistrar.getRegistrationId(mContext);
		
		// This stored value is what startSubscription later sends as "pushid".
		addToStore("regId", this.regId);
		JSONObject jInnerObj = new JSONObject();
		JSONObject jObject = new JSONObject();
		JSONObject jInnerClassification = new JSONObject();
		// This block is for putting the classification value
		try {
			jInnerObj.put("appid", appId);
			jInnerObj.put("pushid", this.regId);
			jInnerObj.put("deviceid", headers.getHeader("X-IMI-DEV-ID"));
			jInnerObj.put("projectid", regId);
			jInnerObj.put("os", "Android");
			jInnerObj.put("make", headers.getHeader("X-IMI-App-OEM"));
			jInnerObj.put("model", headers.getHeader("X-IMI-App-Model"));
			jInnerObj.put("osver", headers.getHeader("X-IMI-App-OSVersion"));
			// These header-derived tags are written first. A classificationsHash entry with the
			// same key replaces them, so a hash holding "location" overrides the location
			// argument.
			jInnerClassification.put("email", headers.getHeader("X-IMI-EMAIL"));
			jInnerClassification.put("ua", headers.getHeader("X-IMI-App-User-Agent"));
			jInnerClassification.put("carrier", headers.getHeader("X-IMI-CARRIER"));
			jInnerClassification.put("language", headers.getHeader("X-IMI-LANG"));
			jInnerClassification.put("location", location);

			// Enumerating Hash in order to set the classifications
			// corresponding value.
			if (classificationsHash != null) {
				Enumeration en = classificationsHash.keys();
				while (en.hasMoreElements()) {
					String theKey = (String) en.nextElement();
					String value = classificationsHash.get(theKey);
					jInnerClassification.put(theKey, value);
				}
			}

			jInnerObj.put("tags", jInnerClassification);
			// mdjsonkey names the extra field and is used only when classificationsObj is
			// non-null.
			if (null != classificationsObj)
				jInnerObj.put(mdjsonkey, classificationsObj);
			jObject.put("registeruserinfo", jInnerObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}


		String method = "register";
		// register is the only request that passes 1 as the last constructor argument; all the
		// others pass 0.
		ServerRequestTask task = new ServerRequestTask(mCallback, jObject, method, 1);
		task.execute(new String[] { domainName });
	}

	public void getInbox(Context context, String appId,
			String domainName) {
		mContext = context;
		String regId = GCMRegistrar.getRegistrationId(mContext);
		JSONObject jObject = new JSONObject();
		JSONObject jInnerObj = new JSONObject();
		try {
			jInnerObj.put("pushid", regId);
			jInnerObj.put("appid", appId);

			jObject.put("getinbox", jInnerObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}


		String method = "getInbox";
		ServerRequestTask task = new ServerRequestTask(mCallback, jObject, method, 0);
		task.execute(new String[] { domainName });
	}

	public void getUpdateInbox(Context context, String appId, String transId, String action, 
			String domainName) {
		mContext = context;
		String regId = GCMRegistrar.getRegistrationId(mContext);
		JSONObject jObject = new JSONObject();
		JSONObject jInnerObj = new JSONObject();
		try {
			jInnerObj.put("pushid", regId);
			jInnerObj.put("appid", appId);
			jInnerObj.put("transid", transId);
			jInnerObj.put("action", action);

			jObject.put("updateinbox", jInnerObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}


		String method = "getUpdateInbox";
		ServerRequestTask task = new ServerRequestTask(mCallback, jObject, method, 0);
		task.execute(new String[] { domainName });
	}

	public void sendChatMsg(Context context, String appId, String domainName,
			String message, String targetUserId) {

		mContext = context;
		JSONObject jObject = new JSONObject();
		JSONObject jInnerObj = new JSONObject();
		JSONObject target = new JSONObject();
		JSONArray targetUniqueids = new JSONArray();
		JSONObject targetPush = new JSONObject();
		try {

			jInnerObj.put("text", message);
			// The target id is prefixed with "email:", so a targetUserId of "x" is sent as
			// "email:x".
			target.put("uniqueid", "email:" + targetUserId);
			target.put("message", jInnerObj);
			targetUniqueids.put(target);

			targetPush.put("appid", appId);
			// The push name is always the constant "test"; only the text and target vary.
			targetPush.put("name", "test");
			targetPush.put("targetuniqueids", targetUniqueids);

			jObject.put("targetpush", targetPush);

		} catch (JSONException e) {
			e.printStackTrace();
		}


		String method = "sendChat";
		ServerRequestTask task = new ServerRequestTask(mCallback, jObject, method, 0);
		task.execute(new String[] { domainName });
	}

	public void updateNotification(Context context, String transId) {
		
		// The domain, URL and app id come from LibraryConstants instead of from arguments, so this
		// can be called with only a transaction id.
		LibraryConstants mConstants = new LibraryConstants(context);
		
		// The return value of getDomain is discarded; the URL used comes from getUpdateUrl on the
		// next step.
		mConstants.getDomain("domain");
		
		String domainName = mConstants.getUpdateUrl();
		
		String appId = mConstants.getFromStore("appid");
		
		// Delegates with the fixed tag "delivery" and status "3". These travel as the task's
		// method label and the body's "status" field.
		updateDelivery(context, domainName, transId, appId, "delivery", "3");
	}
	
	public void updateDelivery(Context context, String domainName, String transId, String appId, 
			String theTag, String theStatus) {
		mContext = context;
		JSONObject jObject = new JSONObject();
		JSONObject jInnerObj = new JSONObject();
		try {
			jInnerObj.put("appid", appId);
			jInnerObj.put("transid", transId);
			jInnerObj.put("status", theStatus);
			jObject.put("updatedelivery", jInnerObj);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		// Unlike the other requests, the method label here comes from the caller, through the
		// theTag argument.
		String method = theTag;

		ServerRequestTask task = new ServerRequestTask(mCallback, jObject, method, 0);
		task.execute(new String[] { domainName });
	}

	// Stores a key/value pair in shared preferences
	public void addToStore(String key, String value) {
		// Mode 0 is Context.MODE_PRIVATE. Both store methods use the same "APNP" file, so values
		// written here are read by getFromStore.
		SharedPreferences preferences = mContext.getSharedPreferences(
				"APNP", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning, so a getFromStore call made right
		// afterwards sees the value. Its boolean result is ignored.
		editor.commit();
	}

	// Reads a value from shared preferences, empty if absent
	public String getFromStore(String key) {
		SharedPreferences preferences = mContext.getSharedPreferences(
				"APNP", 0);
		return preferences.getString(key, "");
	}
}
