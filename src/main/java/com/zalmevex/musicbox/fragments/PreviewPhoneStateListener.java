/*
 * Pauses the preview player when telephony reports a ringing call (state 1) or an off-hook call
 * (state 2). When the phone returns to idle (state 0), playback is left alone.
 */
package com.zalmevex.musicbox.fragments;

import android.telephony.PhoneStateListener;

final class PreviewPhoneStateListener extends PhoneStateListener {

	final PreviewPlayerFullScreen screen;

	PreviewPhoneStateListener(final PreviewPlayerFullScreen previewPlayerFullScreen) {
		this.screen = previewPlayerFullScreen;
	}

	@Override
	public final void onCallStateChanged(final int state,
	                                     final String incommingNumber) {

		// Incoming call
		if (state == 1) {
			this.screen.pausePlayback();
		} else if (state == 0) { // Not in call

		} else if (state == 2) { // A call is dialing, active or on hold
			this.screen.pausePlayback();
		}
		// The superclass handler still runs for every state, including idle.
		super.onCallStateChanged(state, incommingNumber);

	}
}
