/*
 * Share button handler for a track row on the older tracks fragment. It logs an analytics event
 * with the track's id and name, then looks up the title view through the fragment's current view
 * and branches on listingType.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;
import android.widget.TextView;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.model.HeaderMap;

final class OldTrackShareListener implements View.OnClickListener {

	private final HeaderMap track;

	OldTrackShareListener(TracksFragment_OLD fragment, HeaderMap track) {
		this.fragment = fragment;
		this.track = track;
	}
	/**
	 * Declared after the constructor but still assigned there; field order does not affect that in
	 * Java.
	 */
	final TracksFragment_OLD fragment;

	@Override
	public final void onClick(final View view) {

		fragment.musicBox
		        .trackEvent("Track Screen", "click", "track :Share:id:"
		                + track.getString("id") + "name:"
		                + track.getString("name"));
		TextView title = (TextView) fragment.getView().findViewById(R.id.temp_title);
		// Values of listingType outside 1 to 4 skip every branch.
		if (fragment.listingType == 1
		        || fragment.listingType == 3) {
			fragment.activityRef.get();
			title.getText().toString();
			title.getTag();
		} else if (fragment.listingType == 2) {
			fragment.activityRef.get();
			title.getText().toString();
			title.getTag();
		} else if (fragment.listingType == 4) {
			fragment.activityRef.get();
			title.getText().toString();
			title.getTag();
		}
	}
}
