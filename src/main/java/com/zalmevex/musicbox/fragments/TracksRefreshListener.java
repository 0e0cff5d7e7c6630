/*
 * Turns a swipe-to-refresh gesture into a call to the tracks fragment's loadTracks with true.
 */
package com.zalmevex.musicbox.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

final class TracksRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

	final TracksFragment fragment;

	TracksRefreshListener(TracksFragment tracksFragment) {

		this.fragment = tracksFragment;
	}

	@Override
	public final void onRefresh() {

		this.fragment.loadTracks(true);
	}
}
