package com.zalmevex.musicbox.fragments;

import android.view.View;

import com.zalmevex.musicbox.R;

/**
 * Routes menu buttons by view id to PlayerFullScreen actions. The two minimize ids only hide their
 * own panel inside moreQueueLayout.
 */
final class PlayerFullScreenMenuClickListener implements View.OnClickListener {


	final PlayerFullScreen screen;

	PlayerFullScreenMenuClickListener(PlayerFullScreen screen) {
		this.screen = screen;
	}


	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
			case R.id.add_plist:
				PlayerFullScreen.access$2000(this.screen);
				break;
			case R.id.download:
				PlayerFullScreen.access$2100(this.screen);
				break;
			case R.id.queue:
				PlayerFullScreen.access$1800(this.screen);
				break;
			case R.id.more:
				PlayerFullScreen.access$1500(this.screen);
				break;
			case R.id.pl_vid:
				PlayerFullScreen.access$1900(this.screen);
				break;
			case R.id.share:
				PlayerFullScreen.access$2200(this.screen);
				break;
			case R.id.st_htune:
				PlayerFullScreen.access$2300(this.screen);
				break;
			case R.id.temp_minimize:
				this.screen.moreQueueLayout.findViewById(R.id.temp_minimizer).setVisibility(View.GONE);
				break;
			case R.id.minimize:
				this.screen.moreQueueLayout.findViewById(R.id.more_layout).setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

}
