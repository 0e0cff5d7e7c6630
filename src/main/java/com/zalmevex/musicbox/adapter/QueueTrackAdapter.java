/*
 * Shows the play queue. Each HeaderMap record becomes a row with title, artist, duration, size and
 * a cover image. A record whose "divider" entry is "yes" shows only the divider text instead.
 * Download, play, add and share buttons send their clicks to the MusicBox context with the record
 * as their tag. A row click collapses the task view that was expanded last and has a
 * QueueTaskHandler expand the clicked row's one, with the open view kept in taskView.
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

public final class QueueTrackAdapter extends BaseAdapter implements View.OnClickListener
{
	private LayoutInflater inflater = null;
	Vector items = new Vector();
	private String filter = "";
	/**
	 * Package-private so that QueueTaskHandler can cast it to MusicBox; it must be a MusicBox for
	 * the listener casts in getView.
	 */
	Context context = null;
	private View taskView = null;
	private boolean selectable = false;
	private boolean visible = true;
	private boolean active = true;
	public ImageLoader imageLoader;

	public QueueTrackAdapter(Context c)
	{
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(c);
		context = c;
	}
	
	
	public final void setItems(Vector items)
	{
		this.items = items;
	}
	
	
	@Override
	public final int getCount()
	{
		return items.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return position;
	}

	@Override
	public final long getItemId(int position)
	{
		// The first row gets ID 1; IDs follow positions, not records.
		return position + 1;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent)
	{
		HeaderMap hm = (HeaderMap)items.get(position);
		
		if (view == null)
		{
			view = inflater.inflate(R.layout.template_queue_track_item, null);
		}
		
		// Resets to the normal layout first, because a recycled view may last have shown a divider
		// row.
		view.findViewById(R.id.parnt_lyt).setVisibility(View.VISIBLE);
		view.findViewById(R.id.infinity_txt_view).setVisibility(View.GONE);
		
		String title = hm.getString("title");
		TextView tv = (TextView)view.findViewById(R.id.temp_title);
		tv.setText(title);
		
		
		String name = hm.getString("artistname");
		((TextView)view.findViewById(R.id.temp_name)).setText(name);
		
		// divider rows show only the divider text
		if(hm.getString("divider").equalsIgnoreCase("yes"))
		{
			view.findViewById(R.id.parnt_lyt).setVisibility(View.GONE);
			view.findViewById(R.id.infinity_txt_view).setVisibility(View.VISIBLE);
		}
		
		String duration = hm.getString("displayduration");
		String filesize = hm.getString("filesize");
		// Here "filesize" is read first, and "size" is used only when it is empty.
		if(filesize.length()==0)
		{
			filesize = hm.getString("size");
		}
		TextView trackInfo = ((TextView)view.findViewById(R.id.temp_ts));
		// Builds one line from the two string resources; for example, duration "3:45" and size "4
		// MB" give the time label, "3:45 | ", the size label and "4 MB".
		trackInfo.setText(context.getString(R.string.time) + " " + duration + " | " + context.getString(R.string.size) + " " + filesize);		
		// task view with the action buttons starts collapsed
		view.findViewById(R.id.task_view).setVisibility(View.GONE);
		

		
		// The download button is always visible in the row, outside the collapsed task view.
		view.findViewById(R.id.temp_dwnl).setOnClickListener((MusicBox)context);
		view.findViewById(R.id.temp_dwnl).setTag(hm);
		
		
		View track_play = view.findViewById(R.id.track_play);
		track_play.setOnClickListener((MusicBox)context);
		track_play.setTag(hm);
		
		View track_add = view.findViewById(R.id.track_add);
		track_add.setOnClickListener((MusicBox)context);
		track_add.setTag(hm);
		
		View track_share = view.findViewById(R.id.track_share);
		track_share.setOnClickListener((MusicBox)context);
		track_share.setTag(hm);
		
		
		ImageView iv = (ImageView)view.findViewById(R.id.temp_icon);
		iv.setTag(hm);
		
		String itemimage = hm.getString("packshot");
		imageLoader.display(itemimage, iv);
		
		view.setTag(hm);
		// Set on every bind, because a recycled view may come from any row.
		view.setOnClickListener(this);
		
		return view;
		
	}
	
	/**
	 * When the stored task view is still on screen, it is hidden at once. The clicked row's task
	 * view is then expanded through a posted message 0, so the measuring and animation run after
	 * this click returns.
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
		QueueTaskHandler taskHandler = new QueueTaskHandler(this,tv,v);
		taskHandler.sendEmptyMessage(0);
		// Kept so that the next row click can collapse this one.
		taskView = tv;
		
	}
}
