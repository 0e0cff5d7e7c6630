/*
 * A vertical download panel: a status line, then a thin horizontal progress bar, then an inflated
 * row with a time-left label and start, pause and stop image buttons. updateProgress drives the
 * bar and both labels from a Long array of byte counts and remaining time. setDownloaded and
 * setTotal keep a "downloaded/total" counter that updateProgress appends to the status text.
 * Button clicks go to a ControlListener held weakly, so setListener has to be called before the
 * buttons can be used.
 */
package com.zalmevex.musicbox.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmevex.musicbox.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class ProgressControl extends LinearLayout implements
		View.OnClickListener {

	private TextView statusText;

	private Context context = null;

	private TextView timeLeftText = null;

	private ProgressBar progressBar = null;

	private String fileName = "";

	private ImageView pauseButton = null;

	private ImageView startButton;

	private ImageView stopButton;

	/**
	 * Held weakly, so this control does not keep the listener reachable; onClick reads it back
	 * through get() and casts it.
	 */
	protected WeakReference listener = null;

	private int downloaded = 0;

	private int total = 0;

	/**
	 * Rebuilt by both setDownloaded and setTotal, so it always shows the latest pair; for example,
	 * 3 and 10 give "3/10".
	 */
	private String sizeText = "";

	public ProgressControl(Context context) {
		super(context);
		this.context = context;
		setupViews();
	}

	public ProgressControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setupViews();
	}

	private void setupViews() {
		this.setOrientation(LinearLayout.VERTICAL);
		statusText = new TextView(context);
		statusText.setText(R.string.downloading);
		statusText.setTextSize(12f);

		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(2, 0, 0, 0);
		statusText.setLayoutParams(params);

		addView(statusText);

		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);

		// Fixed bar height of 10 pixels, with 2-pixel side margins.
		LinearLayout.LayoutParams progParams = new LayoutParams(
				LayoutParams.FILL_PARENT, 10);
		progParams.setMargins(2, 0, 2, 0);
		progressBar.setLayoutParams(progParams);

		addView(progressBar);

		progressBar.setProgressDrawable(context.getResources().getDrawable(
				R.drawable.test_seek_bar));

		View downActions = View.inflate(context,
				R.layout.template_download_actiosn, null);

		timeLeftText = (TextView) downActions.findViewById(R.id.dwn_time_left);
		startButton = (ImageView) downActions.findViewById(R.id.dwn_start);
		stopButton = (ImageView) downActions.findViewById(R.id.dwn_stop);
		pauseButton = (ImageView) downActions.findViewById(R.id.dwn_pause);
		startButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);

		addView(downActions);

	}

	public final void reset() {
		this.statusText.setText(R.string.downloading);
		// A max of 0 leaves the bar empty until the next updateProgress sets a new maximum.
		this.progressBar.setMax(0);
		this.progressBar.setProgress(0);
	}

	public final void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
		this.sizeText = this.downloaded + "/" + this.total;
	}

	public final void setListener(ControlListener listener) {
		this.listener = new WeakReference(listener);
	}

	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Reads index 1 as downloaded bytes, index 2 as total bytes and index 4 as remaining
	 * milliseconds; indices 0 and 3 are not used here. The bar works in truncated KiB, so
	 * 5,242,880 total bytes set a max of 5120.
	 */
	public final void updateProgress(Long... params) {
		double kbTotal = params[2].longValue() / 1024.0;
		this.progressBar.setMax((int) kbTotal);
		double kbT = kbTotal / 1024.0;
		double kbDownloaded = params[1].longValue() / 1024.0;
		this.progressBar.setProgress((int) kbDownloaded);
		double kbD = kbDownloaded / 1024.0;

		// Example: 3,725,000 ms gives 3725 s, which is 1 h 2 min 5 s and shows "1:02:05". 125,000
		// ms shows "2:05" followed by the minutes-left string, and 45,000 ms shows "45" followed
		// by the seconds-left string.
		long seconds = params[4] / 1000L;
		long hours = seconds / 3600L;
		long minutes = seconds / 60L % 60L;
		long secs = seconds % 60L;

		String minsStr = (minutes == 0L ? "00"
				: (minutes < 10L ? "0" + minutes : "" + minutes));
		String secsStr = (secs == 0L ? "00" : (secs < 10L ? "0" + secs
				: "" + secs));

		this.timeLeftText
				.setText(hours > 0L ? hours + ":" + minsStr + ":" + secsStr
						: minutes > 0L ? minutes + ":" + secsStr + " "
								+ context.getString(R.string.minlft)
								: secsStr + " " + context.getString(R.string.seclft));

		// Formats MiB with two decimals under Locale.ENGLISH so the separator is a dot; 5,242,880
		// bytes become "5.00".
		String fD = String.format(Locale.ENGLISH, "%.02f", (double) kbD);
		String fT = String.format(Locale.ENGLISH, "%.02f", (double) kbT);

		fD = fD.replace(",", ".");
		fT = fT.replace(",", ".");
		this.statusText.setText(new StringBuilder(context
				.getString(R.string.dwl_ing)).append(" \n")
				.append(this.fileName).append("\n ").append(fD)
				.append(" MB read / ").append(fT).append(" MB     ")
				.append(this.sizeText).toString());

	}

	/**
	 * The stop button is not touched, so it stays visible; only start and pause swap.
	 */
	public final void showStartButton() {
		this.startButton.setVisibility(View.VISIBLE);
		this.pauseButton.setVisibility(View.GONE);
	}

	public final void setTotal(int total) {
		this.total = total;
		this.sizeText = this.downloaded + "/" + this.total;
	}

	public final void showPauseButton() {
		this.startButton.setVisibility(View.GONE);
		this.pauseButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Start maps to onShow, pause to onDismiss and stop to onHide on the listener.
		switch (v.getId()) {
		case R.id.dwn_start:
			((ControlListener) this.listener.get()).onShow();
			break;
		case R.id.dwn_pause:
			((ControlListener) this.listener.get()).onDismiss();

			break;
		case R.id.dwn_stop:
			((ControlListener) this.listener.get()).onHide();

			break;

		default:
			break;
		}

	}
}
