/*
 * Builds one ImageView per drawable id when the pager asks for a page, adds it to the container,
 * and removes it on destroy. The page object returned by instantiateItem is the view itself, so
 * isViewFromObject compares by identity.
 */
package com.zalmevex.musicbox.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page a picture, in the order of the drawables given.
 */
public final class ViewPagerAdapter extends PagerAdapter {
	private final Context context;
	private final int[] images;

	public ViewPagerAdapter(Context context, int[] images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView page = new ImageView(context);
		// The pager only asks for positions below getCount, so the index stays within the array.
		page.setImageResource(images[position]);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object page) {
		container.removeView((View) page);
	}

	@Override
	public boolean isViewFromObject(View view, Object page) {
		return view == page;
	}
}
