/*
 * Handles incoming push messages in a background service. It picks the message text, tid and
 * extras, reports delivery to the server, and then rebroadcasts the message within the app's own
 * package.
 */
package com.galbevel.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Holds the tid of the message being handled so that sendBroadcast can attach it.
	 */
	String transID = null;

	public GCMIntentService() {
		// Uses the static sender id as the thread name, so its value depends on whether
		// pushRegister already ran in this process.
		super(APNPPush.GCMSenderId);

	}

	@Override
	protected void onMessage(Intent intent) {
		String msg = "";
		String msgUrl = "";
		String msgBody = "";
		String soundFile = "";

		try {

			String message = intent.getStringExtra("message1");
			String tmpMsg = null;

			// A null or empty message1 falls back to the alert extra.
			if (message == null || message.equalsIgnoreCase("")
					|| message.length() == 0) {
				tmpMsg = intent.getStringExtra("alert");
			}

			else
				tmpMsg = message;

			// For example, "Hello%20World+1" decodes to "Hello World 1". When neither extra is
			// present the null value throws, the catch below handles it, and nothing is broadcast.
			msg = URLDecoder.decode(tmpMsg, "UTF-8");

			transID = intent.getStringExtra("tid");
			String extras = intent.getStringExtra("extras");
			if (extras != null) {
				// Malformed extras JSON throws here, which skips both the delivery report and the
				// broadcast.
				JSONObject jsonExtras = new JSONObject(extras);
				// The tid inside the extras is used only when the intent itself carries none.
				if (transID == null || transID.equalsIgnoreCase("")
						|| transID.length() == 0)
					transID = jsonExtras.optString("tid");
				// optString gives an empty string for missing keys, so sendBroadcast leaves those
				// extras out.
				msgBody = jsonExtras.optString("html");
				msgUrl = jsonExtras.optString("url");
				soundFile = jsonExtras.optString("sound");
			}

			if (transID != null && transID.trim().length() > 0) {
				final LibraryConstants constants = new LibraryConstants(this);
				constants.getDomain("domain");
				constants.addToStore("transid", transID);
				// The report carries this message's id, even once a later message has replaced
				// the field.
				final String deliveredId = transID;

				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						ServerConnect serverConnect = new ServerConnect();
						serverConnect.updateDelivery(GCMIntentService.this,
								constants.getUpdateUrl(), deliveredId,
								constants.getFromStore("appid"), "delivery",
								"2");
					}
				};

				// Posted to the main looper, so the report runs after onMessage returns.
				new Handler(Looper.getMainLooper()).post(runnable);

			}

			sendBroadcast(this, msg, msgUrl, msgBody, soundFile);
		} 

		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendBroadcast(Context context, String msg, String msgUrl,
			String msgBody, String soundFile) {
		Intent resultIntent = new Intent();
		// The action is the package name plus .message, and setPackage keeps the broadcast inside
		// this app.
		resultIntent.setAction(context.getPackageName() + ".message");
		resultIntent.setPackage(context.getPackageName());
		resultIntent.putExtra("pushmsg", msg);
		if (soundFile != null && soundFile.length() > 0) {
			resultIntent.putExtra("soundType", soundFile);
		}
		if (transID != null && transID.length() > 0)
			resultIntent.putExtra("transId", transID);
		if (msgUrl != null && msgUrl.length() > 0)
			resultIntent.putExtra("msgUrl", msgUrl);
		if (msgBody != null && msgBody.length() > 0)
			resultIntent.putExtra("msgBody", msgBody);

		this.sendBroadcast(resultIntent);
	}

	@Override
	protected void onError(Intent intent) {
		Intent i = new Intent();
		i.setAction(getPackageName() + ".error");
		i.setPackage(getPackageName());
		// Forwards the message1 extra under pusherror with action package plus .error.
		i.putExtra("pusherror", intent.getStringExtra("message1"));
		this.sendBroadcast(i);

	}

	@Override
	protected void onDeleted(Intent intent) {

	}
}
