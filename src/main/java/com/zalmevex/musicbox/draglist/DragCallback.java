/*
 * Hooks told which row view a drag starts on and ends on.
 */
package com.zalmevex.musicbox.draglist;

import android.view.View;

public interface DragCallback
{
    public void onDragStart(View view);
    public void onDragEnd(View view);
}
