/*
 * Once a second, while the player plays, sends its current position to each live PlaybackCallback
 * held weakly in the service's listeners. It then re-posts itself on positionHandler. The re-post
 * is unconditional, so polling continues through pauses.
 */
package com.zalmevex.musicbox.services;

import java.lang.ref.WeakReference;
import java.util.List;

final class PositionPoller
	implements Runnable
{
	final MediaPlayerService service;
	PositionPoller(MediaPlayerService service)
	{
		this.service = service;
	}

	@Override
	public final void run()
	{
		if(service.player != null && service.player.isPlaying())
		{
			int position = service.player.getCurrentPosition();
			List listeners = service.listeners;
			int count = listeners.size();
			for(int i = 0; i < count; i++)
				if(((WeakReference)listeners.get(i)).get() != null)
					((PlaybackCallback)((WeakReference)listeners.get(i)).get()).onProgress(position);

		}
		service.positionHandler.postDelayed(this, 1000L);
	}
}
