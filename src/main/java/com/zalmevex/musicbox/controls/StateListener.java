/*
 * Receives each PlayerState that StatefulMediaPlayer records, on the thread that made the call.
 */
package com.zalmevex.musicbox.controls;

public interface StateListener {
	public void onStateChanged(PlayerState state);
}
