/*
 * Forwards a swipe-to-refresh gesture on the Explore screen to ExploreFragment.refreshCurrentTab,
 * passing the fragment it was built with.
 */
package com.zalmevex.musicbox.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

final class ExploreRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final ExploreFragment fragment;

    ExploreRefreshListener(ExploreFragment exploreFragment) {
        fragment = exploreFragment;
    }

    @Override
    public final void onRefresh() {
        ExploreFragment.refreshCurrentTab(fragment);
    }
}
