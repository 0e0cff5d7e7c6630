/*
 * Stand-in for the Facebook SDK (no registry serves it under the names the app calls): ShareLinkContent.Builder.
 */
package com.facebook.share.model;

import android.net.Uri;

public class f {
	String title, description;
	Uri contentUrl, imageUrl;

	/** setContentDescription. */
	public f b(String description) {
		this.description = description;
		return this;
	}

	/** setContentTitle. */
	public f a(String title) {
		this.title = title;
		return this;
	}

	/** setContentUrl. */
	public f a(Uri url) {
		this.contentUrl = url;
		return this;
	}

	/** setImageUrl. */
	public f b(Uri url) {
		this.imageUrl = url;
		return this;
	}

	/** build. */
	public ShareLinkContent a() {
		return new ShareLinkContent(this);
	}
}
