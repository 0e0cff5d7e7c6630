/*
 * Scrolls a HorizontalScrollView sideways by the offset that ViewLayoutListener computes, as a
 * task posted after the children are added.
 */
package com.zalmevex.musicbox.controls;

import android.widget.HorizontalScrollView;

 final class ScrollRunnable implements Runnable {
	private final HorizontalScrollView scrollView;
	final ViewLayoutListener layoutListener;
	ScrollRunnable(ViewLayoutListener viewLayoutListener,HorizontalScrollView scroll) {
		this.layoutListener = viewLayoutListener;
		this.scrollView = scroll;
	}

	@Override
	public final void run() {
		
		// The offset is read when this runs, not when the task is constructed.
		scrollView.scrollBy(layoutListener.scrollOffset, 0);
		
	}
}
