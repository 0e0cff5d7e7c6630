/*
 * Stand-in for the Facebook SDK: ShareDialog. It keeps what it was asked to share (shared),
 * the hand-over to Facebook's own app.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
	public static ShareLinkContent shared;

	public ShareDialog(Activity activity) {
	}

	public static boolean canShow(Class<?> contentType) {
		return contentType == ShareLinkContent.class;
	}

	public void show(ShareLinkContent content) {
		shared = content;
	}
}
