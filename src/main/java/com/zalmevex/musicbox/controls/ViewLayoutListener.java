/*
 * One-shot global layout listener for SideViewControl. On the first layout pass it detaches itself
 * and rebuilds the container's children at sizes supplied by a LayoutCallback. It adds the widths
 * of the first visibleCount children into scrollOffset, then posts a ScrollRunnable that scrolls
 * past them.
 */
package com.zalmevex.musicbox.controls;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

final class ViewLayoutListener implements
		ViewTreeObserver.OnGlobalLayoutListener {
	final SideViewControl control;
	View views[];
	LayoutCallback layoutCallback;
	int visibleCount;
	int scrollOffset ;
	ViewGroup container;;

	public ViewLayoutListener(SideViewControl sideviewcontrol,
			ViewGroup viewgroup, View aview[], LayoutCallback calback) {
		super();
		this.control = sideviewcontrol;
scrollOffset=0;
		this.container = viewgroup;
		this.views = aview;
		this.visibleCount = 1;
		this.layoutCallback = calback;
	}

	@Override
	public final void onGlobalLayout() {
		HorizontalScrollView horizontalscrollview = this.control;
		// Removing itself first makes this run only once; the addView calls below would otherwise
		// trigger it again.
		horizontalscrollview.getViewTreeObserver()
				.removeGlobalOnLayoutListener(this);

		this.layoutCallback.reset();
		// Assumes the container already holds at least views.length children at its front.
		this.container.removeViewsInLayout(0, this.views.length);
		int i = horizontalscrollview.getMeasuredWidth();
		int j = horizontalscrollview.getMeasuredHeight();

		int ai[] = new int[2];
		 scrollOffset=0;
		for (int k = 0; k < this.views.length; k++) {
			// The callback writes the width into ai[0] and the height into ai[1]; the array is
			// reused, so any entry it leaves unset keeps the previous child's value.
			this.layoutCallback.measureChild(k, i, j, ai);
			this.views[k].setVisibility(View.VISIBLE);
			this.container.addView(this.views[k], ai[0], ai[1]);
			// With visibleCount 1 and a first child 300 px wide, scrollOffset becomes 300, so the
			// scroll lands on the second child.
			if (k < this.visibleCount)
				scrollOffset+=ai[0];
		}
		 Handler handler = new Handler();
		 
		// Posting defers the scroll until this layout pass has placed the new children.
		handler.post(new ScrollRunnable(this,horizontalscrollview));		

	}
}
