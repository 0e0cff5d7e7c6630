/*
 * Gives visual feedback for dragging rows in the library list. When a drag starts, the row is
 * hidden, tinted with highlightColor, and its menu icon is hidden. When the drag ends, the row and
 * icon are shown again. onDragEnd ignores a null view, while onDragStart assumes one is given.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;
import android.widget.ImageView;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.draglist.DragCallback;

final class DragItemHighlighter implements DragCallback {
    int highlightColor = -2131929755;
    final MyLibrary library;

    DragItemHighlighter(MyLibrary myLibrary) {
        library = myLibrary;
    }

    @Override
    public final void onDragStart(View view) {
        view.setVisibility(View.INVISIBLE);
        view.setBackgroundColor(highlightColor);
        ImageView item = (ImageView) view.findViewById(R.id.menu_img);
        // Row layouts without a menu_img view skip this step, because findViewById returns null
        // for them.
        if (item != null) {
            item.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onDragEnd(View srchighlight) {
        if (srchighlight != null) {
            srchighlight.setVisibility(View.VISIBLE);
            // -1 is opaque white, so the row ends white whatever its background was before the
            // drag.
            srchighlight.setBackgroundColor(-1);
            ImageView item = (ImageView) srchighlight.findViewById(R.id.menu_img);
            if (item != null) {
                item.setVisibility(View.VISIBLE);
            }
        }
    }
}
