/*
 * Builds settings menu rows from HeaderMap items. The "title" key holds the label, and "image" and
 * "imageSelected" hold drawable resource ids as decimal strings. Every row starts with white text
 * and its normal icon, and the row at the selected index switches to the selected icon and red
 * text.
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

public final class SettingsAdapter extends BaseAdapter
{
	@Override
	public final int getCount()
	{
		return this.items.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return Integer.valueOf(position);
	}

	@Override
	public final long getItemId(int position)
	{
		// Ids here equal the position, starting at 0.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		HeaderMap item = (HeaderMap)this.items.get(position);
		
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.settings_list, null);
		}
		
		TextView textTitle = (TextView) convertView.findViewById(R.id.label);
		textTitle.setText(item.getString("title"));
	
		// parseInt throws NumberFormatException unless both values are plain integer strings, so
		// every item needs both keys set.
		int imageResId = Integer.parseInt(item.getString("image"));
		int imageSelectedId = Integer.parseInt(item.getString("imageSelected"));
		
		ImageView imageView = (ImageView) convertView.findViewById(R.id.logo);
		imageView.setImageResource(imageResId);
		
		// Colour and icon are reset on every bind, because convertView may be a recycled row that
		// was selected before.
		textTitle.setTextColor(this.context.getResources().getColor(R.color.white));
		
		if (this.selectedIndex == position)
		{
			imageView.setImageResource(imageSelectedId);
			textTitle.setTextColor(this.context.getResources().getColor(R.color.red));
		}
		
		convertView.setTag(item);
		
		return convertView;
	}

	public void setSelectedIndex(int idx)
	{
		this.selectedIndex = idx;
	}
	
	public SettingsAdapter(Context context)
	{
		this.context = context;
		this.inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}

	public void setItems(Vector items)
	{
		 this.items = items;
	}

	private Context context = null;
	private LayoutInflater inflater = null;
	Vector items = new Vector();
	/**
	 * The initial -1 matches no position, so no row is highlighted until setSelectedIndex is
	 * called.
	 */
	private int selectedIndex = -1;

}
