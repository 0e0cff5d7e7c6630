/*
 * Binder carrying the player service in a package-visible field for same-package callers.
 */
package com.zalmevex.musicbox.services;

import android.os.Binder;

public final class ServiceBinder extends Binder
{
	final MediaPlayerService service;
	public ServiceBinder(MediaPlayerService mediaplayerservice)
	{
		super();
		service = mediaplayerservice;
	}
}
