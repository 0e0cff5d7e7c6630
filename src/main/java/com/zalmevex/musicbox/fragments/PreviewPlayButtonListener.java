/*
 * Play button for the preview player, acting on the player's state. Playing pauses and Paused
 * resumes, each with a matching icon; Stopped starts a fresh preview.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

import com.zalmevex.musicbox.R;

final class PreviewPlayButtonListener implements View.OnClickListener {
	final PreviewPlayerFullScreen screen;

	PreviewPlayButtonListener(PreviewPlayerFullScreen previewPlayerFullScreen) {
		this.screen = previewPlayerFullScreen;
	}

	@Override
	public final void onClick(final View view) {

		switch (this.screen.player.getState()) {
			case Playing:
				screen.pause();
				screen.playButton.setImageResource(R.drawable.player_play_button);
				break;
			case Paused:
				screen.play();
				screen.playButton.setImageResource(R.drawable.pause_icon);
				break;
			case Stopped:
				// Spaces are stripped from the prelisten value, so "a b.mp3" becomes "ab.mp3"
				// before playPreview receives it.
				String previewUrl = screen.params.getString("prelisten").replace(" ", "");
				screen.playPreview(previewUrl);
				break;
			default:
				break;
		}

	}
}
