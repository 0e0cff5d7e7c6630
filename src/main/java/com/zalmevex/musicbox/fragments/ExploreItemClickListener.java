/*
 * Opens the track list for a tapped row on the Explore screen. The list view's tag holds the
 * active tab index and the row view's tag holds the item's HeaderMap. Together they pick a URL
 * template from settings and fill in the item id. The result goes to showTracks with a type code
 * and a label, and an analytics event is logged.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.zalmevex.musicbox.model.HeaderMap;

final class ExploreItemClickListener implements AdapterView.OnItemClickListener {
    final ExploreFragment fragment;

    ExploreItemClickListener(ExploreFragment exploreFragment) {
        fragment = exploreFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String url;
        HeaderMap headerMap = (HeaderMap) view.getTag();
        // Tag 0 is playlists, 1 genres, 2 artists and 3 albums; any other value does nothing. The
        // tag must already be an Integer, or the cast or unboxing throws.
        switch (((Integer) fragment.listView.getTag()).intValue()) {
            case 0:
                // Only the playlist template uses the (PID) placeholder; the others use (ID). For
                // example, "list/(PID)" with id 42 becomes "list/42".
                url = fragment.musicBox.getSetting("playlist_content").replace("(PID)", headerMap.getString("id"));
                fragment.musicBox.showTracks(url, 2, "playlist");
                fragment.musicBox.trackEvent("Explore Screen", "click", "Explore-Playlist-id:" + headerMap.getString("id") + "name:" + headerMap.getString("name"));
                return;
            case 1:
                url = fragment.musicBox.getSetting("genres_content").replace("(ID)", headerMap.getString("id"));
                fragment.musicBox.showTracks(url, 0, "genres");
                fragment.musicBox.trackEvent("Explore Screen", "click", "Explore-genres-id:" + headerMap.getString("id") + "name:" + headerMap.getString("name"));
                return;
            case 2:
                url = fragment.musicBox.getSetting("artist_content").replace("(ID)", headerMap.getString("id"));
                // Artists and albums share type code 1 and differ only in their label and event
                // text.
                fragment.musicBox.showTracks(url, 1, "artist");
                fragment.musicBox.trackEvent("Explore Screen", "click", "Explore-artist-id:" + headerMap.getString("id") + "name:" + headerMap.getString("name"));
                return;
            case 3:
                url = fragment.musicBox.getSetting("album_content").replace("(ID)", headerMap.getString("id"));
                fragment.musicBox.showTracks(url, 1, "album");
                fragment.musicBox.trackEvent("Explore Screen", "click", "Explore-album-id:" + headerMap.getString("id") + "name:" + headerMap.getString("name"));
                return;
            default:
        }
    }
}
