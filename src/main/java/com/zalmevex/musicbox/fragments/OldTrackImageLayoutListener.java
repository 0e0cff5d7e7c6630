/*
 * Waits for an album image view's layout pass, then uses the measured size both to request a sized
 * image and to save that size as a setting.
 */
package com.zalmevex.musicbox.fragments;

import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

final class OldTrackImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final TracksFragment_OLD frag;
	private final ImageView imageView;
	private final String imageURL;
	OldTrackImageLayoutListener(TracksFragment_OLD tracksFragment,
	                            ImageView imageView, String imageURL) {
		this.frag = tracksFragment;
		this.imageView = imageView;
		this.imageURL = imageURL;
	}

	@Override
	public final void onGlobalLayout() {
		// The listener removes itself first so it runs only once; below Jelly Bean the older
		// removeGlobalOnLayoutListener name is used, since the newer method is not available
		// there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.imageView.getViewTreeObserver()
			        .removeOnGlobalLayoutListener(this);
		} else {
			this.imageView.getViewTreeObserver()
			        .removeGlobalOnLayoutListener(this);
		}
		int height = this.imageView.getHeight();
		int width = this.imageView.getWidth();
		// For a view 300 wide and 200 high, this saves "?size=300x200" under imageSize and loads
		// imageURL with the same suffix appended.
		this.frag.musicBox.saveSetting("imageSize", "?size=" + width + "x" + height);
		TracksFragment_OLD.showAlbumImage(this.frag,
				imageView,
		        this.imageURL + "?size=" + width + "x" + height);

	}
}
