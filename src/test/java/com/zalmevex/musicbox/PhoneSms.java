package com.zalmevex.musicbox;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The phone's SMS service, the host's part: messages go out on its one SIM.
 */
@Implements(SmsManager.class)
public class PhoneSms extends ShadowSmsManager {

	@Implementation
	protected int getSubscriptionId() {
		return 1;
	}
}
