/*
 * A horizontal scroller that the user cannot drag: both touch hooks return false, so any scrolling
 * has to be done from code. addViews appends the given views, hidden but still taking layout
 * space, to the scroller's first child, which must already be a ViewGroup. It then registers a
 * ViewLayoutListener carrying the views and callback on the global-layout observer.
 */
package com.zalmevex.musicbox.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that ignores touch input and hosts the given views
 * in its first child.
 */
public class SideViewControl extends HorizontalScrollView {

	public SideViewControl(Context context) {
		super(context);
		init();
	}

	public SideViewControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideViewControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
	}

	/**
	 * Requires a first child that is a ViewGroup. INVISIBLE views still take part in layout, so
	 * their sizes are known when the layout listener runs.
	 */
	public final void addViews(View[] views, LayoutCallback callback) {
		ViewGroup container = (ViewGroup) getChildAt(0);
		for (int i = 0; i < views.length; i++) {
			// By default they will not be visible
			views[i].setVisibility(View.INVISIBLE);
			container.addView(views[i]);
		}
		ViewLayoutListener listener = new ViewLayoutListener(this, container,
				views, callback);
		getViewTreeObserver()
				.addOnGlobalLayoutListener(listener);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

}
