/*
 * Switches the full-screen player between its portrait layout and a landscape mode on each click,
 * choosing the direction from the orientation in the screen's current configuration.
 */
package com.zalmevex.musicbox.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;

import com.zalmevex.musicbox.R;

final class PlayerFullScreenRotateListener implements
		View.OnClickListener {

	final PlayerFullScreen screen;

	PlayerFullScreenRotateListener(PlayerFullScreen screen) {
		this.screen = screen;
	}


	@Override
	public final void onClick(View view) {
		// Landscape mode hides the option and details panels and the app header, adds the
		// fullscreen window flag, forces landscape and shows the fullscreen_hide icon;
		// restorePortraitLayout undoes this. Other orientation values match neither branch.
		if (this.screen.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.screen.getView().findViewById(R.id.ply_options).setVisibility(View.GONE);
			this.screen.getView().findViewById(R.id.track_details).setVisibility(View.GONE);
			this.screen.musicBox.setHeaderVisible(false);
			this.screen.musicBox.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.screen.musicBox.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			this.screen.fullscreenButton.setImageResource(R.drawable.fullscreen_hide);

		} else if (this.screen.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.screen.restorePortraitLayout();
		}
	}


}
