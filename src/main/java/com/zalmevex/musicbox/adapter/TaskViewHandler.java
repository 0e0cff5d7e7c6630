/*
 * Plays the expand/collapse animation of a library row's task view, posted from
 * MyLibraryTrackAdapter's onClick. Message 0 sizes the task view against its row through
 * ExpandCollapseAnimation.matchMeasuredHeight and then starts the animation. Message 1 starts the
 * animation without resizing. The MusicBox activity comes from the adapter's context field.
 */
package com.zalmevex.musicbox.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.animation.ExpandCollapseAnimation;

final class TaskViewHandler extends Handler
{

	private final View taskView;
	private final View row;
	final MyLibraryTrackAdapter adapter;

	TaskViewHandler(MyLibraryTrackAdapter adapter, View taskView, View row)
	{
		super();
		this.adapter = adapter;
		this.taskView = taskView;
		this.row = row;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		// The adapter sends only 0. Other values except 1 are dropped without effect.
		if (msg.what == 0)
		{
			// This must come before the animation is created so that the animation works from the
			// updated height.
			ExpandCollapseAnimation.matchMeasuredHeight(((MusicBox)adapter.context), taskView,row);
			
			ExpandCollapseAnimation anim = new ExpandCollapseAnimation(taskView);
			taskView.startAnimation(anim);
		} 
		else if (msg.what == 1)
		{
			ExpandCollapseAnimation anim = new ExpandCollapseAnimation(taskView);
			taskView.startAnimation(anim);
		}
	}
}
