/*
 * Sends the tapped plan row to updateSubscription, along with the screen's current subscription
 * id, change-plan flag and selected plan id. It then logs the subscription id.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.zalmevex.musicbox.model.HeaderMap;

final class SubscriptionItemClickListener implements
        AdapterView.OnItemClickListener {

	final Subscription subscription;

	SubscriptionItemClickListener(Subscription subscription) {
		this.subscription = subscription;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
	                        long id) {

		// The row's tag is passed on as is, so a row without a tag sends null.
		HeaderMap map = (HeaderMap) view.getTag();
		subscription.musicBox.updateSubscription(map, subscription.subscriptionId, subscription.changePlanRequested, subscription.selectedPlanId);
		subscription.musicBox.trackEvent("Subscription Screen", "click", "Subscription:"
				+ subscription.subscriptionId);
	}
}
