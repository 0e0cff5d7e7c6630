/*
 * Flips the track service's queue-on flag each time the button is tapped, then logs the tap; while
 * trackService is null the tap is ignored.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

final class FullScreenGenresListener implements View.OnClickListener {

	final PlayerFullScreen screen;

	FullScreenGenresListener(PlayerFullScreen playerFullScreen) {
		this.screen = playerFullScreen;
	}

	@Override
	public final void onClick(final View view) {

		if (screen.trackService == null) {
			return;
		}
		screen.trackService.setQueueOn(!this.screen.trackService.isQueueOn());
		screen.musicBox.trackEvent("PlayerFullScreen", "click", "Set Genres");
	}
}
