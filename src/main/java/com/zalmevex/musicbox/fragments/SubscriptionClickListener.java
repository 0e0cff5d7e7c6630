/*
 * Click handler for the subscription screen; its switch has only a default case, so every tap does
 * nothing.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

final class SubscriptionClickListener implements View.OnClickListener {

	final Subscription subscription;

	SubscriptionClickListener(Subscription subscription) {
		this.subscription = subscription;
	}
	@Override
	public final void onClick(View view) {

		switch (view.getId()) {

			default:

				break;
		}

	}
}
