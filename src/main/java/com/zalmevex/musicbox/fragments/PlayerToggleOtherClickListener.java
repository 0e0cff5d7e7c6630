package com.zalmevex.musicbox.fragments;

import android.view.View;

final class PlayerToggleOtherClickListener implements View.OnClickListener {

	final PlayerFragment fragment;

	PlayerToggleOtherClickListener(PlayerFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public final void onClick(View view) {
		// Flips the genre queue (infinite loop) on the service; the click is ignored while
		// playerService is null.
		if (this.fragment.playerService != null) {
			this.fragment.playerService.setQueueOn(!this.fragment.playerService.isQueueOn());
		}
	}

}
