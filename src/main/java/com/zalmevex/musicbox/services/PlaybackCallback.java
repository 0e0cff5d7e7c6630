/*
 * Receives playback events from the player service; PositionPoller delivers onProgress with the
 * position about once a second.
 */
package com.zalmevex.musicbox.services;

import com.zalmevex.musicbox.controls.PlayerState;

public interface PlaybackCallback
{
	void onPlaybackCompleted();

	void onPlaybackStarted();

	void onPlaybackStopped();

	void onProgress(int position);

	void onBufferingUpdate(int percent);

	void onStateChanged(PlayerState state);
}
