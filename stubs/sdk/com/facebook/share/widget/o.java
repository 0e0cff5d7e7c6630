/*
 * Stand-in for the Facebook SDK (no registry serves it under the names the app calls): ShareDialog. It keeps what it was asked to share (shared),
 * the hand-over to Facebook's own app.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public final class o {
	public static ShareLinkContent shared;

	public o(Activity activity) {
	}

	/** canShow. */
	public static boolean a(Class<?> contentType) {
		return contentType == ShareLinkContent.class;
	}

	/** show. */
	public void a(ShareLinkContent content) {
		shared = content;
	}
}
