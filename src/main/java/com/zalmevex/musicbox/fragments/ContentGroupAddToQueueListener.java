/*
 * Handles the add-to-queue button for one track on the content group details screen. It fetches
 * the action listener from details.listener and calls its onRetry, then logs an analytics event
 * naming the track's id and name.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

import com.zalmevex.musicbox.model.HeaderMap;

final class ContentGroupAddToQueueListener implements View.OnClickListener {
	private final HeaderMap track;
	final ContentGroupDetails details;
	ContentGroupAddToQueueListener(ContentGroupDetails details, HeaderMap track) {
		this.details = details;
		this.track = track;
	}

	@Override
	public final void onClick(final View view) {


		ContentActionListener listener = (ContentActionListener) details.listener.get();
		listener.onRetry();
		details.musicBox
		        .trackEvent("Track Screen", "click", "track :Add To Queue:id:"
		                + track.getString("id") + "name:"
		                + track.getString("name"));

	}
}
