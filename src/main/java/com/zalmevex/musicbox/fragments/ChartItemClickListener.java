/*
 * Handles taps on chart rows. The tapped row's view tag supplies a HeaderMap with id and name, and
 * the list view's Integer tag picks the kind of chart. For kinds 1, 2 and 3 it puts the row's id
 * in place of "(ID)" in the get_groupcontent setting, opens that link through musicBox.showTracks
 * and logs the click; other tag values ignore the tap.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.zalmevex.musicbox.model.HeaderMap;

final class ChartItemClickListener implements AdapterView.OnItemClickListener {

	final Chart chart;

	ChartItemClickListener(Chart chart) {
		this.chart = chart;
	}


	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		HeaderMap catMap = (HeaderMap) view.getTag();

		// Kind 1 opens type 0 "genres", kind 3 opens type 1 "artist" and kind 2 opens type 2
		// "playlist", all from the same link setting; a missing list tag makes the unboxing throw.
		switch ((Integer) this.chart.listView.getTag()) {
			case 1:
				String genresLink = this.chart.musicBox.getSetting("get_groupcontent").replace("(ID)", catMap.getString("id"));
				this.chart.musicBox.showTracks(genresLink, 0, "genres");
				this.chart.musicBox.trackEvent("Chart Screen" , "click", "Chart-genres-id:" + catMap.getString("id") + "name:" + catMap.getString("name") );
				break;
			case 3:
				String artistLink = this.chart.musicBox.getSetting("get_groupcontent").replace("(ID)", catMap.getString("id"));
				this.chart.musicBox.showTracks(artistLink, 1, "artist");
				this.chart.musicBox.trackEvent("Chart Screen" , "click", "Chart-artist-id:" + catMap.getString("id") + "name:" + catMap.getString("name") );
				break;
			case 2:
				String playlistLink = this.chart.musicBox.getSetting("get_groupcontent").replace("(ID)", catMap.getString("id"));
				this.chart.musicBox.showTracks(playlistLink, 2, "playlist");
				this.chart.musicBox.trackEvent("Chart Screen" , "click", "Chart-playlist-id:" + catMap.getString("id") + "name:" + catMap.getString("name") );
				break;
			default:
				break;
		}
	}
}
