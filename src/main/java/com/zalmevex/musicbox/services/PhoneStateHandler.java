package com.zalmevex.musicbox.services;

import android.telephony.PhoneStateListener;

import com.zalmevex.musicbox.controls.PlayerState;

final class PhoneStateHandler extends PhoneStateListener
{
	private static int stateOrdinals[]; 
	final MediaPlayerService service;
	PhoneStateHandler(MediaPlayerService service1)
	{
		super();
		service = service1;
	}
	private static int[] getStateOrdinals()
	{
		int ai[] = stateOrdinals;
		if(ai == null)
		{
			ai = new int[PlayerState.values().length];
			try
			{
				ai[PlayerState.Paused.ordinal()] = 3;
			}
			catch(NoSuchFieldError nosuchfielderror) { }
			try
			{
				ai[PlayerState.Playing.ordinal()] = 2;
			}
			catch(NoSuchFieldError nosuchfielderror1) { }
			try
			{
				ai[PlayerState.Preparing.ordinal()] = 1;
			}
			catch(NoSuchFieldError nosuchfielderror2) { }
			try
			{
				ai[PlayerState.Stopped.ordinal()] = 4;
			}
			catch(NoSuchFieldError nosuchfielderror3) { }
			stateOrdinals = ai;
		}
		return ai;
	}

	@Override
	public final void onCallStateChanged(int i, String s)
	{
		if(i == 1)
			switch(getStateOrdinals()[service.getState().ordinal()])
			{
			default:
				break;

			case 1: // '\001'
				service.flag = false;
				break;

			case 3: // '\003'
				service.flag = false;
				break;

			case 2: // '\002'
				service.flag = true;
				service.pausePlayback();
				break;

			case 4: // '\004'
				service.flag = false;
				break;
			}
		else
		if(i == 0)
		{
			switch(getStateOrdinals()[service.getState().ordinal()])
			{
			case 3: // '\003'
				if(service.flag)
					service.startPlayback();
				break;

			default:
				break;
			}
			// The call is over: its pause is resumed or dropped.
			service.flag = false;
		} else
		if(i == 2)
			switch(getStateOrdinals()[service.getState().ordinal()])
			{
			case 1: // '\001'
				service.flag = false;
				break;

			case 3: // '\003'
				// Paused by the ringing of the call now answered, playback keeps its flag and
				// resumes when the call ends.
				break;

			case 2: // '\002'
				service.flag = true;
				service.pausePlayback();
				break;

			case 4: // '\004'
				service.flag = false;
				break;
			}
		super.onCallStateChanged(i, s);
	}
}
