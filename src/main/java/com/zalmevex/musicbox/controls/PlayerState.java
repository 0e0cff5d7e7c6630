/*
 * Playback states recorded by StatefulMediaPlayer; a new player starts as Stopped.
 */
package com.zalmevex.musicbox.controls;

public enum PlayerState {
	Preparing,
	Playing,
	Paused,
	Stopped 
}
