package com.zalmevex.musicbox.services;

import android.media.AudioManager;

final class AudioFocusHandler
	implements android.media.AudioManager.OnAudioFocusChangeListener
{
	final MediaPlayerService service;
	AudioFocusHandler(MediaPlayerService mediaplayerservice)
	{
		service = mediaplayerservice;
	}

	@Override
	public final void onAudioFocusChange(int i)
	{
		switch(i)
		{
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			service.pausePlayback();
			break;

		case AudioManager.AUDIOFOCUS_LOSS:
			service.pausePlayback();
			break;

		default:
			break;
		}
	}
}
