/*
 * Shows a short toast for the outcome of a broadcast, built from a base delivery message plus a
 * delivered or not-delivered suffix chosen by the broadcast's result code.
 */
package com.zalmevex.musicbox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

final class DeliveryReceiver extends BroadcastReceiver {

	final MusicBox musicBox;
	
	DeliveryReceiver(MusicBox musicBox){
		this.musicBox = musicBox;
	}
	
	public final void onReceive(Context context, Intent intent) {
		 String strMsg = musicBox.getString(R.string.deliverinfo);
		 // Any result code other than RESULT_OK or RESULT_CANCELED leaves the base message with no
		 // suffix.
		 switch (getResultCode())
         {
                 case Activity.RESULT_OK:
                         strMsg += " " + musicBox.getString(R.string.delivered);
                         break;
                 case Activity.RESULT_CANCELED:
                         strMsg += " " + musicBox.getString(R.string.notdelivered);
                         break;                        
         }
		 Toast.makeText(musicBox.getBaseContext(),strMsg, Toast.LENGTH_SHORT).show();
	}

}
