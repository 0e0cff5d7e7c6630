/*
 * Opens the track listing for a tapped search result. It builds the URL from the album or artist
 * content template, depending on which result type the list currently shows.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.zalmevex.musicbox.model.HeaderMap;

final class SearchItemClickListener implements
        AdapterView.OnItemClickListener {


	final Search search;

	SearchItemClickListener(Search search) {

		this.search = search;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
	                        long id) {


		// The list's tag tells which result type is shown: 1 albums, 2 artists
		HeaderMap selectedItem = (HeaderMap) view.getTag();
		// The list's tag must already hold an Integer for this unboxing; any value other than 1 or
		// 2 ignores the tap.
		int urlKey = (Integer) search.listView.getTag();
		switch (urlKey) {
			case 1:
				// (ID) in the template is replaced by the item's id, so a template ending /(ID)
				// with id 42 ends /42.
				String albumUrl = search.musicBox.getSetting("album_content").replace(
				        "(ID)", selectedItem.getString("id"));
				search.musicBox.showTracks(albumUrl, 1, "album");
				break;
			case 2:
				String artistUrl = search.musicBox.getSetting("artist_content").replace(
				        "(ID)", selectedItem.getString("id"));
				search.musicBox.showTracks(artistUrl, 1, "artist");
				break;
			default:
				break;
		}
	}
}
