/*
 * A circular progress view drawn as a rim with inner and outer contour rings, a bar arc swept by
 * gearPosition, a progress arc swept by progress, and a black centre disk. Both sweeps are stored
 * in degrees. setProgress and animateProgress convert a value in 0..max into degrees, so
 * setMaxProgress must come first; while max is 0 they change nothing. Touches on the ring turn
 * their angle back into a value, set the bar and notify the ProgressListener. onMeasure forces a
 * square size, and onSizeChanged centres the wheel, builds its rectangles and configures the
 * paints.
 */
package com.zalmevex.musicbox.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalmevex.musicbox.R;

public class ProgressWheel extends View {

	// Sizes (with defaults)
	private int layoutHeight = 0;
	private int layoutWidth = 0;
	/**
	 * Both radii are recomputed in onSizeChanged; handleTouch uses them to decide whether a touch
	 * lies on the ring.
	 */
	private int fullRadius = 100;
	private int circleRadius = 80;
	private int barLength = 60;
	private int barWidth = 20;
	private int rimWidth = 20;
	private int textSize = 20;
	/**
	 * Used both as the contour stroke width and as part of each contour ring's offset from the
	 * rim.
	 */
	private float contourSize = 0.0F;

	// Padding (with defaults)
	private int paddingTop = 5;
	private int paddingBottom = 5;
	private int paddingLeft = 5;
	private int paddingRight = 5;

	// Colors (with defaults)
	private int progressColor = 0x66FF2A55;
	private int barColor = 0xAA000000;
	private int contourColor = 0xAA000000;
	private int circleColor = 0x00000000;
	private int rimColor = 0xAADDDDDD;
	private int backgroundColor = 0xFF000000;

	// Paints
	private Paint barPaint = new Paint();
	private Paint progressPaint = new Paint();
	private Paint circlePaint = new Paint();
	private Paint rimPaint = new Paint();
	private Paint contourPaint = new Paint();
	private Paint centerPaint = new Paint();
	// Rectangles
	private RectF rectBounds = new RectF();
	private RectF circleBounds = new RectF();
	private RectF circleOuterContour = new RectF();
	private RectF circleInnerContour = new RectF();
	// Animation
	private int animationTime = 0;
	private float animationSpeed = 100.0F;
	// Center of the view and top of the wheel
	private float gearX;
	private float gearY;
	private float progX;
	private float progY;
	private ProgressListener progListener;

	/**
	 * setProgress and animateProgress post message 0 to this handler, and stopSpinning removes any
	 * pending ones.
	 */
	private final Handler handler = new InvalidateHandler(this);
	// Sweep angles in degrees: touch position and animated progress
	int gearPosition = 0;
	/**
	 * Progress-arc sweep in degrees, drawn from the top of the wheel.
	 */
	int progress = 0;
	int max = 0;

	/**
	 * When set, onDraw draws a fixed barLength arc starting at gearPosition instead of a sweep
	 * from the top. setProgress, animateProgress and stopSpinning clear it.
	 */
	boolean isSpinning = false;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Load attributes
		final TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.ProgressWheel);

		// Attributes are read by index into R.styleable.ProgressWheel, so these indices must follow
		// that array's order.
		barWidth = (int) attributes.getDimension(10, barWidth);

		rimWidth = (int) attributes.getDimension(5, rimWidth);

		animationTime = attributes.getInteger(7, animationTime);
		// Negative animation times from the layout are clamped to 0.
		if (animationTime < 0) {
			animationTime = 0;
		}

		barColor = attributes.getColor(3, barColor);

		barLength = (int) attributes.getDimension(11, barLength);

		textSize = (int) attributes.getDimension(2, textSize);

		backgroundColor = attributes.getColor(1, backgroundColor);

		rimColor = attributes.getColor(4, rimColor);

		circleColor = attributes.getColor(8, circleColor);

		contourColor = attributes.getColor(12, contourColor);

		contourSize = attributes.getDimension(13, contourSize);

		// Recycle
		attributes.recycle();
	}

	/**
	 * Only touches in the ring band where circleRadius - 10 < distance < fullRadius + 5 change the
	 * value, and never on finger up. The angle is measured clockwise from 12 o'clock: right of the
	 * centre gives 90, below gives 180 and left gives 270.
	 */
	private void handleTouch(float x, float y, boolean isUp) {
		float distance = (float) Math.sqrt(Math.pow(x - gearX, 2)
				+ Math.pow(y - gearY, 2));

		if (distance > circleRadius - 10 && distance < fullRadius + 5 && !isUp) {

			float angle = (float) (Math.toDegrees(Math.atan2(x - gearX, gearY
					- y)) + 360.0);
			angle = (float) (angle % 360.0);

			float radians = (float) (angle < 0 ? 2 * Math.PI + angle : angle);
			// Rounded to whole degrees before scaling; for example, 90 degrees with max 200 gives
			// 90 * 200 / 360 = 50.
			int progress = Math.round(radians);

			// Integer division truncates, and a max of 0 always yields 0.
			final int finalProgress = progress * this.max / 360;
			this.setProgress(finalProgress);
			if (this.progListener != null) {
				this.progListener.onProgressChanged(finalProgress);
			}
			this.invalidate();
		} else {
			this.invalidate();
		}
	}

	/**
	 * Clearing max means later setProgress and animateProgress calls are ignored until
	 * setMaxProgress is called again.
	 */
	public final void reset() {
		this.gearPosition = 0;
		this.progress = 0;
		this.max = 0;
		this.invalidate();
	}

	public final void setProgress(int i) {

		this.isSpinning = false;

		// Guards the division below against a max of 0.
		if (this.max != 0) {
			// Example: i = 30 with max 120 gives 90 degrees. Unlike animateProgress, the value is
			// not clamped to the range.
			this.gearPosition = i * 360 / this.max;
			this.handler.sendEmptyMessage(0);
		}
	}

	public final void setListener(ProgressListener listener) {
		this.progListener = listener;
	}

	/**
	 * Also clears max and drops pending handler messages; it does not request a redraw itself.
	 */
	public final void stopSpinning() {
		this.isSpinning = false;
		this.progress = 0;
		this.gearPosition = 0;
		this.max = 0;
		this.handler.removeMessages(0);
	}

	public final void setMaxProgress(int max) {
		this.max = max;
	}

	public final int getMaxProgress() {
		return this.max;
	}

	public final synchronized void animateProgress(int progress) {

		// Clamps to 0..max; with max 100, an input of 150 becomes 100, which is a full 360-degree
		// sweep.
		progress = (progress >= 0 ? progress : 0);
		progress = (progress > this.max ? this.max : progress);

		this.isSpinning = false;

		if (this.max != 0) {
			this.progress = progress * 360 / this.max;
			this.handler.sendEmptyMessage(0);
		}
	}

	/**
	 * These getters return the fields adjusted in onSizeChanged rather than the View's own
	 * padding, so measuring and bounds use the centring padding.
	 */
	@Override
	public int getPaddingBottom() {
		return paddingBottom;
	}

	@Override
	public int getPaddingLeft() {
		return paddingLeft;
	}

	@Override
	public int getPaddingRight() {
		return paddingRight;
	}

	@Override
	public int getPaddingTop() {
		return paddingTop;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draw the inner circle
		canvas.drawArc(circleBounds, 360, 360, false, circlePaint);
		// Draw the rim

		canvas.drawArc(circleBounds, 360, 360, false, rimPaint);

		// Draw the rim contour
		canvas.drawArc(circleOuterContour, 360, 360, false, contourPaint);
		canvas.drawArc(circleInnerContour, 360, 360, false, contourPaint);
		if (this.isSpinning) {
			canvas.drawArc(circleBounds, this.gearPosition - 90, barLength,
					false, barPaint);
		} else {
			canvas.drawArc(circleBounds, -90, this.gearPosition, false,
					barPaint);
		}

		canvas.drawArc(circleBounds, -90, this.progress, false, progressPaint);

		// The disk uses circleRadius, so only the ring band outside it stays visible.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius,
				centerPaint);

	}

	/**
	 * Example: a 300x200 measure with 5-pixel padding gives a 290x190 content area. The shorter
	 * side, 190, yields a 200x200 view centred at (100,100).
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measure the ProgressWheel
		int viewWidth = getMeasuredWidth();
		int viewHeight = getMeasuredHeight();

		int newViewWidth = viewWidth - getPaddingLeft() - getPaddingRight();
		int newViewHeight = viewHeight - getPaddingTop() - getPaddingBottom();
		int shorterDimension = (newViewWidth <= newViewHeight ? newViewWidth
				: newViewHeight);
		// The centre that touches are measured from is that of the square set below.
		viewWidth = shorterDimension + getPaddingLeft() + getPaddingRight();
		viewHeight = shorterDimension + getPaddingTop() + getPaddingBottom();

		gearX = viewWidth / 2;
		gearY = viewHeight / 2;
		progX = gearX;
		progY = gearY - fullRadius;

		setMeasuredDimension(shorterDimension + getPaddingLeft()
				+ getPaddingRight(), shorterDimension + getPaddingTop()
				+ getPaddingBottom());
	}

	/**
	 * Example: w = 300 and h = 200 give minSide 200 and xPad 100, so 50 pixels are added to the
	 * left and right padding to centre the square.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Share the dimensions

		layoutWidth = w;
		layoutHeight = h;

		// Center the square wheel in the view
		int minSide = Math.min(layoutWidth, layoutHeight);
		int xPad = layoutWidth - minSide;
		int yPad = layoutHeight - minSide;

		// Each call adds the new half-difference to the current field values.
		paddingTop = getPaddingTop() + yPad / 2;
		paddingBottom = yPad / 2 + getPaddingBottom();
		paddingLeft = getPaddingLeft() + xPad / 2;
		paddingRight = getPaddingRight() + xPad / 2;

		int width = getWidth();
		int height = getHeight();

		rectBounds = new RectF(paddingLeft, paddingTop, width - paddingRight,
				height - paddingBottom);
		// The bar and rim are stroked along this rectangle, inset by barWidth so the stroke stays
		// inside the padded area.
		circleBounds = new RectF(paddingLeft + barWidth, paddingTop + barWidth,
				width - paddingRight - barWidth, height - paddingBottom
						- barWidth);

		// The inner contour sits half a rim width plus half a contour stroke inside the rim's
		// centre line, and the outer contour sits the same distance outside it.
		circleInnerContour = new RectF(circleBounds.left + (rimWidth / 2.0f)
				+ (contourSize / 2.0f), circleBounds.top + (rimWidth / 2.0f)
				+ (contourSize / 2.0f), circleBounds.right - (rimWidth / 2.0f)
				- (contourSize / 2.0f), circleBounds.bottom - (rimWidth / 2.0f)
				- (contourSize / 2.0f));

		circleOuterContour = new RectF(circleBounds.left - (rimWidth / 2.0f)
				- (contourSize / 2.0f), circleBounds.top - (rimWidth / 2.0f)
				- (contourSize / 2.0f), circleBounds.right + (rimWidth / 2.0f)
				+ (contourSize / 2.0f), circleBounds.bottom + (rimWidth / 2.0f)
				+ (contourSize / 2.0f));

		// Example: width 200, right padding 5 and barWidth 20 give fullRadius 87 and circleRadius
		// 87 - 20 + 1 = 68.
		fullRadius = (width - paddingRight - barWidth) / 2;
		circleRadius = fullRadius - barWidth + 1;

		barPaint.setColor(this.barColor);
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(this.barWidth);

		progressPaint.setColor(this.progressColor);
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(this.barWidth);

		rimPaint.setColor(this.rimColor);
		rimPaint.setAntiAlias(true);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(this.rimWidth);

		circlePaint.setColor(this.circleColor);
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.FILL);

		centerPaint.setColor(Color.BLACK);
		centerPaint.setAntiAlias(true);
		centerPaint.setStyle(Paint.Style.FILL);

		contourPaint.setColor(this.contourColor);
		contourPaint.setAntiAlias(true);
		contourPaint.setStyle(Paint.Style.STROKE);
		contourPaint.setStrokeWidth(this.contourSize);

		// Color the center paint

		this.centerPaint.setColor(Color.BLACK);
		this.centerPaint.setStrokeWidth(6.0f);
		this.centerPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// Invalidate
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Down and move update the value, while up only redraws. Returning true keeps this view
		// receiving the rest of the gesture.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handleTouch(x, y, false);
			break;
		case MotionEvent.ACTION_MOVE:
			handleTouch(x, y, false);
			break;
		case MotionEvent.ACTION_UP:
			handleTouch(x, y, true);
			break;
		}

		return true;
	}

}
