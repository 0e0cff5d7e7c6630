/*
 * Turns a drag on the full-screen seek bar into one seek: playback pauses when the touch starts,
 * and the service seeks to the bar's progress on release. While trackService is null, both steps
 * are skipped.
 */
package com.zalmevex.musicbox.fragments;

import android.widget.SeekBar;

final class PlayerFullScreenSeekBarListener implements
		SeekBar.OnSeekBarChangeListener {

	final PlayerFullScreen screen;

	PlayerFullScreenSeekBarListener(PlayerFullScreen screen) {
		this.screen = screen;
	}


	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		if (this.screen.trackService != null) {
			this.screen.trackService.pausePlayback();
		}
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		if (this.screen.trackService != null) {
			this.screen.trackService.seekTo(seekBar.getProgress());
		}
	}

}
