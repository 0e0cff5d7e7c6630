package com.zalmevex.musicbox.fragments;

import android.view.View;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.controls.PlayerState;

final class PlayerPlayPauseClickListener implements View.OnClickListener {
    /**
     * Built lazily: maps a PlayerState ordinal to a case, Paused 3, Playing 2, Preparing 1,
     * Stopped 4, any other state 0.
     */
    private static int[] stateIndexMap;
    final PlayerFragment fragment;

    PlayerPlayPauseClickListener(PlayerFragment playerFragment) {
        fragment = playerFragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.playerService != null) {
            // Playing (2) calls pausePlayback and shows the play icon; Paused (3) calls
            // resumePlayback and shows the pause icon; Stopped (4) plays; others do nothing.
            switch (buildStateIndexMap()[fragment.playerService.getState().ordinal()]) {
                case 2:
                    fragment.pausePlayback();
                    fragment.playButton.setImageResource(R.drawable.player_play_button);
                    return;
                case 3:
                    fragment.resumePlayback();
                    fragment.playButton.setImageResource(R.drawable.pause_icon);
                    return;
                case 4:
                    fragment.playerService.pauseIfPlaying();
                    return;
                default:
                    return;
            }
        }
    }

    private static int[] buildStateIndexMap() {
        int[] iArr = stateIndexMap;
        if (iArr == null) {
            iArr = new int[PlayerState.values().length];
            // Each entry is guarded so a missing enum constant leaves its slot at 0 instead of
            // throwing.
            try {
                iArr[PlayerState.Paused.ordinal()] = 3;
            } catch (NoSuchFieldError e) {
            }
            try {
                iArr[PlayerState.Playing.ordinal()] = 2;
            } catch (NoSuchFieldError e2) {
            }
            try {
                iArr[PlayerState.Preparing.ordinal()] = 1;
            } catch (NoSuchFieldError e3) {
            }
            try {
                iArr[PlayerState.Stopped.ordinal()] = 4;
            } catch (NoSuchFieldError e4) {
            }
            // Not synchronized; concurrent first calls may each build an array with the same
            // contents.
            stateIndexMap = iArr;
        }
        return iArr;
    }
}
