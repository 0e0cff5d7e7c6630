/*
 * Routes clicks from the full-screen player's option buttons, by view id, to the matching
 * PlayerFullScreen action: add to playlist, download, queue, more options, video, share and hello
 * tune. The two minimize ids only hide a panel inside moreQueueLayout (temp_minimizer or
 * more_layout) and don't call the screen. Unknown ids are ignored.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

import com.zalmevex.musicbox.R;

final class PlayerFullScreenMenuClickListener implements View.OnClickListener {


	final PlayerFullScreen screen;

	PlayerFullScreenMenuClickListener(PlayerFullScreen screen) {
		this.screen = screen;
	}


	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
			case R.id.add_plist:
				this.screen.addCurrentTrackToPlaylist();
				break;
			case R.id.download:
				this.screen.downloadCurrentTrack();
				break;
			case R.id.queue:
				this.screen.showQueue();
				break;
			case R.id.more:
				this.screen.showMoreOptions();
				break;
			case R.id.pl_vid:
				this.screen.showVideo();
				break;
			case R.id.share:
				this.screen.shareCurrentTrack();
				break;
			case R.id.st_htune:
				this.screen.setCurrentTrackAsHelloTune();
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
