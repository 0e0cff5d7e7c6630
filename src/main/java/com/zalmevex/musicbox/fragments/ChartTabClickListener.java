/*
 * Handles taps on the chart's tab buttons. When getGoOffline returns -1, it shows a toast and
 * stops there. Otherwise it hides the temporary text, halts and rewinds the list, and switches the
 * chart to the tapped tab. It then loads that tab's content and logs an analytics event.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

import com.zalmevex.musicbox.R;

final class ChartTabClickListener implements View.OnClickListener {

	final Chart chart;

	ChartTabClickListener(Chart chart) {

		this.chart = chart;
	}

	@Override
	public final void onClick(final View view) {
		// Read before any case calls selectTab, so switchTab receives the old value even if
		// selectTab updates selectedTabId.
		int previousTabId = chart.selectedTabId;

		if (chart.musicBox.getGoOffline() == -1) {
			chart.musicBox.showToast(R.string.yhsyamaopmio);
			return;
		}

		chart.getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
		Chart.stopFling(chart.listView);
		chart.listView.setSelection(0);
		switch (view.getId()) {
			case R.id.tracks:
				// switchTab is handed the tab that was selected before this click.
				chart.selectTab(view);
				chart.switchTab(previousTabId, R.id.tracks);
				chart.showTracks();
				chart.musicBox.trackEvent("Chart Screen", "click", "Chart-tracks");
				// Each case clears the refresh indicator so a spinner started on the tab just left
				// does not stay visible.
				chart.swipeRefresh.setRefreshing(false);

				break;
			case R.id.genres:

				chart.selectTab(view);
				chart.switchTab(previousTabId, R.id.genres);
				chart.showGenres();
				chart.musicBox.trackEvent("Chart Screen", "click", "Chart-Genres");
				chart.swipeRefresh.setRefreshing(false);

				break;
			case R.id.playlist:
				chart.selectTab(view);
				chart.switchTab(previousTabId, R.id.playlist);
				chart.showPlaylists();
				chart.musicBox.trackEvent("Chart Screen", "click", "Chart-Playlist");
				chart.swipeRefresh.setRefreshing(false);

				break;
			case R.id.artist:
				chart.selectTab(view);
				chart.switchTab(previousTabId, R.id.artist);
				chart.showArtists();
				chart.musicBox.trackEvent("Chart Screen", "click", "Chart-artist");
				chart.swipeRefresh.setRefreshing(false);
				break;
			default:
				break;
		}

	}

}
