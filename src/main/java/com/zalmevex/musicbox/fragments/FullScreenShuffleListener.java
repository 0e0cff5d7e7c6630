/*
 * Flips the track service's shuffle flag each time the button is tapped, then logs the tap; while
 * trackService is null the tap is ignored.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

final class FullScreenShuffleListener implements View.OnClickListener {

	final PlayerFullScreen screen;

	FullScreenShuffleListener(PlayerFullScreen playerFullScreen) {
		this.screen = playerFullScreen;
	}

	@Override
	public final void onClick(final View view) {

		if (screen.trackService == null) {
			return;
		}
		screen.trackService.setShuffleOn(!this.screen.trackService.isShuffleOn());
		screen.musicBox.trackEvent("PlayerFullScreen", "click", "Set Shuffle");
	}
}
