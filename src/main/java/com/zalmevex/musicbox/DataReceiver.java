/*
 * Forwards the data URI of each received broadcast intent to the OAuth handling in MusicBox.
 */
package com.zalmevex.musicbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DataReceiver extends BroadcastReceiver {

	final MusicBox musicBox;
	
	DataReceiver(MusicBox musicBox){
		this.musicBox = musicBox;
	}
	
	public final void onReceive(Context context, Intent intent) {
		musicBox.handleOAuthUri(intent.getData());
	}

}
