/*
 * Pauses the player service when audio focus is lost, whether for a short while or for good. Every
 * other focus change, including a regain, is ignored, so nothing here restarts playback.
 */
package com.zalmevex.musicbox.services;

import android.media.AudioManager;

final class AudioFocusHandler
	implements android.media.AudioManager.OnAudioFocusChangeListener
{
	final MediaPlayerService service;
	AudioFocusHandler(MediaPlayerService service)
	{
		this.service = service;
	}

	@Override
	public final void onAudioFocusChange(int focusChange)
	{
		switch(focusChange)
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
