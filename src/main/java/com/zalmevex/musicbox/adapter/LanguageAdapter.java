package com.zalmevex.musicbox.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.imageloader.ImageLoader;

/**
 * The list adapter which provides all data to users in the language options
 * list. This allows the user to select a particular supported language from the
 * given list options.
 */
public final class LanguageAdapter extends BaseAdapter {

    /**
     * The layout inflater for creating UI controls.
     */
    private LayoutInflater inflater = null;

    /**
     * The language names shown in the list.
     */
    String[] items = new String[2];

    /**
     * The current selected index position for the visually selected item by the
     * user.
     */
    private int selectedPosition = -1;

    /**
     * The image loader created for this adapter.
     */
    public ImageLoader imageLoader;
    
    /**
     * Instantiates a new language adapter with context and view resources
     * 
     * @param context
     *            the context
     */
    public LanguageAdapter(Context context) {

	// Initialize the image inflater and loader
	inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	imageLoader = new ImageLoader(context);

    }

    /**
     * Updates the current selected index position for the visually selected
     * item by the user.
     * 
     * @param position
     *            the new selected position
     */
    public final void setSelectedPosition(int position) {
	// -1 highlights no row. Rows take the new color only when the list binds them again.
	selectedPosition = position;
    }

    /**
     * Sets the language names shown in the options list.
     * 
     * @param items
     *            the new items
     */
    public final void setItems(String[] items) {
	// The array is kept as given and its length is the row count. Until it is set, items holds two
	// null entries.
	this.items = items;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public final int getCount() {
	return items.length;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public final Object getItem(int position) {
	// This returns the position, not the language name; the name is on the row view's tag.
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

	// Retrieve data to be viewed at this position
	String item = items[position];

	// Create view item for showing the language at this position
	if (convertView == null)
	    convertView = inflater.inflate(R.layout.template_lang_item, null);
	TextView textView = (TextView) convertView
		.findViewById(R.id.temp_title);
	textView.setText(item);

	// Set color based on selection
	textView.setTextColor(Color.parseColor("#7a7975"));
	if (selectedPosition == position)
	    textView.setTextColor(Color.parseColor("#000000"));

	// Associate language data with view and return
	convertView.setTag(item);
	// The row's tag holds the language name, so a click handler can read it from the view.
	return convertView;
    }
}
