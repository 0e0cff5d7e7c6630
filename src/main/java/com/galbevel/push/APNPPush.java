/*
 * Drives push registration for an app. pushRegister stores the app id and server domain, gets a
 * GCM registration id in the background when none is stored, and then posts it to the server
 * through ServerConnect along with device headers and any tags or custom JSON. APNPPush is the
 * listener for every ServerConnect request it starts except the notification update.
 * onRequestComplete records whether the server accepted the registration and forwards the result
 * to the caller's listener. The email, tag, JSON, domain and loader setters must run before the
 * calls they affect. updateUser and registerGCM use the context stored by pushRegister.
 */
package com.galbevel.push;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galbevel.callback.CallbackListener;
import com.galbevel.callback.RegistrationCallback;
import com.galbevel.gcm.GCMRegistrationListener;
import com.galbevel.device.DeviceInfo;
import com.galbevel.device.RequestHeaders;

import java.io.IOException;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class APNPPush implements CallbackListener {
	GoogleCloudMessaging gcm;
	/**
	 * Static, so each pushRegister overwrites it for the whole process; GCMIntentService reads it
	 * when it is constructed.
	 */
	public static String GCMSenderId = "";
	Context mContext;
	private ProgressDialog progressDialog;
	RequestHeaders item;
	protected boolean mActive = true;
	LibraryConstants lbs = null;

	/**
	 * domain starts empty, so without setDomainName the setDomain call in pushRegister falls back
	 * to its built-in default host.
	 */
	private String userEmail, domain = "", strResult = "";

	private RegistrationCallback _APNPcallback = null;
	private int requestId = -1;

	/**
	 * Returns the first account of type com.google, or null when the device has none.
	 */
	private static Account getAccount(AccountManager accountManager) {
		Account[] accounts = accountManager
				.getAccountsByType("com.google");
		Account account;
		if (accounts.length > 0) {
			account = accounts[0];
		} else {
			account = null;
		}
		return account;
	}

	String regId;
	String applicationID;
	boolean loader;
	String email_id;
	Hashtable userTags;

	private CallbackListener callback;
	JSONObject json_;
	String jsonkey;

	public void pushRegister(Context context, String appname, final String senderID, CallbackListener callback) {

		this.callback = callback;
		// The dialog is only shown when the loader flag is set, but closeProgressDialog dismisses
		// whichever instance is current.
		progressDialog = new ProgressDialog(context);
		lbs = new LibraryConstants(context);
		// setDomain writes both the static domain and the store, which the URL getters read later,
		// so setDomainName has to come before this call.
		lbs.setDomain(domain);
		lbs.addToStore("appid", appname);
		this.callback = callback;
		this.mContext = context;
		this.applicationID = appname;
		this.GCMSenderId = senderID;

		if (loader)
			progressDialog = ProgressDialog.show(mContext, "", "Please wait...");

		String gcMregister = "";

		try {
			// Headers come from DeviceInfo; the email header is added only after setEmailAddr has
			// supplied a value.
			item = getHeaders();
			if (userEmail != null) {
				item.setHeader("X-IMI-EMAIL", userEmail);
			}


			// isRegistered also stores this context inside GCMRegistrar, and setRegisteredOnServer
			// needs that context later. It is false when no id is stored, the app version changed,
			// or the stored id's seven-day lifespan has passed.
			if (!GCMRegistrar.isRegistered(mContext)) {
				// Both checks throw on an unsupported device or manifest; the catch below
				// dismisses the loader and shows the message in a Toast.
				GCMRegistrar.checkDevice(mContext);
				GCMRegistrar.checkManifest(mContext);

				IntentFilter filter = new IntentFilter();
				filter.addAction("com.imi.push.registered");
				filter.addAction(APNPPush.this.mContext.getPackageName() + ".error");
				filter.addAction(APNPPush.this.mContext.getPackageName() + ".unregistered");

				gcm = GoogleCloudMessaging.getInstance(APNPPush.this.mContext);

				// gcMregister is never reassigned, so this id is always empty and background
				// registration always starts here.
				final String registrationId = gcMregister;

				if (TextUtils.isEmpty(registrationId)) {

					registerInBackground();

				}

			} else {
				// The GCM id is stored locally but the server has not confirmed it, so only the
				// server registration is repeated.
				if (!isReqisterWithServer(mContext)) {
					ServerConnect register = new ServerConnect();
					register.setCallback(this);
					register.register(APNPPush.this.mContext, GCMSenderId, applicationID, "", item, userTags, json_, jsonkey, lbs.getRegUrl());
				}

				else
					closeProgressDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
			closeProgressDialog();
			Toast.makeText(APNPPush.this.mContext, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private RequestHeaders getHeaders() {

		return new DeviceInfo(mContext).getHeaders();
	}

	@Override
    public void onRequestComplete(int requestId, Object results) {
        if(null!=progressDialog){
	        progressDialog.dismiss();
        }
		// Every request id is cast here, so results must be a JSONObject whatever the request was.
		JSONObject response = (JSONObject) results;
		switch (requestId) {

		// request 1 is the registration call
		case 1:
			String code = null;

			try {
				code = response.getJSONObject("response").optString("code");
			} catch (JSONException e) {
				e.printStackTrace();

			}
			// A missing or unparsable code leaves it null, which also clears the flag. Only
			// "0" marks the device as registered on the server.
			if("0".equalsIgnoreCase(code)){
				GCMRegistrar.setRegisteredOnServer(true);
			}else{
				GCMRegistrar.setRegisteredOnServer(false);
			}
			break;
		}

		if (this.requestId == 1) {
			this.requestId = -1;
		}
		// Forwards the original id and results; callback is a shared field, so the listener from
		// the latest pushRegister or getUpdateInbox call receives them.
		if (callback != null)
			callback.onRequestComplete(requestId, results);
	}

	@Override
	public void onRequestCancelled(int requestId, String results) {
	}

	@Override
    public void onRequestFailed(int requestId, String error) {
		if(null!=progressDialog){
            progressDialog.dismiss();
        }
		if (this.requestId == 1) {
			this.requestId = -1;
		}
	}

	public ProgressDialog getLoader() {
		return progressDialog;
	}

	/**
	 * Reads the status flag written by setRegisteredOnServer; it is false until the flag is first
	 * written.
	 */
	public boolean isReqisterWithServer(Context context) {
		return GCMRegistrar.getRegisteredOnServer(context);
	}

	public void setEmailAddr(String userEmail) {
		this.userEmail = userEmail;
	}

	public void setCustomTag(Hashtable userTags) {
		this.userTags = userTags;
	}

	public void setCustomJSON(String key, JSONObject json) {
		this.json_ = json;
		this.jsonkey = key;
	}

	public void setLoaderState(boolean loader) {
		this.loader = loader;
	}

	public void updateNotification(Context context, String url) {
		new ServerConnect().updateNotification(context, url);
		
	}

	public void setDomainName(String domain) {
		this.domain = domain;

	}

	public void updateUser(Context context, Hashtable userProp) {
		if (loader)
			progressDialog = ProgressDialog.show(context, "", "Please wait...");

		// Reads from the APNP preferences through mContext, so pushRegister must have run first.
		String param = getFromStore("regId");

		ServerConnect register = new ServerConnect();
		// Uses mContext, not the context argument, to build the URL from the stored domain.
		lbs = new LibraryConstants(mContext);

		register.setCallback(this);
		register.userUpdate(context, applicationID, userProp, lbs.getRegUrl(),
				param);
	}

	public String getRegistrationId() {
		return GCMRegistrar.getRegistrationId(mContext);
	}

	private String getFromStore(String key) {
		String prefName = "APNP";
		SharedPreferences prefs = mContext.getSharedPreferences(prefName,
				Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}

	
	/**
	 * Returns strResult, which stays empty; the inbox data arrives through onRequestComplete and
	 * the listener passed here.
	 */
	public String getUpdateInbox(Context context, String userId,
			String noOfRecords, CallbackListener callback) {
		if (loader)
			progressDialog = ProgressDialog.show(context, "", "Please wait...");

		this.callback = callback;

		lbs = new LibraryConstants(context);
		// Loads the stored domain into the static field when it is unset, so getUpdateInbox can
		// build a full URL.
		lbs.getDomain("domain");

		ServerConnect register = new ServerConnect();
		register.setCallback(this);
		// The app id comes from the store that pushRegister wrote.
		register.getUpdateInbox(context, lbs.getFromStore("appid"), userId,
				noOfRecords, lbs.getUpdateInbox());

		return strResult;
	}

	private void registerInBackground() {
		// doInBackground makes the blocking GCM call off the main thread; onPostExecute then posts
		// to the server on the main thread.
		AsyncTask<Void, Void, String> regTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... Params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(mContext);
					}
					// On success the id is saved together with the app version and a seven-day
					// expiry. An IOException skips the save and returns the error text instead.
					regId = gcm.register(GCMSenderId);
					GCMRegistrar.setRegistrationId(mContext, regId);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();

					String err_MSG = "Error: " + msg;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String params) {
				// This runs whatever doInBackground returned, and passes the same headers, tags
				// and JSON captured by pushRegister.
				ServerConnect register = new ServerConnect();
				register.setCallback(APNPPush.this);
				register.register(APNPPush.this.mContext, GCMSenderId, applicationID, "", item, userTags,
						json_, jsonkey, lbs.getRegUrl());
			}
		};
		regTask.execute(null, null, null);
	}

	public void onRequestProgress(int percentCompleted, int requestId) {

	}

	/**
	 * Blocks until GCM answers, so it must be called off the main thread. It returns the id, or
	 * null on IOException, without storing it. It uses the stored mContext rather than the context
	 * argument.
	 */
	public String registerGCM(Context context, String appID, String senderID, final GCMRegistrationListener callback) {
		final String[] registrationId = {null};
		gcm = GoogleCloudMessaging.getInstance(mContext);
		if (TextUtils.isEmpty(registrationId[0])) {
			try {
				registrationId[0] = gcm.register(senderID);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return registrationId[0];
	}
	
	public void updateProfile(Context context, Hashtable userProp)
	{
		
		if (loader)
			progressDialog = ProgressDialog.show(context, "", "Please wait...");

		// Uses the context argument here, and reads the app id that pushRegister stored.
		lbs = new LibraryConstants(context);
		
		ServerConnect sc = new ServerConnect();
		sc.setCallback(this);
		sc.updateProfile(context, lbs.getFromStore("appid"), userProp, lbs.getRegUrl());
	}

}
