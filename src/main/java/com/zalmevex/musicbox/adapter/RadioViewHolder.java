/*
 * Holds one radio grid cell's title text, image and main layout. Each is looked up once by id when
 * the holder is created, so every later bind reuses them.
 */
package com.zalmevex.musicbox.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevex.musicbox.R;

public final class RadioViewHolder extends RecyclerView.ViewHolder
{
	protected TextView titleView;
	protected ImageView imageView;
	protected LinearLayout layout;
	
	public RadioViewHolder(View itemView) {
		super(itemView);
		titleView = (TextView) itemView.findViewById(R.id.grid_item_ttl);
		imageView = (ImageView) itemView.findViewById(R.id.grid_item_image);
		layout =  (LinearLayout) itemView.findViewById(R.id.mainlayout);
         }
}
