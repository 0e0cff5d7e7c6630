/*
 * Share button handler for one track. It logs an analytics event with the track's id and name. It
 * then reads the screen's title view and passes the title's text and tag to the action listener's
 * logEvent, with a type chosen by listingType.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;
import android.widget.TextView;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.model.HeaderMap;

final class ContentGroupShareListener implements View.OnClickListener {

	private final HeaderMap track;
	final ContentGroupDetails details;

	ContentGroupShareListener(ContentGroupDetails details, HeaderMap track) {
		this.details = details;
		this.track = track;
	}

	@Override
	public final void onClick(final View view) {

		details.musicBox
		        .trackEvent("Track Screen", "click", "track :Share:id:"
		                + track.getString("id") + "name:"
		                + track.getString("name"));
		TextView title = (TextView) details.rootView.findViewById(R.id.temp_title);
		// listingType 1 or 3 sends "album" with 0, 2 sends "playlist" with 0, and 4 sends
		// "playlist" with 1; any other value logs nothing past the analytics event.
		if (details.listingType == 1
		        || details.listingType == 3) {
			ContentActionListener listener = (ContentActionListener) details.listener.get();
			listener.logEvent(  title.getText()
					.toString(),  (String) title.getTag(),"album",0);

		} else if (details.listingType == 2) {
			ContentActionListener listener = (ContentActionListener) details.listener.get();
			listener.logEvent(  title.getText()
					.toString(), (String) title.getTag(), "playlist",0);
		} else if (details.listingType == 4) {
			ContentActionListener listener = (ContentActionListener) details.listener.get();
			listener.logEvent( title.getText()
					.toString(),  (String) title.getTag(), "playlist",1);
		}
	}
}
