/*
 * Receives scroll events from the list and passes them on to the ObservableListView's own
 * onScrollListener when one is set.
 */
package com.zalmevex.musicbox.controls;

import android.widget.AbsListView;

final class ScrollListenerForwarder implements AbsListView.OnScrollListener {
	final ObservableListView listView;
	
	ScrollListenerForwarder(ObservableListView listview){
		this.listView = listview;
	}
	
	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (listView.onScrollListener != null)
        {
            listView.onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // trackScroll runs on every scroll callback, after the external listener and even when
        // none is registered.
        listView.trackScroll();
		
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scroll-state changes are only passed on; they do not call trackScroll.
		if (listView.onScrollListener != null)
        {
            listView.onScrollListener.onScrollStateChanged(view, scrollState);
        }
		
	}
}
