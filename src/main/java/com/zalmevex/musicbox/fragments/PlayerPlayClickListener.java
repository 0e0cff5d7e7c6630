/*
 * Runs the fragment's playPrevious on every click and holds no state of its own.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

final class PlayerPlayClickListener implements View.OnClickListener {

	final PlayerFragment fragment;

	PlayerPlayClickListener(PlayerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		this.fragment.playPrevious();
	}


}
