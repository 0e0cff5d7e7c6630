/*
 * Gives the video player button the same state-driven play/pause toggle as the large button, using
 * that button's own icons. Its analytics labels are prefixed with v_player:.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

import com.zalmevex.musicbox.R;

final class FullScreenPlayerButtonListener implements View.OnClickListener {

	final PlayerFullScreen screen;

	FullScreenPlayerButtonListener(PlayerFullScreen playerFullScreen) {
		this.screen = playerFullScreen;
	}

	@Override
	public final void onClick(final View view) {

		if (screen.trackService == null) {
			return;
		}
		// Playing pauses and shows the play icon, and Paused resumes and shows the pause icon.
		// Stopped replays the current track, and other states are ignored. A null trackService
		// drops the tap before this point.
		switch (this.screen.trackService.getState()) {
			case Playing:
				screen.pause();
				screen.videoPlayButton.setImageResource(R.drawable.player_play_button);
				screen.musicBox.trackEvent("PlayerFullScreen", "click", "v_player:Playing");
				break;
			case Paused:
				screen.play();
				screen.videoPlayButton.setImageResource(R.drawable.pause_icon);
				screen.musicBox.trackEvent("PlayerFullScreen", "click", "v_player:Paused");
				break;
			case Stopped:
				screen.trackService.replayCurrentTrack();
				screen.musicBox.trackEvent("PlayerFullScreen", "click", "v_player:Stopped");
				break;
			default:
				break;
		}
	}
}
