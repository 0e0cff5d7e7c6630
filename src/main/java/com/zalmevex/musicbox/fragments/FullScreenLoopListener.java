/*
 * Flips the track service's repeat flag each time the button is tapped, then logs the tap; while
 * trackService is null the tap is ignored.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

final class FullScreenLoopListener implements View.OnClickListener {

	final PlayerFullScreen screen;

	FullScreenLoopListener(PlayerFullScreen playerFullScreen) {
		this.screen = playerFullScreen;
	}

	@Override
	public final void onClick(final View view) {

		if (screen.trackService == null) {
			return;
		}

		screen.trackService.setRepeatOn(!this.screen.trackService.isRepeatOn());
		screen.musicBox.trackEvent("PlayerFullScreen", "click", "Set Loop");
	}
}
