/*
 * MediaPlayer that tracks its own PlayerState and reports each change to a single StateListener.
 * Each overridden control method calls the platform method first and updates the state only if
 * that call returns, so an IllegalStateException leaves the recorded state unchanged.
 */
package com.zalmevex.musicbox.controls;

import android.media.MediaPlayer;

import java.io.IOException;

public final class StatefulMediaPlayer extends MediaPlayer {
	private StateListener stateListener;
	/**
	 * A new player starts as Stopped.
	 */
	private PlayerState state = PlayerState.Stopped;

	private void setState(PlayerState state) {
		this.state = state;
		if (stateListener != null)
			stateListener.onStateChanged(state);
	}

	public final PlayerState getState() {
		return state;
	}

	public final void setStateListener(StateListener stateListener) {
		this.stateListener = stateListener;
	}

	public final boolean isPreparing() {
		return state == PlayerState.Preparing;
	}

	public final boolean isPaused() {
		return state == PlayerState.Paused;
	}

	public final boolean isStopped() {
		return state == PlayerState.Stopped;
	}

	/**
	 * Answers from the recorded state rather than by asking the platform player.
	 */
	@Override
	public final boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	@Override
	public final void pause() {
		super.pause();
		setState(PlayerState.Paused);
	}

	@Override
	public final void prepare() throws IOException {
		super.prepare();
		setState(PlayerState.Preparing);
	}

	@Override
	public final void prepareAsync() {
		super.prepareAsync();
		setState(PlayerState.Preparing);
	}

	@Override
	public final void reset() {
		super.reset();
		setState(PlayerState.Stopped);
	}

	@Override
	public final void start() {
		super.start();
		setState(PlayerState.Playing);
	}

	@Override
	public final void stop() {
		super.stop();
		// reset() already records Stopped and notifies the listener, so the listener receives
		// Stopped twice for each stop().
		reset();
		setState(PlayerState.Stopped);
	}
}
