/*
 * Flips the player service's shuffle setting on each click by writing the negation of isShuffleOn;
 * clicks are ignored while playerService is null.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

final class PlayerToggleClickListener implements View.OnClickListener {

	final PlayerFragment fragment;

	PlayerToggleClickListener(PlayerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		if (this.fragment.playerService != null) {
			this.fragment.playerService.setShuffleOn(!this.fragment.playerService.isShuffleOn());
		}
	}


}
