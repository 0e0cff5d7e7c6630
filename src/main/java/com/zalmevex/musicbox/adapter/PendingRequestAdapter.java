/*
 * Shows pending requests from a Vector of HeaderMap records, one row each, with the "name" entry
 * as the title and the "profilepic" entry loaded into the icon. The accept and reject buttons send
 * their clicks to the hosting MusicBox activity and carry the record as their tag. Rows have no
 * click handler of their own and no expandable section. release() empties and nulls the list and
 * the loader, so it must be the final call.
 */
package com.zalmevex.musicbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.imageloader.ImageLoader;
import com.zalmevex.musicbox.model.HeaderMap;

import java.util.Vector;

public final class PendingRequestAdapter extends BaseAdapter 
{
	private LayoutInflater inflater = null;
	Vector items = new Vector();
	private String filter = "";
	private boolean loading = false;
	private Context context = null;
	private boolean expanded = false;
	private boolean selectable = true;
	private boolean visible = true;
	public ImageLoader imageLoader;
	
	public PendingRequestAdapter(Context c)
	{
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// No placeholder is set on this loader.
		imageLoader=new ImageLoader(c);
		context = c;
	}
	
	public final Vector getItems()
	{
		return items;
	}
	
	public final void setItems(Vector items)
	{
		this.items = items;
	}
	
	public final void clear()
	{
		items.clear();
	}
	
	public final void release()
	{
		items.clear();
		imageLoader.clear();
		items = null;
		imageLoader = null;
	}

	@Override
	public final int getCount()
	{
		return items.size();
	}

	@Override
	public final Object getItem(int position)
	{
		// Returns the position, not the record; the record is on the row's tag.
		return position;
	}

	@Override
	public final long getItemId(int position)
	{
		return position + 1;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent)
	{
		// Throws if position is outside items. A reused view gets its text, tags and listeners set
		// again for the new record.
		HeaderMap hm = (HeaderMap)items.get(position);

		if (view == null)
			view = inflater.inflate(R.layout.template_pending_request, null);

		String name = hm.getString("name");
		((TextView)view.findViewById(R.id.temp_title)).setText(name);
		
		// Both buttons share the same MusicBox listener, so the only per-request data that the
		// listener gets is the HeaderMap in each button's tag.
		TextView accept = (TextView)view.findViewById(R.id.accept);
		accept.setOnClickListener((MusicBox)context);
		accept.setTag(hm);
		
		TextView reject = (TextView)view.findViewById(R.id.reject);
		reject.setOnClickListener((MusicBox)context);
		reject.setTag(hm);

		ImageView iv = (ImageView)view.findViewById(R.id.temp_icon);
		iv.setTag(hm);
		
		// The profile picture URL goes into the same temp_icon view that the track adapters use
		// for covers.
		String packshot = hm.getString("profilepic");
		imageLoader.display(packshot, iv);
		view.setTag(hm);

		return view;
	}
}
