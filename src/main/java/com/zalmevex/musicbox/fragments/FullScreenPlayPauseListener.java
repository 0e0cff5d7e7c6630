/*
 * Toggles playback from the large full-screen button according to the track service's current
 * state, swapping the button icon to match the new state.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

import com.zalmevex.musicbox.R;

final class FullScreenPlayPauseListener implements View.OnClickListener {

	final PlayerFullScreen screen;

	FullScreenPlayPauseListener(PlayerFullScreen playerFullScreen) {
		this.screen = playerFullScreen;
	}

	@Override
	public final void onClick(final View view) {

	if (screen.trackService == null) {
			return;
		}
		// The logged label names the state found before the tap, so pausing logs "Playing".
		// Stopped replays the current track without changing the icon, and any other state is
		// ignored.
		switch (this.screen.trackService.getState()) {
			case Playing:
				screen. pause();
				screen.maxPlayButton.setImageResource(R.drawable.max_play);
				screen.musicBox.trackEvent("PlayerFullScreen", "click", "Playing");
				break;
			case Paused:
				screen.play();
				screen.maxPlayButton.setImageResource(R.drawable.max_pause);
				screen.musicBox.trackEvent("PlayerFullScreen", "click", "Paused");
				break;
			case Stopped:
				screen.trackService.replayCurrentTrack();
				screen.musicBox.trackEvent("PlayerFullScreen", "click", "Stopped");
				break;
			default:
				break;
		}
	}
}
