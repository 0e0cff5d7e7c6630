/*
 * Download button handler for a track row on the older tracks fragment. It logs an analytics event
 * naming the track's id and name, then redraws the fragment's adapter.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

import com.zalmevex.musicbox.model.HeaderMap;

final class OldTrackDownloadListener implements View.OnClickListener {
	private final HeaderMap track;
	final TracksFragment_OLD fragment;

	OldTrackDownloadListener(TracksFragment_OLD fragment, HeaderMap track) {
		this.fragment = fragment;
		this.track = track;
	}

	@Override
	public final void onClick(final View view) {

		fragment.musicBox
		        .trackEvent("Track Screen", "click", "Download:id:"
		                + track.getString("id") + "name:"
		                + track.getString("name"));
		fragment.activityRef.get();
		fragment.adapter.notifyDataSetChanged();

	}
}
