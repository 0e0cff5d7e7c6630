package com.zalmevex.musicbox.services;

import com.zalmevex.musicbox.controls.PlayerState;

public abstract interface PlaybackCallback
{
	public abstract void onPlaybackCompleted();

	public abstract void onPlaybackStarted();

	public abstract void onPlaybackStopped();

	public abstract void onProgress(int i);

	public abstract void onSeekComplete2(int i);

	public abstract void onStateChanged(PlayerState playerstate);
}
