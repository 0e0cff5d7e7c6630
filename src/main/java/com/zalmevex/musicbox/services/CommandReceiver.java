/*
 * Maps a "command" string extra from a broadcast onto the service. Pause or stop act only while it
 * is playing, play acts only when it reports ready, and any other or missing value is ignored.
 */
package com.zalmevex.musicbox.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes another player's music command: "pause" or "stop" pauses playback, "play" resumes it.
 */
final class CommandReceiver extends BroadcastReceiver {
	private final MediaPlayerService service;

	CommandReceiver(MediaPlayerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String command = intent.getStringExtra("command");
		if (("pause".equals(command) || "stop".equals(command)) && service.isPlaying()) {
			service.pausePlayback();
		} else if ("play".equals(command) && service.isReady()) {
			service.startPlayback();
		}
	}
}
