package com.zalmevex.musicbox.controls;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.zalmevex.musicbox.listeners.ContentRefreshable;
import com.zalmevex.musicbox.model.Direction;

/**
 * A ListView that follows its scroll position and tells its direction listener whether the content
 * moves up, down or stops.
 */
public class ObservableListView extends ListView {
	OnScrollListener onScrollListener;
	private ContentRefreshable directionListener;
	/** Row heights by position, for the rows scrolled out of sight. */
	private final SparseIntArray rowHeights = new SparseIntArray();
	private int scrollY = 0;
	private Direction direction = Direction.STOP;
	/** Where the finger went down, on the screen. */
	private float downY;

	public ObservableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new ScrollListenerForwarder(this));
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		this.onScrollListener = listener;
	}

	public void setDirectionListener(ContentRefreshable listener) {
		this.directionListener = listener;
	}

	/**
	 * Sums the heights of the rows above the first visible one, less that row's top, and keeps the
	 * direction of a move.
	 */
	void trackScroll() {
		View first = getChildAt(0);
		if (first == null) {
			return;
		}
		int firstPosition = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			rowHeights.put(firstPosition + i, getChildAt(i).getHeight());
		}
		int y = -first.getTop();
		for (int i = 0; i < firstPosition; i++) {
			y += rowHeights.get(i, first.getHeight());
		}
		if (y != scrollY) {
			direction = y > scrollY ? Direction.UP : Direction.DOWN;
		}
		scrollY = y;
	}

	/**
	 * Hands the direction of this touch's scroll to the direction listener when the finger lifts,
	 * so that a resize the listener makes is not read as the user's scroll. Where nothing moved
	 * under the finger (the rows all fit, or the list is at its end), the finger's own way counts.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = super.dispatchTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			direction = Direction.STOP;
			downY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float moved = event.getRawY() - downY;
			if (direction == Direction.STOP && Math.abs(moved) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				direction = moved < 0 ? Direction.UP : Direction.DOWN;
			}
			if (directionListener != null) {
				directionListener.onDirectionChanged(direction);
			}
		}
		return handled;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.scrollY = scrollY;
		return state;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		scrollY = saved.scrollY;
	}

	/**
	 * The scroll position kept across a rebuild of the view.
	 */
	static class SavedState extends View.BaseSavedState {
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();
		int scrollY;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in) {
			super(in);
			scrollY = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(scrollY);
		}
	}
}
