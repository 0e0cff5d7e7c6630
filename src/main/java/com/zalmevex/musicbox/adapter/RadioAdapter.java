/*
 * Binds radio stations from a Vector of HeaderMap items into a RecyclerView grid. Each cell shows
 * the "name" text and an image loaded from the "preview" URL. Every cell shares one click listener
 * and carries its position as the layout's tag, and the cell at the selected index gets the
 * selected background.
 */
package com.zalmevex.musicbox.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.imageloader.ImageLoader;
import com.zalmevex.musicbox.model.HeaderMap;

import java.util.Vector;

public final class RadioAdapter extends RecyclerView.Adapter
{
	@Override
	public final int getItemCount()
	{
		return items.size();
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {		
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.radio_grid_item, parent, false);
		return new RadioViewHolder(itemView);
	}

	/**
	 * Returns the live Vector, so changes the caller makes to it show up in the adapter.
	 */
	public final Vector getItems()
	{
		return items;
	}

	public void setSelectedIndex(int idx)
	{
		selectedIndex = idx;
	}
	
	public final void setItems(Vector items)
	{
		this.items = items;
	}

	/**
	 * After release items is null, so setItems must supply a new Vector before the grid counts or
	 * binds again.
	 */
	public final void release()
	{
		items.clear();
		items = null;
	}

	public final void clearItems()
	{
		items.clear();
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		RadioViewHolder viewHolder = (RadioViewHolder) holder;
		HeaderMap item = (HeaderMap)items.get(position);
		viewHolder.titleView.setText(item.getString("name"));
		
		String imageUrl = item.getString("preview");
		
		imageLoader.displayImage(imageUrl, viewHolder.imageView, 1);
		// Reset to the normal background first, because a recycled holder may still carry the
		// selected one from another position.
		viewHolder.layout.setBackgroundResource(R.drawable.template_radio_btn);
		// The position in the tag lets the shared click listener tell which cell was pressed.
		viewHolder.layout.setTag(Integer.valueOf(position));
		viewHolder.layout.setOnClickListener(clickListener);
		if(selectedIndex == position)
		{
			viewHolder.layout.setBackgroundResource(R.drawable.template_radio_btn_sel);
		}
	}

	public RadioAdapter(Context context, View.OnClickListener clickListener)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(context);
		this.clickListener = clickListener;
	}

	private LayoutInflater inflater = null;
	Vector items = new Vector();
	/**
	 * The initial -1 matches no position, so no cell starts selected.
	 */
	private int selectedIndex = -1;

	private View.OnClickListener clickListener = null;
	public ImageLoader imageLoader;
}
