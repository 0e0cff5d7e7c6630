/*
 * Toggles the preview player between normal and full-screen views. In portrait it hides the track
 * details and header, sets the window full-screen, forces landscape and shows the hide icon. In
 * landscape it hands off to restoreLayout.
 */
package com.zalmevex.musicbox.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;

import com.zalmevex.musicbox.R;

final class PreviewFullscreenListener implements View.OnClickListener {

	final PreviewPlayerFullScreen screen;

	PreviewFullscreenListener(PreviewPlayerFullScreen previewPlayerFullScreen) {
		this.screen = previewPlayerFullScreen;
	}

	@Override
	public final void onClick(View view) {

		if (screen.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			screen.getView().findViewById(R.id.track_details)
			        .setVisibility(View.GONE);

			screen.activity.setHeaderVisible(false);
			screen.activity.getWindow().addFlags(
			        WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Once the requested landscape orientation takes effect, the next tap reads
			// ORIENTATION_LANDSCAPE and goes to restoreLayout.
			screen.activity
			        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			screen.fullscreenButton
			        .setImageResource(R.drawable.fullscreen_hide);
		} else if (screen.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Any other orientation value, such as undefined, leaves the screen as it is.
			screen.restoreLayout();
		}
	}
}
