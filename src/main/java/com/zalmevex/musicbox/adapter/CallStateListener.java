package com.zalmevex.musicbox.adapter;

import android.telephony.PhoneStateListener;

/* Stops the preview playback when a call comes in or is active */
final class CallStateListener extends PhoneStateListener {
    final MediaItemAdapter adapter;

    /**
     * @param mediaItemAdapter
     *            the adapter whose player is reset on calls
     */
    CallStateListener(MediaItemAdapter mediaItemAdapter) {
	this.adapter = mediaItemAdapter;
    }

    /**
     * Callback when the call state changes
     */
    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
	// 1 is ringing and 2 is off-hook; both stop the preview. 0 is idle and does nothing, so
	// playback does not resume after a call.
	if (state == 1)
	    adapter.resetPlayer();
	/* Incoming Call */
	else if (state == 0) { /* Phone is idle */
	} else if (state == 2)
	    adapter.resetPlayer();
	/* One Line is live */
	super.onCallStateChanged(state, incomingNumber);
    }
}
