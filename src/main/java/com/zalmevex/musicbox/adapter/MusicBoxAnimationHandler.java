/*
 * Plays an expand-collapse animation on a task view, on the thread whose looper this handler was
 * built on. Message code 0 first calls matchMeasuredHeight with the task and anchor views, then
 * animates. Code 1 only animates, and any other code is ignored.
 */
package com.zalmevex.musicbox.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.animation.ExpandCollapseAnimation;

final class MusicBoxAnimationHandler extends Handler
{
	final TrackPreviewAdapter owner;
	private final View taskView;
	private final View anchorView;
	
	MusicBoxAnimationHandler(TrackPreviewAdapter owner, View taskView, View anchorView) {
		this.owner = owner;
		this.taskView = taskView;
		this.anchorView = anchorView;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		if (msg.what == 0) {
			// The cast throws ClassCastException unless the owner's context is a MusicBox.
			ExpandCollapseAnimation.matchMeasuredHeight((MusicBox) owner.context, this.taskView, this.anchorView);
			ExpandCollapseAnimation animation = new ExpandCollapseAnimation(this.taskView);
			this.taskView.startAnimation(animation);
		}
		else if (msg.what == 1) {
			ExpandCollapseAnimation animation = new ExpandCollapseAnimation(this.taskView);
			this.taskView.startAnimation(animation);
		}
	}
}
