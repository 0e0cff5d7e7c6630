package com.zalmevex.musicbox.adapter;

/**
 * Callback that receives playback notices from the MediaItemAdapter.
 */
public interface PlaybackCallback {

    /**
     * Event handler that is executed when playback is preparing or started on
     * the current media item.
     */
    public abstract void onPlaybackStarted();

    /**
     * Event handler that is executed when playback is stopped on the current
     * media item.
     */
    public abstract void onPlaybackStopped();

}
