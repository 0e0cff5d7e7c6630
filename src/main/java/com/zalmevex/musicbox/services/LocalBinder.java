/*
 * Returned from the track service's onBind, so clients bound in the same process can call that
 * service instance's methods directly.
 */
package com.zalmevex.musicbox.services;

import android.os.Binder;

public final class LocalBinder extends Binder
{
	final MediaPlayerTrackService service;
	public LocalBinder(MediaPlayerTrackService mediaplayertrackservice)
	{
		super();
		service = mediaplayertrackservice;
	}

	public final MediaPlayerTrackService getService()
	{
		return service;
	}

}
