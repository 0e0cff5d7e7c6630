package com.zalmevex.musicbox.controls;

import android.widget.SeekBar;

/**
 * Responds to dragging of the toggle's handle by calculating the appropriate
 * notification to the listener where applicable.
 */
final class ToggleSeekListener implements SeekBar.OnSeekBarChangeListener {

	/**
	 * The toggle.
	 */
	final AirtelToggleButton toggleButton;

	ToggleSeekListener(AirtelToggleButton toggleButton) {
		this.toggleButton = toggleButton;
	}

	/**
	 * Intentionally empty: the state is decided only when the drag is released.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * On dragging stopped. Move the handle to either the start or end position
	 * depending on which half of the toggle the user has dragged it to and
	 * notify the listener of the resulting state if one is set.
	 */
	@Override
	public final void onStopTrackingTouch(SeekBar dragHandle) {
		// Snaps to the nearer end. With max 100, a release at 49 goes to 0 (off) and at 50 goes to
		// 100 (on). The listener is notified on every release, even if the state did not change.
		final AirtelToggleButton toggle = this.toggleButton;
		double midpoint = (double) toggle.getMax() / 2.0;
		double positionAfterRelease = toggle.getProgress();

		boolean switchedOn;
		if (positionAfterRelease < midpoint) {
			// Move the handle back to 0.
			toggle.setProgress(0);
			switchedOn = false;
		} else {
			// Move the handle along to the end.
			toggle.setProgress(toggle.getMax());
			switchedOn = true;
		}
		if (toggle.toggleListener != null) {
			toggle.toggleListener.onToggled(toggle, switchedOn);
		}
	}
}
