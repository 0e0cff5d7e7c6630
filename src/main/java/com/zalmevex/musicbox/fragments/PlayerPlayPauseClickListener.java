/*
 * Toggles playback from the play/pause button according to the player service's current state, and
 * swaps the button's icon to match.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

import com.zalmevex.musicbox.R;

final class PlayerPlayPauseClickListener implements View.OnClickListener {
    final PlayerFragment fragment;

    PlayerPlayPauseClickListener(PlayerFragment playerFragment) {
        fragment = playerFragment;
    }

    @Override
    public final void onClick(View view) {
        // While playerService is null, the click does nothing.
        if (fragment.playerService != null) {
            // Playing calls pausePlayback and shows the play icon; Paused calls resumePlayback
            // and shows the pause icon; Stopped plays; others do nothing.
            switch (fragment.playerService.getState()) {
                case Playing:
                    fragment.pausePlayback();
                    fragment.playButton.setImageResource(R.drawable.player_play_button);
                    return;
                case Paused:
                    fragment.resumePlayback();
                    fragment.playButton.setImageResource(R.drawable.pause_icon);
                    return;
                case Stopped:
                    // The Stopped case calls the service directly rather than the fragment, and
                    // leaves the icon unchanged.
                    fragment.playerService.replayCurrentTrack();
                    return;
                default:
                    return;
            }
        }
    }
}
