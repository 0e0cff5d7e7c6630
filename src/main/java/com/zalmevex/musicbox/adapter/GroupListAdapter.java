package com.zalmevex.musicbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.imageloader.ImageLoader;
import com.zalmevex.musicbox.model.HeaderMap;

import java.util.Vector;

/**
 * The list adapter which provides all data to users in the list. This allows
 * each list item view to be interactive by listening for user actions and
 * providing updates.
 */
public final class GroupListAdapter extends BaseAdapter {

    /**
     * The layout inflater for creating UI controls.
     */
    private LayoutInflater inflater = null;

    /**
     * The list items displayed to the user.
     */
    Vector items = new Vector();

    /**
     * The label stored for this list.
     */
    private String label = "";

    /**
     * <code>true</code> if the list is marked as enabled, <code>false</code>
     * otherwise
     */
    private boolean enabled = false;

    /**
     * Currently unused.
     */
    private boolean expanded = false;

    /**
     * <code>true</code> if a header is to be shown for this list,
     * <code>false</code> otherwise
     */
    private boolean showHeader = true;

    /**
     * <code>false</code> once the list has been deactivated.
     */
    private boolean active = true;

    /**
     * Context reference.
     */
    private Context context = null;

    /**
     * The image loader that displays the images of the list items.
     */
    public ImageLoader imageLoader;

    /**
     * Instantiates a new group list adapter with context and view resources
     * 
     * @param context
     *            the context
     * @param fallback
     *            the drawable resource handed to the image loader
     */
    public GroupListAdapter(Context context, int fallback) {

	// Initialize the image inflater and loader
	inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	imageLoader = new ImageLoader(context);
	// The fallback drawable is shown for items whose image is missing or still loading.
	imageLoader.setPlaceholder(fallback);

	// Set context
	this.context = context;

    }

    /**
     * Gets the current vector containing the list items.
     * 
     * @return the current list of items
     */
    public final Vector getItems() {
	return items;
    }

    /**
     * Sets the label stored for this list.
     * 
     * @param label
     *            the new label
     */
    public final void setLabel(String label) {
	this.label = label;
    }

    /**
     * Replaces the list items used by this adapter.
     * 
     * @param items
     *            the list of items to be used in this list.
     */
    public final void setItems(Vector items) {
	// The vector is shared with the caller, so clearItems and release also empty the caller's
	// vector.
	this.items = items;
    }

    /**
     * Marks the list as enabled or not.
     * 
     * @param enabled
     *            the new enabled flag
     */
    public final void setEnabled(boolean enabled) {
	this.enabled = enabled;
    }

    /**
     * Removes all items currently held by the adapter.
     */
    public final void clearItems() {
	items.clear();
    }

    /**
     * Sets whether a header is to be shown for this list.
     * 
     * @param showHeader
     *            the new header flag
     */
    public final void setShowHeader(boolean showHeader) {
	this.showHeader = showHeader;
    }

    /**
     * Clears the items and the image loader and drops the references to both.
     */
    public final void release() {
	items.clear();
	imageLoader.clearCache();
	// After release, items and imageLoader are null, and getCount or getView would throw. Detach
	// the adapter from its list first.
	items = null;
	imageLoader = null;
    }

    /**
     * Gets the label stored for this list.
     * 
     * @return the label assigned to this list
     */
    public final String getLabel() {
	return label;
    }

    /**
     * @return <code>true</code> if the list is marked as enabled
     */
    public final boolean isEnabled() {
	// This takes no position, so it does not override the adapter's per-row isEnabled(int). It
	// only reports the stored flag.
	return enabled;
    }

    /**
     * @return <code>true</code> if a header is to be shown for this list
     */
    public final boolean isShowHeader() {
	return showHeader;
    }

    /**
     * @return <code>false</code> once the list has been deactivated
     */
    public final boolean isActive() {
	return active;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public final int getCount() {
	return items.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public final Object getItem(int position) {
	return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public final long getItemId(int position) {
	// Ids are 1-based, so position 0 has id 1.
	return position + 1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

	// Retrieve the item to be viewed at this position
	HeaderMap content = (HeaderMap) items.get(position);

	// Create view item for showing data and input ui components
	if (convertView == null)
	    convertView = inflater.inflate(R.layout.template_group_item, null);

	// Read the title of the item
	String title = content.getString("name");
	// The title is the first non-empty value of name, title and pname, tried in that order.
	if (title.length() == 0)
	    title = content.getString("title");
	if (title.length() == 0)
	    title = content.getString("pname");
	TextView textView = (TextView) convertView
		.findViewById(R.id.temp_title);
	textView.setText(title);

	// Read the artist of the item
	title = content.getString("artistname");
	// An empty artist collapses that line to zero height instead of leaving a blank gap; an
	// artist takes its height back in a recycled row.
	if (title.length() == 0)
	    ((TextView) convertView.findViewById(R.id.temp_name)).setHeight(0);
	else {
	    ((TextView) convertView.findViewById(R.id.temp_name)).setMaxHeight(Integer.MAX_VALUE);
	    ((TextView) convertView.findViewById(R.id.temp_name)).setText(title);
	}

	// Read the number of songs in the item
	title = content.getString("contentcount");
	// The count is the first non-empty value of contentcount, trackcount, count and itemcount. If
	// all are empty, the label is only the R.string.nos text and a space.
	if (title.length() == 0)
	    title = content.getString("trackcount");
	if (title.length() == 0)
	    title = content.getString("count");
	if (title.length() == 0)
	    title = content.getString("itemcount");
	((TextView) convertView.findViewById(R.id.temp_nfs))
		.setText(context.getString(R.string.nos) + " " + title);

	// Read the CT value of the item
	title = content.getString("CT");
	((TextView) convertView.findViewById(R.id.temp_ts)).setText(title);

	// Read the duration of the item if available
	title = content.getString("displayduration");
	// The trailing " | " separates the duration from the size text that follows it. Without a
	// duration the text is emptied, so a recycled row shows none.
	if (title.length() > 0) {
	    ((TextView) convertView.findViewById(R.id.temp_duration))
		    .setText(context.getString(R.string.time) + " " + title
			    + " | ");
	} else
	    ((TextView) convertView.findViewById(R.id.temp_duration)).setText("");

	// Read the size of the item if available
	title = content.getString("filesize");
	// The size is filesize, or size when filesize is empty. It is shown only when one of them is
	// non-empty; otherwise the text is emptied.
	if (title.length() == 0)
	    title = content.getString("size");
	if (title.length() > 0) {
	    ((TextView) convertView.findViewById(R.id.temp_size))
		    .setText(context.getString(R.string.size) + " " + title);
	} else
	    ((TextView) convertView.findViewById(R.id.temp_size)).setText("");

	// Set the item image
	ImageView imageView = (ImageView) convertView
		.findViewById(R.id.temp_icon);
	imageView.setTag(content);
	// The packshot is used when present; otherwise the preview image is used.
	String image = content.getString("packshot");
	image = image.length() == 0 ? content.getString("preview") : image;
	imageLoader.displayImage(image, imageView);

	// Associate the item with this view
	convertView.setTag(content);
	return convertView;
    }

    /**
     * Marks the list as inactive.
     */
    public final void deactivate() {
	// This only clears the flag; nothing in this adapter reads it except isActive.
	active = false;
    }
}
