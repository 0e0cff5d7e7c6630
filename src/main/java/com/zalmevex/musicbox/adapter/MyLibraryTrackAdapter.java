/*
 * Turns a Vector of HeaderMap track records into library rows. Each row shows the title, artist,
 * duration and size, a cover image loaded by ImageLoader, and a hidden task view holding play,
 * queue, add and share buttons. Those buttons send their clicks to the MusicBox context with the
 * row's HeaderMap as their tag, so the Context passed in must be a MusicBox. A row click collapses
 * the task view stored in taskView and has a TaskViewHandler expand the clicked row's one, so one
 * task view is tracked at a time. After release() the adapter can no longer serve rows.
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
import com.zalmevex.musicbox.animation.ExpandCollapseAnimation;
import com.zalmevex.musicbox.imageloader.ImageLoader;
import com.zalmevex.musicbox.model.HeaderMap;

import java.util.Vector;

public final class MyLibraryTrackAdapter extends BaseAdapter implements View.OnClickListener
{
	/**
	 * Built once in the constructor from the Context and reused for every new row.
	 */
	private LayoutInflater inflater = null;
	Vector items = new Vector();
	private String filter = "";
	Context context = null;
	/**
	 * Holds the task view that was last expanded, or null; onClick reads and replaces it.
	 */
	private View taskView = null;
	private boolean selectable = false;
	private boolean visible = true;
	private boolean active = true;
	public ImageLoader imageLoader;
	
	/**
	 * imageid is the drawable that the loader shows in each cover until the real image is ready.
	 */
	public MyLibraryTrackAdapter(Context c, int imageid)
	{
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(c);
		imageLoader.setPlaceholder(imageid);
		context = c;
	}
	
	public final Vector getItems()
	{
		return items;
	}
	
	public final void setFilter(String filter)
	{
		this.filter = filter;
	}
	
	public final void setItems(Vector items)
	{
		this.items = items;
	}
	
	public final void setSelectable(boolean b)
	{
		selectable = b;
	}
	
	public final void clear()
	{
		items.clear();
	}
	
	public final void setVisible(boolean v)
	{
		visible = v;
	}
	
	/**
	 * Clears the records and the image loader, then nulls both references, so any later getCount
	 * or getView call throws NullPointerException; this must be the last call on the adapter.
	 */
	public final void release()
	{
		items.clear();
		imageLoader.clear();
		items = null;
		imageLoader = null;
	}
	
	public final String getFilter()
	{
		return filter;
	}
	
	public final boolean isSelectable()
	{
		return selectable;
	}
	
	public final boolean isVisible()
	{
		return visible;
	}
	
	public final boolean isActive()
	{
		return active;
	}

	@Override
	public final int getCount()
	{
		return items.size();
	}

	/**
	 * Returns the position as an Integer, not the record; the HeaderMap is reached through the
	 * tags that getView sets on the row and its buttons.
	 */
	@Override
	public final Object getItem(int position)
	{
		return position;
	}

	/**
	 * IDs are the position plus one, so the first row has ID 1; they move with the rows when the
	 * Vector changes.
	 */
	@Override
	public final long getItemId(int position)
	{
		return position + 1;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent)
	{
		HeaderMap hm = (HeaderMap)items.get(position);
		// This writes into the shared record itself, so the flag stays on the HeaderMap after the
		// row scrolls away.
		hm.setString("isMyLibrary", "yes");
		
		// A recycled view keeps the text, tags and visibility of its last record, which is why
		// every field below is set again on each call.
		if (view == null)
			view = inflater.inflate(R.layout.template_mylibrary_track_item, null);
		
		String title = hm.getString("title");
		TextView tv = (TextView)view.findViewById(R.id.temp_title);
		tv.setText(title);
		
		String name = hm.getString("artistname");
		// An empty artist name shrinks the line to zero height instead of leaving a blank line; a
		// name takes the height back in a recycled row.
		if (name.length() == 0)
		{
			((TextView)view.findViewById(R.id.temp_name)).setHeight(0);
		}
		else
		{
			((TextView)view.findViewById(R.id.temp_name)).setMaxHeight(Integer.MAX_VALUE);
			((TextView)view.findViewById(R.id.temp_name)).setText(name);
		}
		
		String duration = hm.getString("displayduration");
		TextView ts = ((TextView)view.findViewById(R.id.temp_ts));
		ts.setText(context.getString(R.string.time) + " " + duration + " | ");
		
		// Falls back from "size" to "filesize" when the first is empty; for example, size "" and
		// filesize "4 MB" shows "4 MB".
		String filesize = hm.getString("size");
		if(filesize.length()==0)
		{
			filesize = hm.getString("filesize");
		}
		TextView fs = ((TextView)view.findViewById(R.id.temp_size));
		fs.setText(context.getString(R.string.size) + " " + filesize);
		
		
		// task view with the action buttons starts collapsed
		view.findViewById(R.id.task_view).setVisibility(View.GONE);
		// The cast fails with ClassCastException unless the adapter was created with a MusicBox
		// context.
		view.findViewById(R.id.track_play).setOnClickListener((MusicBox)context);
		view.findViewById(R.id.track_queue).setOnClickListener((MusicBox)context);
		view.findViewById(R.id.track_add).setOnClickListener((MusicBox)context);
		view.findViewById(R.id.track_share).setOnClickListener((MusicBox)context);
		
		
		// attach the track data to the action buttons
		view.findViewById(R.id.track_queue).setTag(hm);
		view.findViewById(R.id.track_play).setTag(hm);
		view.findViewById(R.id.track_add).setTag(hm);
		view.findViewById(R.id.track_share).setTag(hm);
				
		ImageView iv = (ImageView)view.findViewById(R.id.temp_icon);
		iv.setTag(hm);
		String packshot = hm.getString("packshot");
		// The cover is tagged with the record before display is called.
		imageLoader.display(packshot, iv);
		
		// The row itself is the click target for expanding its task view, and its tag carries the
		// same record as its buttons.
		view.setOnClickListener(this);
		view.setTag(hm);

		return view;
	}
	
	public final void deactivate()
	{
		active = false;
	}
	
	/**
	 * If the stored task view is still on screen, it is collapsed at once. The clicked row's task
	 * view is then expanded through a posted message, so the expansion runs on a later pass of the
	 * main looper rather than inside this click.
	 */
	@Override
	public final void onClick(View v)
	{
		// collapse the previously expanded task view
		if(taskView!=null && taskView.isShown())
		{
			ExpandCollapseAnimation anim = new ExpandCollapseAnimation(taskView);
			taskView.setAnimation(anim);
			taskView.setVisibility(View.GONE);
			taskView = null;
			
		}
		View tv = v.findViewById(R.id.task_view);
		TaskViewHandler taskHandler = new TaskViewHandler(this,tv,v);
		taskHandler.sendEmptyMessage(0);
		// Stored even if it is the same row's view. A second click on the row collapses its task
		// view and then sends the expand message again.
		taskView = tv;
	}
}
