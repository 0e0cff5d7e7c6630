/*
 * Stops the owning adapter's playback when a call goes off-hook or starts ringing. An idle state
 * does nothing, and every state change is still passed on to the base PhoneStateListener.
 */
package com.zalmevex.musicbox.adapter;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class PreviewCallStateListener extends PhoneStateListener
{
	final TrackPreviewAdapter owner;
	
	PreviewCallStateListener(TrackPreviewAdapter owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onCallStateChanged(int state, String incomingNumber)
	{
		if(state == TelephonyManager.CALL_STATE_OFFHOOK)
		{
			owner.stopPlayback();
		}
		else if(state == TelephonyManager.CALL_STATE_IDLE)
		{
		}
		else if(state == TelephonyManager.CALL_STATE_RINGING)
		{
			owner.stopPlayback();
		}
		super.onCallStateChanged(state, incomingNumber);
	}
}
