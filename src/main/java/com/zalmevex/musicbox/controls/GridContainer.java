package com.zalmevex.musicbox.controls;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Simple FrameLayout that aligns its left edge with the grid's left padding
 * and takes the width of the grid's content area.
 */
final class GridContainer extends FrameLayout {

	final CustomGrid grid;

	public GridContainer(CustomGrid grid, Context context) {
		super(context);
		this.grid = grid;
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		// Pins the left edge to the grid's left padding plus this container's own, shifting before
		// the children are laid out.
		int adjustment = this.grid.getPaddingLeft() + this.getPaddingLeft();
		if (adjustment != left) {
			this.offsetLeftAndRight(adjustment - left);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the grid's content width, keeping the incoming mode; a 480 px grid with 10 px
		// padding each side gives 460. The grid must already be measured.
		int adjustment = grid.getMeasuredWidth() - grid.getPaddingLeft()
				- grid.getPaddingRight();
		widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(adjustment,
				View.MeasureSpec.getMode(widthMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
