/*
 * Lets the user scrub the preview. Touching the seek bar pauses the player and releasing it seeks
 * to the bar's progress. Changes during the drag are ignored.
 */
package com.zalmevex.musicbox.fragments;

import android.widget.SeekBar;

final class PreviewSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final PreviewPlayerFullScreen screen;

	PreviewSeekBarListener(PreviewPlayerFullScreen previewPlayerFullScreen) {
		this.screen = previewPlayerFullScreen;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
	                                    boolean fromUser) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		screen.player.pause();
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {

		// Only seeks; playback paused at touch start is not resumed here.
		screen.player.seekTo(seekBar.getProgress());
	}
}
