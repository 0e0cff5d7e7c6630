/*
 * Forwards a tap on the previous button to the full-screen player's playPrevious, then logs an
 * analytics event for it.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

final class FullScreenPreviousListener implements View.OnClickListener {

	final PlayerFullScreen screen;

	FullScreenPreviousListener(PlayerFullScreen playerFullScreen) {
		this.screen = playerFullScreen;
	}

	@Override
	public final void onClick(final View view) {

		screen.playPrevious();
		screen.musicBox.trackEvent("PlayerFullScreen", "click", "Play Previous Track");
	}
}
