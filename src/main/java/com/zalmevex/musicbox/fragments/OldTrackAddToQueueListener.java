/*
 * Add-to-queue handler for a track row on the older tracks fragment. It redraws the fragment's
 * adapter and then logs an analytics event built from the track's id and name.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

import com.zalmevex.musicbox.model.HeaderMap;

final class OldTrackAddToQueueListener implements View.OnClickListener {
	private final HeaderMap track;
	final TracksFragment_OLD fragment;

	OldTrackAddToQueueListener(TracksFragment_OLD fragment, HeaderMap track) {

		this.fragment = fragment;
		this.track = track;
	}

	@Override
	public final void onClick(final View view) {


		fragment.activityRef.get();
		fragment.adapter.notifyDataSetChanged();
		fragment.musicBox
		        .trackEvent("Track Screen", "click", "track :Add To Queue:id:"
		                + track.getString("id") + "name:"
		                + track.getString("name"));

	}
}
