/*
 * On swipe-to-refresh, clears Home's initialLoad flag and then reloads the banners.
 */
package com.zalmevex.musicbox.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

final class HomeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final Home home;

    HomeRefreshListener(Home home) {
        this.home = home;
    }

    @Override
    public final void onRefresh() {
        home.initialLoad = false;
        home.loadBanners();
    }
}
