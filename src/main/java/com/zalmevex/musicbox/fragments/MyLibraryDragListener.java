/*
 * Applies a drag-and-drop move to the My Library list that is showing. The list view's tag picks a
 * drag adapter, which becomes the library's listAdapter. If that adapter is a LibraryAdapter, it
 * moves the item and the list redraws.
 */
package com.zalmevex.musicbox.fragments;

import com.zalmevex.musicbox.draglist.ItemMoveListener;
import com.zalmevex.musicbox.draglist.LibraryAdapter;

final class MyLibraryDragListener implements ItemMoveListener {
    final MyLibrary library;

    MyLibraryDragListener(MyLibrary myLibrary) {
        library = myLibrary;
    }

    @Override
    public final void onItemMove(int fromPosition, int toPosition) {
        // Tag 0 is tracks, 1 albums, 2 playlists and 3 videos; any other value keeps whatever
        // listAdapter was already set.
        switch (((Integer) library.listView.getTag()).intValue()) {
            case 0:
                library.listAdapter = library.trackDragAdapter;
                break;
            case 1:
                library.listAdapter = library.albumDragAdapter;
                break;
            case 2:
                library.listAdapter = library.playlistDragAdapter;
                break;
            case 3:
                library.listAdapter = library.videoDragAdapter;
                break;
        }
        if (library.listAdapter instanceof LibraryAdapter) {
            ((LibraryAdapter) library.listAdapter).onItemMove(fromPosition, toPosition);
            library.listView.invalidateViews();
        }
    }
}
