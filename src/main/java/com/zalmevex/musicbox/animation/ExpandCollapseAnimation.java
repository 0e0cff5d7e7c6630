package com.zalmevex.musicbox.animation;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height over 200 ms. A view that is GONE or INVISIBLE when this is built
 * expands to its height; a visible view collapses and ends GONE.
 */
public final class ExpandCollapseAnimation extends Animation {
    private View view;
    private int originalHeight;
    private int visibility;

    /**
     * Initializes expand collapse animation
     * 
     * @param view
     *            The view to animate
     */
    public ExpandCollapseAnimation(View view) {
	this.setDuration(200);
	this.view = view;
	// Read before the height is zeroed below, because it is the target for expanding. The
	// animation multiplies it, so it should be a pixel height, such as one set by
	// matchMeasuredHeight.
	this.originalHeight = this.view.getLayoutParams().height;
	this.visibility = this.view.getVisibility();
	// A hidden view is made visible at height 0 so it grows from nothing instead of appearing at
	// full size.
	if (this.visibility == View.GONE || this.visibility == View.INVISIBLE) {
	    this.view.setVisibility(View.VISIBLE);
	    this.view.getLayoutParams().height = 0;
	}
    }

    /**
     * Matches the measured height of an animatable view with given content view
     * 
     * @param activity
     *            the activity whose display width is used for measuring
     * @param animatableView
     *            the view whose height is set
     * @param contentView
     *            the view that is measured
     */
    public static void matchMeasuredHeight(Activity activity,
	    View animatableView, View contentView) {
	DisplayMetrics metrics = new DisplayMetrics();
	WindowManager windowManager = (WindowManager) activity
		.getWindowManager();
	Display display = windowManager.getDefaultDisplay();
	display.getMetrics(metrics);

	int width = metrics.widthPixels;
	// UNSPECIFIED lets the content take its full natural height while its width is fixed to the
	// display width.
	int height = MeasureSpec.makeMeasureSpec(0 /* any */,
		MeasureSpec.UNSPECIFIED);
	contentView.measure(MeasureSpec.makeMeasureSpec(width,
		MeasureSpec.EXACTLY), height);
	// Padding is taken off the measured height. For example, 300 measured minus 10 top and 10
	// bottom gives 280.
	int measuredHeight = contentView.getMeasuredHeight()
		- (contentView.getPaddingTop() + contentView.getPaddingBottom());
	LayoutParams layoutParams = animatableView.getLayoutParams();
	layoutParams.height = measuredHeight;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime,
	    Transformation transformation) {
	super.applyTransformation(interpolatedTime, transformation);
	// With an original height of 200 at time 0.25, an expanding view is 50 high and a collapsing
	// view is 150.
	if (interpolatedTime < 1f) {
	    // Animation in progress: grow a hidden view, shrink a visible one.
	    if (this.visibility == View.GONE || this.visibility == View.INVISIBLE)
		this.view.getLayoutParams().height = (int) (this.originalHeight * interpolatedTime);
	    else
		this.view.getLayoutParams().height = this.originalHeight
			- (int) (this.originalHeight * interpolatedTime);
	    this.view.requestLayout();
	} else {
	    // Animation finished.
	    if (this.visibility == View.GONE || this.visibility == View.INVISIBLE) {
		this.view.getLayoutParams().height = this.originalHeight;
		this.view.requestLayout();
	    } else {
		this.view.getLayoutParams().height = 0;
		this.view.setVisibility(View.GONE);
		this.view.requestLayout();
		// The height is restored after hiding, so a later animation on this view reads the full
		// height again.
		this.view.getLayoutParams().height = this.originalHeight;
	    }
	}
    }
}
