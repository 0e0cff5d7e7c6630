/*
 * Pauses playback when a call rings or is answered while playing, setting the service's
 * pausedByCall flag. On return to idle it restarts playback only if the player is paused with that
 * flag set. Preparing and Stopped clear the flag on ringing or off-hook, as does Paused on
 * ringing, so a pause already in place when the call arrives is not undone at idle.
 */
package com.zalmevex.musicbox.services;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class PhoneStateHandler extends PhoneStateListener
{
	final MediaPlayerService service;
	PhoneStateHandler(MediaPlayerService service)
	{
		super();
		this.service = service;
	}

	@Override
	public final void onCallStateChanged(int state, String incomingNumber)
	{
		if(state == TelephonyManager.CALL_STATE_RINGING)
			switch(service.getState())
			{
			default:
				break;

			case Preparing:
				service.pausedByCall = false;
				break;

			case Paused:
				service.pausedByCall = false;
				break;

			case Playing:
				// The flag is set before pausing so the idle branch can tell this pause from one
				// the user made.
				service.pausedByCall = true;
				service.pausePlayback();
				break;

			case Stopped:
				service.pausedByCall = false;
				break;
			}
		else
		if(state == TelephonyManager.CALL_STATE_IDLE)
		{
			switch(service.getState())
			{
			case Paused:
				if(service.pausedByCall)
					service.startPlayback();
				break;

			default:
				break;
			}
			// The call is over: its pause is resumed or dropped.
			service.pausedByCall = false;
		} else
		if(state == TelephonyManager.CALL_STATE_OFFHOOK)
			switch(service.getState())
			{
			case Preparing:
				service.pausedByCall = false;
				break;

			case Paused:
				// Paused by the ringing of the call now answered, playback keeps its flag and
				// resumes when the call ends.
				break;

			case Playing:
				service.pausedByCall = true;
				service.pausePlayback();
				break;

			case Stopped:
				service.pausedByCall = false;
				break;
			}
		super.onCallStateChanged(state, incomingNumber);
	}
}
