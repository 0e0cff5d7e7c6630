/*
 * Opens the track list for a tapped album or playlist row in My Library. It reads the active tab
 * from the list view's tag and the item from the row's tag, then logs the click.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.zalmevex.musicbox.model.HeaderMap;

final class MyLibraryItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final MyLibrary library;

    MyLibraryItemClickListener(MyLibrary myLibrary) {
        library = myLibrary;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        HeaderMap headerMap = (HeaderMap) view.getTag();
        // Only tabs 1 (albums) and 2 (playlists) respond; tag 0, tag 3 and any other value ignore
        // taps.
        switch (((Integer) library.listView.getTag()).intValue()) {
            case 1:
                // Albums pass the bare id rather than a built URL, with type code 3.
                library.musicBox.showTracks(headerMap.getString("id"), 3, "album");
                library.musicBox.trackEvent("MyLibrary Screen", "click", "MyLibrary-album-id:" + headerMap.getString("id") + "name:" + headerMap.getString("name"));
                return;
            case 2:
                // User playlists fill the (PYID) placeholder from the "pid" field, while the
                // logged event still reports "id".
                String url = library.musicBox.getSetting("playlist_content_user").replace("(PYID)", headerMap.getString("pid"));
                library.musicBox.showTracks(url, 4, "playlist");
                library.musicBox.trackEvent("MyLibrary Screen", "click", "MyLibrary-playlist-id:" + headerMap.getString("id") + "name:" + headerMap.getString("name"));
                return;
            default:
        }
    }
}
