/*
 * Handler that calls invalidate on the ProgressWheel it was built with whenever any message
 * arrives, ignoring the message's contents; it runs on the Looper of the thread that constructed
 * it.
 */
package com.zalmevex.musicbox.controls;

import android.os.Handler;
import android.os.Message;

final class InvalidateHandler extends Handler
{
	final ProgressWheel wheel;
	
	InvalidateHandler(ProgressWheel progresswheel)
	{
		super();
		this.wheel = progresswheel;
	}

	@Override
	public final void handleMessage(Message message)
	{
		this.wheel.invalidate();
	}
}
