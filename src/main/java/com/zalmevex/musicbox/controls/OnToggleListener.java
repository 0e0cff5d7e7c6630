package com.zalmevex.musicbox.controls;

/**
 * Interface to receive notification of state change events from an
 * AirtelToggleButton.
 */
public interface OnToggleListener {

	/**
	 * Called when the state of a toggle button changes.
	 * 
	 * @param toggleButton
	 *            the toggle button
	 * @param isOn
	 *            True for on, False for off
	 */
	void onToggled(AirtelToggleButton toggleButton, boolean isOn);
}
