package com.zalmevex.musicbox.controls;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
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
	 * Sums the heights of the rows above the first visible one, less that row's top, and reports a
	 * change of direction.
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
		Direction now = y > scrollY ? Direction.UP : y < scrollY ? Direction.DOWN : Direction.STOP;
		scrollY = y;
		if (now != direction) {
			direction = now;
			if (directionListener != null) {
				directionListener.onDirectionChanged(now);
			}
		}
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
