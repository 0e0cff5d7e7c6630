/*
 * Builds expandable track rows for a list from HeaderMap items. Each row gets its title, artist,
 * duration, size and artwork, and its four action buttons are wired to the MusicBox activity.
 * Tapping a row hides any row expanded before and posts a message to a TrackAnimationHandler,
 * which expands the tapped row's task view; the adapter keeps that view in expandedView. The
 * filter string and the three flags are plain fields behind the overridden accessors, and getView
 * reads none of them. The context passed in must be a MusicBox, since getView and the handler both
 * cast it.
 */
package com.zalmevex.musicbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.animation.ExpandCollapseAnimation;
import com.zalmevex.musicbox.imageloader.ImageLoader;
import com.zalmevex.musicbox.model.HeaderMap;

import java.util.Vector;

public final class TrackAdapter extends TrackPreviewAdapter implements View.OnClickListener
{
	@Override
	public final int getCount()
	{
		return items.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return Integer.valueOf(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position + 1;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		HeaderMap item = (HeaderMap)items.get(position);
		// Every bind writes "isMyLibrary" = "yes" into the item itself, so the flag travels with
		// the map to whatever later reads it from a tag.
		item.setString("isMyLibrary", "yes");
		if (convertView == null) {
			convertView = inflater2.inflate(R.layout.template_mylibrary_track_item, null);
		}

		String trackTitle = item.getString("title");
		TextView drawerText = (TextView) convertView.findViewById(R.id.temp_title);
		drawerText.setText(trackTitle);

		String artistName = item.getString("artistname");
		// An empty artist collapses the name line to zero height instead of hiding the view.
		if(artistName.length() == 0)
		{
			drawerText = (TextView) convertView.findViewById(R.id.temp_name);
			drawerText.setHeight(0);
		}
		else
		{
			// A name takes back the height that a recycled row may have lost.
			drawerText = (TextView) convertView.findViewById(R.id.temp_name);
			drawerText.setMaxHeight(Integer.MAX_VALUE);
			drawerText.setText(artistName);
		}
		
		String duration = item.getString("displayduration");
		drawerText = (TextView) convertView.findViewById(R.id.temp_ts);
		drawerText.setText(context2.getString(R.string.time) + " " + duration + " | ");

		String size = item.getString("size");
		// An empty "size" falls back to "filesize"; either way the label is the localized size
		// word, a space, then the value.
		if(size.length() == 0)
		{
			size = item.getString("filesize");
		}
								
		drawerText = (TextView) convertView.findViewById(R.id.temp_size);
		size = context2.getString(R.string.size) + " " + size;
		drawerText.setText(size);

		final View taskCompletionHintView = convertView.findViewById(R.id.task_view);
		// Each bind starts collapsed, since a recycled row may have been the expanded one.
		taskCompletionHintView.setVisibility(View.GONE);

		// Button clicks go to the MusicBox activity, and each button's tag is this item, so the
		// activity can tell which track was acted on.
		convertView.findViewById(R.id.track_play).setOnClickListener((MusicBox)context2);
		convertView.findViewById(R.id.track_queue).setOnClickListener((MusicBox)context2);
		convertView.findViewById(R.id.track_add).setOnClickListener((MusicBox)context2);
		convertView.findViewById(R.id.track_share).setOnClickListener((MusicBox)context2);
		convertView.findViewById(R.id.track_queue).setTag(item);
		convertView.findViewById(R.id.track_play).setTag(item);
		convertView.findViewById(R.id.track_add).setTag(item);
		convertView.findViewById(R.id.track_share).setTag(item);
		convertView.findViewById(R.id.track_play).setTag(item);

		ImageView imageView = (ImageView) convertView.findViewById(R.id.temp_icon);
		imageView.setTag(item);

		String artWorkUrl = item.getString("packshot");
		imageLoader2.displayImage(artWorkUrl, imageView);

		convertView.setOnClickListener(this);
		convertView.setTag(item);
		// This replaces the item tag set on the icon above, so the icon's tag ends up as the row
		// view.
		convertView.findViewById(R.id.temp_icon).setTag(convertView);

		return convertView;
	}

	@Override
	public final void setFilter(String type)
	{
		sortKey = type;
	}

	@Override
	public final void setSelectable(boolean isSelectable)
	{
		expanded = isSelectable;
	}

	@Override
	public final void setVisible(boolean flag)
	{
		enabled = flag;
	}

	@Override
	public final void deactivate()
	{
		// Nothing in this adapter sets hintEnabled back to true once it has been deactivated.
		hintEnabled = false;
	}

	@Override
	public final void setItems(Vector items)
	{
		this.items = items;
	}

	@Override
	public final void clear()
	{
		items.clear();
	}

	@Override
	public final void release()
	{
		// After release both items and imageLoader2 are null, so the adapter cannot count or bind
		// rows again.
		items.clear();
		imageLoader2.clearCache();
		items = null;
		imageLoader2 = null;
	}

	@Override
	public final String getFilter()
	{
		return sortKey;
	}

	@Override
	public final Vector getItems()
	{
		return items;
	}

	@Override
	public final boolean isSelectable()
	{
		return expanded;
	}

	@Override
	public final boolean isVisible()
	{
		return enabled;
	}

	@Override
	public final boolean isActive()
	{
		return hintEnabled;
	}

	@Override
	public final void onClick(View view)
	{
		// A previously expanded view that is still shown is hidden under a collapse animation; one
		// no longer shown is left alone and its reference is simply overwritten below.
		if (expandedView != null && expandedView.isShown()){
			ExpandCollapseAnimation animation = new ExpandCollapseAnimation(expandedView);
			expandedView.setAnimation(animation);
			expandedView.setVisibility(View.GONE);
			expandedView = null;
		}
		View taskView = view.findViewById(R.id.task_view);
		// The expansion runs when the handler processes the message, after this click returns; the
		// tapped row serves as the anchor for matchMeasuredHeight.
		new TrackAnimationHandler(this, taskView, view).sendEmptyMessage(0);
		expandedView = taskView;
	}

	public TrackAdapter(Context context)
	{
		super(context);
		inflater2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader2 = new ImageLoader(context);
		imageLoader2.setDefaultImage(R.drawable.track);
		context2 = context;
	}

	private LayoutInflater inflater2 = null;
	/**
	 * Package-visible so that TrackAnimationHandler can read it and cast it to MusicBox.
	 */
	Context context2 = null;
	Vector items = new Vector();
	private String sortKey = "";
	private View expandedView = null;
	private boolean expanded = false;
	private boolean enabled = true;
	private boolean hintEnabled = true;
	public ImageLoader imageLoader2;
}
