package com.zalmevex.musicbox.services;

import java.lang.ref.WeakReference;
import java.util.List;

final class PositionPoller
	implements Runnable
{
	final MediaPlayerService service;
	PositionPoller(MediaPlayerService mediaplayerservice)
	{
		service = mediaplayerservice;
	}

	@Override
	public final void run()
	{
		if(service.player != null && service.player.isPlaying())
		{
			int i = service.player.getCurrentPosition();
			int j = service.player.getDuration();
			List list = service.listeners;
			List list1 = list;
			List list2 = list;
			int k = list2.size();
			for(int l = 0; l < k; l++)
				if(((WeakReference)list1.get(l)).get() != null)
					((PlaybackCallback)((WeakReference)list1.get(l)).get()).onProgress(i);

		}
		service.positionHandler.postDelayed(this, 1000L);
	}
}
