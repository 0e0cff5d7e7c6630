/*
 * Stand-in for the Facebook SDK: ShareLinkContent, with its Builder.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Exposes public fields, where the real class offers getters instead.
 */
public final class ShareLinkContent {
	public final String title, description;
	public final Uri contentUrl, imageUrl;

	ShareLinkContent(Builder builder) {
		title = builder.title;
		description = builder.description;
		contentUrl = builder.contentUrl;
		imageUrl = builder.imageUrl;
	}

	public static class Builder {
		String title, description;
		Uri contentUrl, imageUrl;

		public Builder setContentDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setContentTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentUrl(Uri url) {
			this.contentUrl = url;
			return this;
		}

		public Builder setImageUrl(Uri url) {
			this.imageUrl = url;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
