/*
 * Polls the player once a second while it plays, and once the position passes the service's
 * resumePosition it reports completion to the service and stops re-posting itself. Otherwise it
 * reschedules itself on resumeHandler.
 */
package com.zalmevex.musicbox.services;

final class CompletionWatcher
	implements Runnable
{
	final MediaPlayerService service;
	CompletionWatcher(MediaPlayerService mediaplayerservice)
	{
		service = mediaplayerservice;
	}

	@Override
	public final void run()
	{
		if(service.player != null && service.player.isPlaying())
		{
			int position = service.player.getCurrentPosition();
			long end = service.resumePosition;
			if(position > end)
			{
				service.onCompletion(service.player);
				return;
			}
		}
		service.resumeHandler.postDelayed(this, 1000L);
	}
}
