/*
 * Waits for the player's packshot view to be laid out, then requests the artwork at that size. It
 * removes itself on its first call, so it runs once. It stores "?size=WxH" as the imageSize
 * setting and passes imageUrl with the same suffix to screen.loadImage; a 480 by 320 view gives
 * "?size=480x320".
 */
package com.zalmevex.musicbox.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewTreeObserver;

final class PlayerFullScreenImageSizeListener implements
		ViewTreeObserver.OnGlobalLayoutListener {

	private final String imageUrl;
	final PlayerFullScreen screen;

	PlayerFullScreenImageSizeListener(PlayerFullScreen screen, String imageUrl) {
		this.screen = screen;
		this.imageUrl = imageUrl;
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
	@Override
	public final void onGlobalLayout() {
		// removeOnGlobalLayoutListener only exists from API 16; older releases have only
		// removeGlobalOnLayoutListener.
		if(Build.VERSION.SDK_INT >= 16){
		    this.screen.packshotView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

		}else{
			this.screen.packshotView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
		int height = this.screen.packshotView.getHeight();
		int width = this.screen.packshotView.getWidth();
		this.screen.musicBox.saveSetting("imageSize", "?size=" + width + "x" + height);
		this.screen.loadImage(this.imageUrl + "?size=" + width + "x" + height);
	}

}
