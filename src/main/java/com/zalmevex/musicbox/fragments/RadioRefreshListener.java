/*
 * Forwards a swipe-to-refresh gesture on the radio screen to the radio fragment's refresh method.
 */
package com.zalmevex.musicbox.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

final class RadioRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

	final Radio radio;

	RadioRefreshListener(Radio radio) {

		this.radio = radio;
	}

	@Override
	public final void onRefresh() {

		radio.refresh();
	}
}
