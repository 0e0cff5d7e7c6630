/*
 * Shows a content group's header: title, track count with duration, size, artist and cover image,
 * plus add-to-queue, share and download buttons. onAttach stores the main activity, and
 * onCreateView inflates the layout and keeps its root and icon views. bindDetails must be called
 * afterwards to fill these views from a HeaderMap, trying alternative keys in turn for each value.
 * The cover loads at once when an image size is stored; otherwise it loads after layout, through a
 * listener given the icon view and the bare URL.
 */
package com.zalmevex.musicbox.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.imageloader.ImageLoader;
import com.zalmevex.musicbox.model.HeaderMap;

import java.lang.ref.WeakReference;

public class ContentGroupDetails extends ParentFragment {

	MusicBox musicBox = null;
	int listingType = 0;
	public ImageLoader imageLoader = null;
	/**
	 * Held weakly, so this fragment does not keep the listener alive; set through setListener.
	 */
	protected WeakReference listener = null;
	private ImageView iconView = null;
	View rootView = null;

	final void loadImage(ImageView iconView, String url) {
		imageLoader.display(url, iconView, 2);
	}

	public final String getTitle() {
		return ((TextView) rootView.findViewById(R.id.temp_title)).getText()
				.toString();
	}

	/**
	 * Works on rootView and iconView, so onCreateView must have run first. Each value tries its
	 * keys in order until one is non-empty; for example, an item with empty "title" and "name" but
	 * "pname" set shows pname.
	 */
	public final void bindDetails(HeaderMap item) {
		rootView.findViewById(R.id.temp_album_atq).setOnClickListener(
				new ContentGroupAddToQueueListener(this, item));
		rootView.findViewById(R.id.temp_album_share).setOnClickListener(
				new ContentGroupShareListener(this, item));
		rootView.findViewById(R.id.temp_album_dwnl).setOnClickListener(
				new DownloadClickListener(this, item));
		// Each call creates a new loader.
		imageLoader = new ImageLoader(musicBox);
		imageLoader.setPlaceholder(R.drawable.app_big); // Default Image

		String value = item.getString("title");
		if (value.length() == 0)
			value = item.getString("name");
		if (value.length() == 0)
			value = item.getString("pname");

		((TextView) rootView.findViewById(R.id.temp_title)).setText(value);

		String id = item.getString("id");
		if (id.length() == 0)
			id = item.getString("pid");

		rootView.findViewById(R.id.temp_title).setTag(id);

		value = item.getString("content_count");
		if (value.length() == 0)
			value = item.getString("trackcount");
		if (value.length() == 0)
			value = item.getString("count");
		// If no count key is filled, the total comes from the nested "pager" map's "totalrecords".
		// With no pager, the count stays empty.
		if (value.length() == 0) {
			HeaderMap map = (HeaderMap) item.get("pager");
			if (map != null) {
				value = map.getString("totalrecords");
			}
		}
		// For example, count "12" and duration "45:00" show "12 songs | 45:00", using the
		// localized word for songs.
		if(item.getString("displayduration").length() > 0) {
			((TextView) rootView.findViewById(R.id.temp_nfs)).setText(value + " "
					+ getString(R.string.songs) + " | "
							+ item.getString("displayduration"));
		}  else { 
				((TextView) rootView.findViewById(R.id.temp_nfs)).setText(value + " "
				+ getString(R.string.songs));
		}

		value = item.getString("size");
		if (value.length() == 0)
			value = item.getString("filesize");
		((TextView) rootView.findViewById(R.id.temp_ts)).setText(value);

		value = item.getString("artistname");
		// The by-line is only set when an artist name exists; otherwise the layout's text stays.
		if (value.length() != 0)
			((TextView) rootView.findViewById(R.id.temp_by)).setText(new StringBuilder(
					String.valueOf(getString(R.string.by))).append(" ").append(value)
					.toString());

		value = item.getString("packshot");
		if (value.length() == 0)
			value = item.getString("preview");

		// A stored size suffix is appended directly to the packshot or preview URL.
		String imgSize = musicBox.getStoredValue("imageSize");
		if (imgSize.length() > 0)
			loadImage(iconView, value + imgSize);
		else {
			// otherwise load the image lazily, by registering a ViewTreeObserver
			final ViewTreeObserver observer = iconView
					.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new ImageSizeLayoutListener(
					this, iconView, value));
		}
	}

	public final void setListener(ContentActionListener listener) {
		this.listener = new WeakReference(listener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		musicBox = (MusicBox) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		listingType = bundle.getInt("isAlbumListing", 0);
		rootView = inflater.inflate(R.layout.template_contentgroupdetails,
				container, false);
		iconView = ((ImageView) rootView.findViewById(R.id.temp_album_icon));
		// Listing type 5 shows the add button, wired to the main activity, and is then treated as
		// type 2.
		if (listingType == 5) {
			rootView.findViewById(R.id.temp_album_add).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.temp_album_add).setOnClickListener(musicBox);
			listingType = 2;
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Clears the icon's image and drops the field, so the fragment keeps no reference to the
		// destroyed view.
		try {
			if (iconView != null) {
				iconView.setImageBitmap(null);
				iconView.setImageDrawable(null);
				iconView = null;
			}
		} catch (Exception ex) {
		}
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
}
