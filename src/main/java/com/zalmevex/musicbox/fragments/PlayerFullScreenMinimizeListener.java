/*
 * Goes from the full-screen player back to the regular player view on click and logs the event;
 * clicks do nothing while the screen has no trackService.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

final class PlayerFullScreenMinimizeListener implements
		View.OnClickListener {

	final PlayerFullScreen screen;

	PlayerFullScreenMinimizeListener(PlayerFullScreen screen) {
		this.screen = screen;
	}


	@Override
	public final void onClick(View view) {
		if(this.screen.trackService != null){
			this.screen.musicBox.showPlayer();
			this.screen.musicBox.trackEvent("PlayerFullScreen" , "click", "Minimize Player");
		}
	}


}
