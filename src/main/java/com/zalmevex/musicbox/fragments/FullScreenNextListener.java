/*
 * Forwards a tap on the next button to the full-screen player's playNext, then logs an analytics
 * event for it.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

final class FullScreenNextListener implements View.OnClickListener {

	final PlayerFullScreen screen;

	FullScreenNextListener(PlayerFullScreen playerFullScreen) {
		this.screen = playerFullScreen;
	}

	@Override
	public final void onClick(final View view) {

		screen.playNext();
		screen.musicBox.trackEvent("PlayerFullScreen", "click", "Play Next Track");
	}
}
