/*
 * Handles clicks on My Library's tab buttons and on its edit and save controls. Every click first
 * hides the temp text, stops scrolling and jumps to the top of the list. A tab click then marks
 * the tab selected, gives the old and new ids to switchTab, hides the edit layout, shows the edit
 * text, loads that tab and logs the switch. Edit and save only change the list's drag zone and
 * toggle edit mode.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

import com.zalmevex.musicbox.R;

final class MyLibraryTabClickListener implements android.view.View.OnClickListener {
    final MyLibrary library;

    MyLibraryTabClickListener(MyLibrary myLibrary) {
        library = myLibrary;
    }

    @Override
    public final void onClick(View view) {
        // Captured before selectTab so that switchTab receives the tab that was active before this
        // click.
        int previousTabId = library.selectedTabId;
        library.getView().findViewById(R.id.temp_txt).setVisibility(View.GONE);
        MyLibrary.stopFling(library.listView);
        library.listView.setSelection(0);
        // An id not listed here gets only the reset above.
        switch (view.getId()) {
            case R.id.tracks:
                // dragZoneQuarter is 4 in every case except entering edit mode, which sets it to
                // 3.
                library.listView.dragZoneQuarter = 4;
                MyLibrary.selectTab(library, view);
                MyLibrary.switchTab(library, previousTabId, R.id.tracks);
                library.editLayout.setVisibility(View.GONE);
                library.editText.setVisibility(View.VISIBLE);
                library.loadTracksTab();
                library.musicBox.trackEvent("MyLibrary Screen", "click", "MyLibrary-Playlist");
                break;
            case R.id.albums:
                library.listView.dragZoneQuarter = 4;
                MyLibrary.selectTab(library, view);
                MyLibrary.switchTab(library, previousTabId, R.id.albums);
                library.editLayout.setVisibility(View.GONE);
                library.editText.setVisibility(View.VISIBLE);
                MyLibrary.loadAlbumsTab(library);
                library.musicBox.trackEvent("MyLibrary Screen", "click", "MyLibrary-albums");
                break;
            case R.id.videos:
                library.listView.dragZoneQuarter = 4;
                MyLibrary.selectTab(library, view);
                MyLibrary.switchTab(library, previousTabId, R.id.videos);
                library.editLayout.setVisibility(View.GONE);
                library.editText.setVisibility(View.VISIBLE);
                MyLibrary.loadVideosTab(library);
                library.musicBox.trackEvent("MyLibrary Screen", "click", "MyLibrary-videos");
                break;
            case R.id.playlist:
                library.listView.dragZoneQuarter = 4;
                MyLibrary.selectTab(library, view);
                MyLibrary.switchTab(library, previousTabId, R.id.playlist);
                library.editLayout.setVisibility(View.GONE);
                library.editText.setVisibility(View.VISIBLE);
                MyLibrary.loadPlaylistTab(library);
                library.musicBox.trackEvent("MyLibrary Screen", "click", "MyLibrary-Playlist");
                break;
            case R.id.edit_txt:
                // Edit and save skip selectTab and switchTab, so the current tab is neither
                // reselected nor reloaded.
                library.listView.dragZoneQuarter = 3;
                library.enterEditMode();
                break;
            case R.id.save:
                library.listView.dragZoneQuarter = 4;
                library.exitEditMode();
                break;
        }
    }
}
