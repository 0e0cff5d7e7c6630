/*
 * Called by the track service whenever shuffle, queue or repeat is switched.
 */
package com.zalmevex.musicbox.services;

public interface TrackStateListener
{
	void onShuffleChanged(boolean on);

	void onQueueChanged(boolean on);

	void onRepeatChanged(boolean on);
}
