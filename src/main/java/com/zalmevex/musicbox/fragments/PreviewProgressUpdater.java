/*
 * Repeating task that pushes the preview player's current position to the screen once a second
 * while it plays.
 */
package com.zalmevex.musicbox.fragments;

final class PreviewProgressUpdater implements Runnable {

	final PreviewPlayerFullScreen screen;

	PreviewProgressUpdater(PreviewPlayerFullScreen previewPlayerFullScreen) {
		this.screen = previewPlayerFullScreen;
	}

	@Override
	public final void run() {

		if (this.screen.player != null && this.screen.player.isPlaying()) {
			int currentPosition = this.screen.player.getCurrentPosition();
			int duration = this.screen.player.getDuration();
			this.screen.updateProgress(currentPosition);
		}
		// Reposts itself on every run, playing or not, so it keeps firing each second until it is
		// removed from the handler.
		this.screen.handler.postDelayed(this, 1000L);

	}
}
