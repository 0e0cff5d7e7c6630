/*
 * Handles taps on the search screen's tabs. When getGoOffline returns -1, it shows a toast and
 * stops there. Otherwise it stops and rewinds the list, marks the tapped tab, resets from the
 * previous tab, loads that tab's results and logs the tap.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

import com.zalmevex.musicbox.R;

final class SearchTabClickListener implements View.OnClickListener {

	final Search search;

	SearchTabClickListener(Search search) {
		this.search = search;
	}

	@Override
	public final void onClick(final View view) {
		// Read before any case calls selectTab, so the value reflects the selection as it stood
		// before this tap.
		int previousTabId = this.search.selectedTabId;

		if (search.musicBox.getGoOffline() == -1) {
			search.musicBox.showToast(R.string.yhsyamaopmio);
			return;
		}

		Search.stopFling(this.search.listView);
		this.search.listView.setSelection(0);
		switch (view.getId()) {
			case R.id.tracks:
				// resetTab is handed the tab that was selected before this click.
				this.search.selectTab(view);
				Search.resetTab(this.search, previousTabId,
				        R.id.tracks);
				this.search.loadTracks();
				this.search.musicBox.trackEvent("Search Screen", "click",
				        "Search:Tracks");
				break;
			// The video tab loads its results through loadArtists, and its analytics label is
			// Search:video.
			case R.id.video:
				this.search.selectTab(view);
				Search.resetTab(this.search, previousTabId,
				        R.id.video);
				Search.loadArtists(this.search);
				this.search.musicBox.trackEvent("Search Screen", "click", "Search:video");

				break;
			case R.id.album:
				this.search.selectTab(view);
				Search.resetTab(this.search, previousTabId,
				        R.id.album);
				Search.loadAlbums(this.search);
				this.search.musicBox.trackEvent("Search Screen", "click",
				        "Search:albums");

				break;
			// An unknown view id leaves the list stopped and rewound but loads nothing.
			default:
				break;
		}
	}
}
