package com.zalmevex.musicbox.services;

public abstract interface TrackStateListener
{
	public abstract void onShuffleChanged(boolean flag);

	public abstract void onQueueChanged(boolean flag);

	public abstract void onRepeatChanged(boolean flag);
}
