/*
 * Switches the Explore screen between its artist, playlist, album and genre tabs. If getGoOffline
 * returns -1, a toast is shown and nothing else changes. Otherwise a click resets the list first.
 * For a known tab id, it then marks the tab selected, gives the old and new ids to leaveTab, loads
 * the new tab's content, logs the switch and stops the refresh indicator.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

import com.zalmevex.musicbox.R;

final class ExploreTabClickListener implements View.OnClickListener {
    final ExploreFragment fragment;

    ExploreTabClickListener(ExploreFragment exploreFragment) {
        fragment = exploreFragment;
    }

    @Override
    public final void onClick(View view) {
        // Read before selectTab runs, so leaveTab receives the tab that was active before this
        // click.
        int previousTabId = fragment.selectedTabId;
        // A -1 result blocks every tab switch before the list or the temp text is touched.
        if (fragment.musicBox.getGoOffline() == -1) {
            fragment.musicBox.showToast(R.string.yhsyamaopmio);
            return;
        }
        // Every other click, unknown ids included, hides this text, resets the list and scrolls
        // to the top.
        fragment.getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
        ExploreFragment.stopFling(fragment.listView);
        fragment.listView.setSelection(0);
        switch (view.getId()) {
            case R.id.artist:
                ExploreFragment.selectTab(fragment, view);
                ExploreFragment.leaveTab(fragment, previousTabId, R.id.artist);
                ExploreFragment.showArtistTab(fragment);
                fragment.musicBox.trackEvent("Explore Screen", "click", "Explore-artist");
                // Stops any refresh indicator still running from the tab being left.
                fragment.swipeRefreshLayout.setRefreshing(false);
                return;
            case R.id.playlist:
                ExploreFragment.selectTab(fragment, view);
                ExploreFragment.leaveTab(fragment, previousTabId, R.id.playlist);
                fragment.showPlaylistTab();
                fragment.musicBox.trackEvent("Explore Screen", "click", "Explore-Playlist");
                fragment.swipeRefreshLayout.setRefreshing(false);
                return;
            case R.id.albums:
                ExploreFragment.selectTab(fragment, view);
                ExploreFragment.leaveTab(fragment, previousTabId, R.id.albums);
                ExploreFragment.showAlbumTab(fragment);
                fragment.musicBox.trackEvent("Explore Screen", "click", "Explore-albums");
                fragment.swipeRefreshLayout.setRefreshing(false);
                return;
            case R.id.genres:
                ExploreFragment.selectTab(fragment, view);
                ExploreFragment.leaveTab(fragment, previousTabId, R.id.genres);
                ExploreFragment.showGenresTab(fragment);
                fragment.musicBox.trackEvent("Explore Screen", "click", "Explore-Genres");
                fragment.swipeRefreshLayout.setRefreshing(false);
                return;
            default:
                return;
        }
    }
}
