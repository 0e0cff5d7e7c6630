package com.zalmevex.musicbox.fragments;

import android.view.MotionEvent;
import android.view.View;

/**
 * Detects taps on the right-hand icon of the mobile number field.
 */
final class CommonDialogTouchListener implements View.OnTouchListener {

	final CommonDialog dialog;

	CommonDialogTouchListener(CommonDialog dialog) {

		this.dialog = dialog;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Index 2 of getCompoundDrawables is the right drawable. It must be set, or this call
		// fails.
		final int DRAWABLE_RIGHT = 2;

		// A tap on the right-hand drawable of the input opens the number picker
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// For a field 500 wide with a 48-wide icon, a release at x 452 or beyond, from the
			// field's own left edge, counts.
			if (event.getX() >= (this.dialog.mobileInput
			        .getWidth() - this.dialog.mobileInput.getCompoundDrawables()[DRAWABLE_RIGHT]
			        .getBounds().width())) {

				CommonDialog.pickContact(this.dialog);
			}
		}

		// Returning false lets the field still handle the touch normally.
		return false;
	}
}
