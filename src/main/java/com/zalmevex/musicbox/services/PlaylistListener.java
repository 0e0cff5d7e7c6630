package com.zalmevex.musicbox.services;

import com.zalmevex.musicbox.model.HeaderMap;

import java.util.Vector;

public abstract interface PlaylistListener
{
	public abstract void onPlaylistEnded();

	public abstract void onQueueUpdated(Vector vector);

	public abstract void onRenderingStarted();

	public abstract void onTrackChanged(HeaderMap headermap);

	public abstract void onTrackEnded(HeaderMap headermap);
}
