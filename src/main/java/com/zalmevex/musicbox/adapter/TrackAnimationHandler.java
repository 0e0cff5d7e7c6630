/*
 * Drives the expand-collapse animation of a track row's task view for a TrackAdapter, on the
 * thread this handler was created on. Code 0 sizes the task view against the anchor row with
 * matchMeasuredHeight, using the adapter's context2 cast to MusicBox, and then animates it. Code 1
 * only animates, and any other code is ignored.
 */
package com.zalmevex.musicbox.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.animation.ExpandCollapseAnimation;

final class TrackAnimationHandler extends Handler
{
	final TrackAdapter owner;
	private final View taskView;
	private final View anchorView;
	
	TrackAnimationHandler(TrackAdapter owner, View taskView, View anchorView) {
		this.owner = owner;
		this.taskView = taskView;
		this.anchorView = anchorView;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		if (msg.what == 0) {
			ExpandCollapseAnimation.matchMeasuredHeight((MusicBox) owner.context2, this.taskView, this.anchorView);
			ExpandCollapseAnimation animation = new ExpandCollapseAnimation(this.taskView);
			this.taskView.startAnimation(animation);
		}
		else if (msg.what == 1) {
			ExpandCollapseAnimation animation = new ExpandCollapseAnimation(this.taskView);
			this.taskView.startAnimation(animation);
		}
	}
}
