/*
 * Forwards clicks and long clicks from the wrapped adapter view to the grid's own listeners. Each
 * position is first shifted back past the grid's leading offset rows (column count times offset),
 * and clicks that land inside those rows are dropped.
 */
package com.zalmevex.musicbox.controls;

import android.view.View;
import android.widget.AdapterView;

/**
 * OnItemClick/LongClick listeners to notify the listeners given to the grid
 * view listeners, taking the offset into account.
 */
final class GridItemListener implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	final CustomGrid grid;

	GridItemListener(CustomGrid grid) {
		this.grid = grid;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		int pos;
		if (this.grid.itemClickListener != null) {
			// Example: 4 columns and offset 2 turn position 10 into 2, while positions 0 to 7 are
			// ignored.
			pos = position - this.grid.getColumnCount()
					* this.grid.getOffset();
			if (pos >= 0) {
				this.grid.itemClickListener.onItemClick(parent, view, pos, id);
			}
		}
	}

	@Override
	public final boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		if (this.grid.itemLongClickListener != null) {
			int pos = position - this.grid.getColumnCount()
					* this.grid.getOffset();
			if (pos >= 0) {
				this.grid.itemLongClickListener.onItemLongClick(parent, view,
						pos, id);
			}
		}
		// The long click is reported as handled even when no listener is set or the position falls
		// in the offset rows.
		return true;
	}
}
