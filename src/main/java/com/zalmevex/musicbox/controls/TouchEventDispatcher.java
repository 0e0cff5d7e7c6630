/*
 * Delivers a stored MotionEvent to a parent ViewGroup when the Runnable runs, letting a caller
 * defer the touch.
 */
package com.zalmevex.musicbox.controls;

import android.view.MotionEvent;
import android.view.ViewGroup;

final class TouchEventDispatcher implements Runnable
{
	final ObservableListView listView;
	private final ViewGroup parent;
	private final MotionEvent event;
	TouchEventDispatcher(ObservableListView listview, ViewGroup viewgroup, MotionEvent motionevent)
	{
		super();
		this.listView=listview;
		this.parent = viewgroup;
		this.event = motionevent;
	}

	@Override
	public final void run()
	{
		// The event is dispatched as stored, with no adjustment of its coordinates.
		this.parent.dispatchTouchEvent(this.event);
	}
}
