/*
 * Stand-in for the Facebook SDK (no registry serves it under the names the app calls): ShareLinkContent.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
	public final String title, description;
	public final Uri contentUrl, imageUrl;

	ShareLinkContent(f builder) {
		title = builder.title;
		description = builder.description;
		contentUrl = builder.contentUrl;
		imageUrl = builder.imageUrl;
	}
}
