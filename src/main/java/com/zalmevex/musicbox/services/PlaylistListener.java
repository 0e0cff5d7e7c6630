/*
 * Receives track and queue events from the track service, which holds listeners only through weak
 * references.
 */
package com.zalmevex.musicbox.services;

import com.zalmevex.musicbox.model.HeaderMap;

import java.util.Vector;

public interface PlaylistListener
{
	void onPlaylistEnded();

	void onQueueUpdated(Vector tracks);

	void onRenderingStarted();

	void onTrackChanged(HeaderMap track);

	void onTrackEnded(HeaderMap track);
}
