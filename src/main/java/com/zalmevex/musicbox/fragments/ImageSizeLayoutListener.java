/*
 * Waits for an image view's first layout, then unregisters itself and loads the image at the
 * view's measured pixel size. The size string is saved under the "imageSize" setting and also
 * appended to the image URL as a query.
 */
package com.zalmevex.musicbox.fragments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

final class ImageSizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ContentGroupDetails details;
    private final ImageView imageView;
    private final String imageUrl;

    ImageSizeLayoutListener(ContentGroupDetails contentGroupDetails, ImageView imageView, String imageUrl) {
        details = contentGroupDetails;
        this.imageView = imageView;
        this.imageUrl = imageUrl;
    }

    @SuppressLint("NewApi")
    @Override
    public final void onGlobalLayout() {
        if (Build.VERSION.SDK_INT >= 16) {
            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        int height = imageView.getHeight();
        int width = imageView.getWidth();
        // Measured after layout, so these are real pixel sizes; for example, a 320 by 180 view
        // yields "?size=320x180".
        details.musicBox.saveSetting("imageSize", "?size=" + width + "x" + height);
        details.loadImage(imageView, imageUrl + "?size=" + width + "x" + height);
    }
}
