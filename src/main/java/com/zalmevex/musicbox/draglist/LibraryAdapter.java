/*
 * Binds a Vector of HeaderMap rows to the library row layout, filling in title, artist, count,
 * duration, size and artwork, most of them with fallback keys. When a drag ends, it reorders the
 * Vector. getView also writes each row's index into its map under "position" and tags the delete
 * button with that map, so the click handler can tell which row was pressed.
 */
package com.zalmevex.musicbox.draglist;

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

import java.util.ArrayList;
import java.util.Vector;

public final class LibraryAdapter extends BaseAdapter
implements ItemMoveListener, Reorderable {
	private LayoutInflater inflater = null;
	Vector items = new Vector();
	public ImageLoader imageLoader;
	public boolean enabled = true;
	/**
	 * getView casts this again to MusicBox, so the adapter must be built with a MusicBox or
	 * binding a row throws ClassCastException.
	 */
	private Context clickListener = null;
	private int placeholderRes = -1;
	public LibraryAdapter(Context context) {
		this.context = context;
		int[] androidids = new int[1];
		androidids[0] =android.R.layout.simple_list_item_1;
		int[] uiids = new int[1];
		uiids[0] = android.R.id.text1;
		inflater = LayoutInflater.from(context);
		clickListener = (Context) context;
		imageLoader = new ImageLoader(context);
		imageLoader.setDefaultImage(R.drawable.album);
		placeholderRes = R.drawable.album;
	}
	Context context;
	ArrayList pending = new ArrayList();

	ImageView optionsView,deleteButton,menuButton;

	/**
	 * Moving from 1 to 3 in A,B,C,D,E marks B, C and D with flag "true", removes B and inserts it
	 * at index 3, giving A,C,D,B,E. Only from is bounds-checked, so to must already be a valid
	 * index.
	 */
	@Override
	public final void onItemMove(int from, int to) {		
		if(items.size()>from) {
			HeaderMap map = (HeaderMap) items.get(from);		
			if(from<to) {
				for(int i = from; i<=to; i++) 
					((HeaderMap)items.get(i)).setString("flag", "true");
			}
			else {
				for(int i = from; i>=to; i--) 
					((HeaderMap)items.get(i)).setString("flag", "true");
			}
			items.remove(from);
			items.add(to, map);
		}
	}
	/**
	 * Keeps the caller's Vector itself, so later moves reorder the caller's list too.
	 */
	public final void setItems(Vector music) {
		items = music;
	}
	@Override
	public final int getCount() {
		return items.size();
	}

	/**
	 * Returns the position, not the row; rows are read from items directly.
	 */
	@Override
	public final Object getItem(int position) {
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {			
		final HeaderMap m = (HeaderMap) items.get(position);
		m.setString("position", position+"");
		if(convertView==null) 
			convertView = inflater.inflate(R.layout.template_mylib_item, null);		
		convertView.getTag();

		convertView.findViewById(R.id.del_btn).setOnClickListener((MusicBox) clickListener);
		convertView.findViewById(R.id.del_btn).setTag(m);

		// HeaderMap returns an empty string for a missing key, so the length tests pick the first
		// of name, title and pname that is set.
		String title = m.getString("name");
		if(title.length() == 0) {
			title = m.getString("title");
		}
		if(title.length() == 0) {
			title = m.getString("pname");
		}
		// These fields are overwritten on every bind, so they hold the views of the last row
		// drawn.
		optionsView = ((ImageView)convertView.findViewById(R.id.temp_options));
		deleteButton = ((ImageView)convertView.findViewById(R.id.del_btn));
		menuButton = ((ImageView)convertView.findViewById(R.id.menu_img));
		optionsView.setVisibility(View.GONE);
		deleteButton.setVisibility(View.VISIBLE);
		menuButton.setVisibility(View.VISIBLE);
		((TextView)convertView.findViewById(R.id.temp_title)).setText(title);
		String artist = m.getString("artistname");
		// An empty artist collapses its line to zero height; an artist takes it back in a recycled
		// row.
		if(artist.length()==0) 
			((TextView)convertView.findViewById(R.id.temp_name)).setHeight(0);
		else {
			((TextView)convertView.findViewById(R.id.temp_name)).setMaxHeight(Integer.MAX_VALUE);
			((TextView)convertView.findViewById(R.id.temp_name)).setText(artist);
		}
		// Takes the first non-empty of four count keys; when all four are empty, the label shows
		// with nothing after it.
		String nfs = m.getString("contentcount");
		if(nfs.length()==0) nfs = m.getString("trackcount");
		if(nfs.length()==0) nfs = m.getString("count");
		if(nfs.length()==0) nfs = m.getString("itemcount");
		((TextView)convertView.findViewById(R.id.temp_nfs)).setText(String.valueOf(context.getString(R.string.nos))+" "+nfs);
		String time = m.getString("displayduration");
		((TextView)convertView.findViewById(R.id.temp_duration)).setText(String.valueOf(context.getString(R.string.time)+" "+time+" | "));

		String size = m.getString("filesize");
		if(size.length()==0) size = m.getString("size");
		((TextView)convertView.findViewById(R.id.temp_size)).setText(String.valueOf(context.getString(R.string.size)+" "+size));
		ImageView imgView = ((ImageView)convertView.findViewById(R.id.temp_icon));
		imgView.setTag(m);


		String url = m.getString("packshot");
		// The loader was given the album drawable as its default in the constructor.
		imageLoader.displayImage(url, imgView);


		convertView.setTag(m);
		return convertView;
	}


}
