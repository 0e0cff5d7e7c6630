/*
 * Empty Reorderable implementation that only holds a reference to its MyLibrary.
 */
package com.zalmevex.musicbox.fragments;

import com.zalmevex.musicbox.draglist.Reorderable;

final class MyLibraryDragStateListener implements Reorderable {
    final MyLibrary library;

    MyLibraryDragStateListener(MyLibrary myLibrary) {
        library = myLibrary;
    }
}
