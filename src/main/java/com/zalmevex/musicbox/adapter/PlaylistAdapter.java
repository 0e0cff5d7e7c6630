/*
 * Feeds a list view with playlist rows built from a Vector of HeaderMap items. Each row shows the
 * item's "pname" value as its title, and a tick appears only on the row at the selected index.
 * Callers swap the list with setItems and move the tick with setSelectedIndex, and neither call
 * refreshes the view by itself.
 */
package com.zalmevex.musicbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.model.HeaderMap;

import java.util.Vector;

public final class PlaylistAdapter extends BaseAdapter
{
	@Override
	public final int getCount()
	{
		return items.size();
	}

	@Override
	public final Object getItem(int position)
	{
		// Returns the boxed position, not the HeaderMap; the item itself is stored as the row
		// view's tag in getView.
		return Integer.valueOf(position);
	}

	@Override
	public final long getItemId(int position)
	{
		// Ids are one-based, so position 0 has id 1.
		return position + 1;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		HeaderMap item = (HeaderMap)items.get(position);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.template_playlist_item, null);

		TextView textView = (TextView) convertView.findViewById(R.id.temp_title);
		String sTitle = item.getString("pname");
		
		
		textView.setText(sTitle);

		ImageView imageTick = (ImageView)convertView.findViewById(R.id.tick_icon);
		// Hide the tick first, since a recycled row may still show it from an earlier selected
		// position.
		imageTick.setVisibility(View.GONE);
		if(selectedIndex == position)
		{
			imageTick.setVisibility(View.VISIBLE);
		}
		
		convertView.setTag(item);
		return convertView;
	}

	public void setSelectedIndex(int idx)
	{
		// The initial -1 matches no position, so no row is ticked.
		selectedIndex = idx;
	}
	
	public void setItems(Vector items)
	{
		 this.items = items;
	}

	public void release()
	{
		// After release items is null, so getCount and getView throw NullPointerException until
		// setItems supplies a new Vector.
		items.clear();
		items = null;
	}
	
	public void clearItems()
	{
		items.clear();
	}
	
	public PlaylistAdapter(Context context)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private LayoutInflater inflater = null;
	Vector items = new Vector();
	private int selectedIndex = -1;
}
