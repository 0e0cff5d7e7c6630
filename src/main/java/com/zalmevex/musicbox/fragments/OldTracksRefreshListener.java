/*
 * Forwards a swipe-to-refresh gesture on the older tracks fragment to the static refreshTracks
 * helper, passing the fragment this listener was built with.
 */
package com.zalmevex.musicbox.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

final class OldTracksRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

	final TracksFragment_OLD fragment;

	OldTracksRefreshListener(TracksFragment_OLD tracksFragment) {

		this.fragment = tracksFragment;
	}

	@Override
	public final void onRefresh() {

		TracksFragment_OLD.refreshTracks(this.fragment);
	}
}
