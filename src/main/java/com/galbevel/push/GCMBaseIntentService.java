/*
 * Base for push services: onHandleIntent asks GoogleCloudMessaging for the intent's message type
 * and hands the intent to one of three hooks that subclasses implement.
 */
package com.galbevel.push;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public abstract class GCMBaseIntentService extends IntentService {
	
	
	/**
	 * The name becomes the IntentService worker thread name.
	 */
	public GCMBaseIntentService(String name) {
		super(name);
	}

	
	 protected void onHandleIntent(Intent intent) {
	        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
	        final String messageType = gcm.getMessageType(intent);
	        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
	            onError(intent);
	        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
	            onDeleted(intent);
	        } else if (messageType != null){
	            onMessage(intent);
	        }
	    }

	    protected abstract void onMessage(Intent intent);
	    protected abstract void onDeleted(Intent intent);
	    protected abstract void onError(Intent intent);

}
