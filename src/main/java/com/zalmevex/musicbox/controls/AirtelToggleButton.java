package com.zalmevex.musicbox.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * An on/off switch drawn as a seek bar: 0 is off, the maximum is on. Releasing the handle snaps it
 * to the nearer end and tells the OnToggleListener.
 */
public class AirtelToggleButton extends SeekBar {
	OnToggleListener toggleListener;

	public AirtelToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMax(100);
		setOnSeekBarChangeListener(new ToggleSeekListener(this));
	}

	public void setOnToggleListener(OnToggleListener listener) {
		this.toggleListener = listener;
	}
}
