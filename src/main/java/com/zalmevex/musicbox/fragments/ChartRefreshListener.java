/*
 * Turns a swipe-down refresh gesture into a reload of whichever tab the chart currently shows.
 */
package com.zalmevex.musicbox.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

final class ChartRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

	final Chart chart;

	ChartRefreshListener(Chart chart) {

		this.chart = chart;
	}

	@Override
	public final void onRefresh() {

		this.chart.reloadCurrentTab();
	}
}
