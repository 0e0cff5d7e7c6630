/*
 * Lets the user drag a row. A press in the grab zone copies the row's pixels into a bitmap shown
 * in its own untouchable window, and move events slide that window with the finger. The next event
 * of any other kind removes the window and hands the source and target positions to the
 * ItemMoveListener. While a drag is active, every event is consumed.
 */
package com.zalmevex.musicbox.draglist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

public class DragNDropListView extends ListView 
{
	boolean dragging;
	ImageView dragView;

	int touchOffset;

	int dragPosition;
	int dropPosition;

	ItemMoveListener dropListener;
	DragCallback dragCallback;
	Reorderable reorderable;

	/**
	 * Compared as width*dragZoneQuarter/4 in integer math: with a value of 3 on a 400-pixel-wide
	 * list, a press must land right of x 300 to start a drag.
	 */
	public int dragZoneQuarter = 4;

	public DragNDropListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private void moveDragView(int y)
	{
		if(dragView != null)
		{
			WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) dragView.getLayoutParams();
			layoutParams.x = 0;
			layoutParams.y = y - touchOffset;
			((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(dragView, layoutParams);
			if(dragCallback!=null) {
				DragCallback i = dragCallback;
			}
		}
	}

	/**
	 * Takes a child index, not an adapter position. Tells the callback first, then detaches the
	 * image window, empties the image view and drops the reference to it.
	 */
	private void removeDragView(int position)
	{
		if(dragView != null)
		{
			if(dragCallback != null)
			{
				dragCallback.onDragEnd(getChildAt(position));
			}
			dragView.setVisibility(GONE);
			((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(dragView);
			dragView.setImageDrawable(null);
			dragView = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		int action = ev.getAction();
		int x = (int)ev.getX();
		int y = (int)ev.getY();

		// A drag starts only when the touch goes down past dragZoneQuarter/4 of the row width
		if(action == MotionEvent.ACTION_DOWN && x > getWidth() * dragZoneQuarter/4)
		{
			dragging = true;
		}

		if(dragging)
		{
			switch(action)
			{

			case MotionEvent.ACTION_MOVE:
				moveDragView(y);
				break;
			// Any event other than a move ends the drag; the listener hears of it only when both
			// positions name real rows.
			default:
				dragging = false;
				dropPosition = pointToPosition(x, y);

				removeDragView(dragPosition - getFirstVisiblePosition());

				if(dropListener!=null && dragPosition!=INVALID_POSITION && dropPosition!=INVALID_POSITION)
				{
					dropListener.onItemMove(dragPosition, dropPosition);
				}
				break;
			case MotionEvent.ACTION_DOWN:
				dragPosition = pointToPosition(x, y);
				if(dragPosition != INVALID_POSITION)
				{
					int listViewPosition = dragPosition - getFirstVisiblePosition();
					// With y 120, row top 100 and raw y 300, the offset is 20 - 180 = -160, so the
					// window y is 120 + 160 = 280: the row's top moved down by the list's distance
					// from the screen top.
					touchOffset = y - getChildAt(listViewPosition).getTop();
					touchOffset -= ((int)ev.getRawY()) - y;

					// Clears any image left from an earlier drag before adding a new one.
					removeDragView(listViewPosition);

					View child = getChildAt(listViewPosition);
					if(child != null)
					{
						// The cache must be on for getDrawingCache to hold the row's pixels.
						child.setDrawingCacheEnabled(true);

						if(dragCallback != null)
						{
							dragCallback.onDragStart(child);
						}

						Bitmap bitmap = Bitmap.createBitmap(child.getDrawingCache());

						WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
						mWindowParams.gravity = Gravity.TOP;
						mWindowParams.x=0;
						mWindowParams.y = y - touchOffset;
						mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
						mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
						// The window is untouchable and unfocusable, so events keep reaching this
						// list.
						mWindowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
								| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
								| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
								| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
						mWindowParams.format = PixelFormat.TRANSLUCENT;
						mWindowParams.windowAnimations = 0;

						Context context = getContext();
						ImageView viewImg = new ImageView(context);
						viewImg.setImageBitmap(bitmap);

						((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).addView(viewImg, mWindowParams);
						dragView = viewImg;
					}
					moveDragView(y);
				}
				break;
			}
			// Consuming the event keeps the list's own scrolling and clicks out of the drag.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public final void setDragCallback(DragCallback dragCallback)
	{
		this.dragCallback = dragCallback;
	}

	public final void setDropListener(ItemMoveListener dropListener)
	{
		this.dropListener = dropListener;
	}

	public final void setReorderable(Reorderable reorderable)
	{
		this.reorderable = reorderable;
	}
}
