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

/**
 * The list adapter which provides all data to users in the friend list. This
 * allows the user to invite his friends in the contact or follow an existing
 * friend listed in the service.
 */
public final class FriendListAdapter extends BaseAdapter {

    /**
     * The layout inflater for creating UI controls.
     */
    private LayoutInflater inflater = null;

    /**
     * The list items displayed to the user.
     */
    Vector items = new Vector();

    /**
     * Currently unused.
     */
    private String filterText = "";

    /**
     * Currently unused.
     */
    private boolean selectable = false;

    /**
     * Context reference.
     */
    private Context context = null;
    
    /**
     * Currently unused.
     */
    private boolean expanded = false;
    
    /**
     * Currently unused.
     */
    private boolean showDescription = true;
    
    /**
     * Currently unused.
     */
    private boolean showIcon = true;

    /**
     * The image loader that displays the images of the list items.
     */
    public ImageLoader imageLoader;
    
    /**
     * Instantiates a new friend list adapter with context and view resources
     * 
     * @param context
     *            the context
     */
    public FriendListAdapter(Context context) {

	// Initialize the image inflater and loader
	inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	imageLoader = new ImageLoader(context);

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
     * Removes all items currently held by the adapter.
     */
    public final void clearItems() {
	items.clear();
    }

    /**
     * Clears the items and the image loader and drops the references to both.
     */
    public final void release() {
	// After release, items and imageLoader are null, and getCount or getView would throw. Detach
	// the adapter from its list first.
	items.clear();
	imageLoader.clearCache();
	items = null;
	imageLoader = null;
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
	    convertView = inflater.inflate(R.layout.template_friend_item, null);

	// Set the contact user name
	String name = content.getString("name");
	TextView textView = (TextView) convertView
		.findViewById(R.id.temp_title);
	textView.setText(name);

	// Extract the right type of title for the data
	String type = "";
	String title = content.getString("isexistinguser");
	// "n" shows Invite. "y" shows Follow or Following depending on "following". Any other value
	// leaves the raw flag as the button text and type empty.
	if (title.equalsIgnoreCase("n")) {
	    title = context.getString(R.string.invite);
	    type = "Invite";
	} else if (title.equalsIgnoreCase("y")) {
	    if (content.getString("following").equalsIgnoreCase("n")) {
		title = context.getString(R.string.follow);
		type = "Follow";
	    } else {
		title = context.getString(R.string.following);
		type = "Following";
	    }
	}

	// Interact with this text (eg: follow, unfollow, invite etc.)
	content.put("type", type);
	TextView tv = (TextView) convertView.findViewById(R.id.invite_btn);
	tv.setText(title);
	// The tag is the item map, which now includes "type", so the click handler sees the action the
	// button shows.
	tv.setTag(content);
	tv = (TextView) convertView.findViewById(R.id.invite_btn);
	// The context must be the MusicBox activity, or this cast throws ClassCastException.
	tv.setOnClickListener((MusicBox) context);

	// Set the contact image
	ImageView imageView = (ImageView) convertView
		.findViewById(R.id.temp_icon);
	imageView.setTag(content);
	String image = content.getString("profilepic");
	// When the profile picture is empty, the preview image is used instead.
	image = image.length() == 0 ? content.getString("preview") : image;
	imageLoader.displayImage(image, imageView);

	// Associate the item with this view
	convertView.setTag(content);
	return convertView;
    }
}
