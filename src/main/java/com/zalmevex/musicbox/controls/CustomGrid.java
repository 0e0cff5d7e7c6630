/*
 * Puts a full row of cells for each header before the caller's items by wrapping the caller's
 * adapter in HeaderAdapter. A header row's first cell is the header's container; the rest are
 * invisible fillers of the same height. The overridden listener setters only store the caller's
 * listeners, while the GridItemListener set in the constructor receives the grid's own events.
 * Adding or removing a header notifies the wrapper, so the grid lays itself out again.
 */
package com.zalmevex.musicbox.controls;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header rows above its items: each header takes a whole row. Item clicks are
 * reported with positions counted from the first item.
 */
public class CustomGrid extends GridView {
	/**
	 * The caller's listeners, kept here because the setters below do not hand them to GridView.
	 */
	AdapterView.OnItemClickListener itemClickListener;
	AdapterView.OnItemLongClickListener itemLongClickListener;
	private final ArrayList<ViewHolder> headers = new ArrayList<ViewHolder>();
	private final HeaderAdapter headerAdapter = new HeaderAdapter();

	public CustomGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		GridItemListener listener = new GridItemListener(this);
		// Calls super directly because this class's own setters only store the listener.
		super.setOnItemClickListener(listener);
		super.setOnItemLongClickListener(listener);
	}

	public void addHeader(View view) {
		ViewHolder header = new ViewHolder();
		header.view = view;
		// Each header gets its own GridContainer, which the adapter returns as the first cell of
		// that header's row.
		header.parent = new GridContainer(this, getContext());
		header.parent.addView(view);
		headers.add(header);
		headerAdapter.notifyDataSetChanged();
	}

	public void removeHeader(View view) {
		for (int i = 0; i < headers.size(); i++) {
			// Matches by identity and removes only the first match; a view that was never added
			// changes nothing.
			if (headers.get(i).view == view) {
				headers.get(i).parent.removeView(view);
				headers.remove(i);
				headerAdapter.notifyDataSetChanged();
				return;
			}
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The grid itself only ever sees headerAdapter, so every position it reports counts the
		// header cells first.
		headerAdapter.setItems(adapter);
		super.setAdapter(headerAdapter);
	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		this.itemLongClickListener = listener;
	}

	int getColumnCount() {
		// getNumColumns can be below 1, as before the first layout. The floor of 1 keeps the
		// division and modulo by the column count defined.
		return Math.max(1, getNumColumns());
	}

	int getOffset() {
		return headers.size();
	}

	/**
	 * The items' adapter behind one header cell and its empty companions per header row.
	 */
	private final class HeaderAdapter extends BaseAdapter {
		private ListAdapter items;
		/**
		 * Passes the caller's data changes on, so the grid refreshes when the wrapped adapter
		 * changes.
		 */
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		};

		void setItems(ListAdapter adapter) {
			// Unregisters from the old adapter first, so it no longer triggers refreshes of this
			// grid.
			if (items != null) {
				items.unregisterDataSetObserver(observer);
			}
			items = adapter;
			if (items != null) {
				items.registerDataSetObserver(observer);
			}
			notifyDataSetChanged();
		}

		private int headerCells() {
			// With 3 columns and 2 headers, positions 0 to 5 are header cells and item 0 sits at
			// position 6.
			return headers.size() * getColumnCount();
		}

		@Override
		public int getCount() {
			return headerCells() + (items == null ? 0 : items.getCount());
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : items.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCells() ? -1 : items.getItemId(position - headerCells());
		}

		@Override
		public boolean isEnabled(int position) {
			// Header and filler cells are never enabled, so they cannot be clicked.
			return position >= headerCells() && items.isEnabled(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			return (items == null ? 1 : items.getViewTypeCount()) + 1;
		}

		@Override
		public int getItemViewType(int position) {
			if (position < headerCells()) {
				// The grid does not recycle views of this type, so a header or filler is never
				// passed to the items' adapter as convertView.
				return IGNORE_ITEM_VIEW_TYPE;
			}
			return items.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < headerCells()) {
				// Dividing by the column count picks the header: with 3 columns, position 4 is
				// header 1, cell 1, which is a filler.
				final View header = headers.get(position / getColumnCount()).parent;
				if (position % getColumnCount() == 0) {
					return header;
				}
				// GridView takes a row's height from its last cell: the fillers take the header's.
				View filler = new View(getContext()) {
					@Override
					protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
						setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
					}
				};
				filler.setVisibility(View.INVISIBLE);
				return filler;
			}
			return items.getView(position - headerCells(), convertView, parent);
		}
	}
}
