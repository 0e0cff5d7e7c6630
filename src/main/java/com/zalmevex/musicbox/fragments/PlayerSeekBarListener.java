/*
 * Connects the seek bar to the player service. Playback pauses when the user grabs the thumb, and
 * the player seeks to the bar's position on release. Progress changes in between are ignored.
 */
package com.zalmevex.musicbox.fragments;

import android.widget.SeekBar;

final class PlayerSeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final PlayerFragment fragment;

    PlayerSeekBarListener(PlayerFragment playerFragment) {
        fragment = playerFragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        if (fragment.playerService != null) {
            fragment.playerService.pausePlayback();
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (fragment.playerService != null) {
            // The bar's progress goes to seekTo unchanged, so the bar's range must use the same
            // units that seekTo expects.
            fragment.playerService.seekTo(seekBar.getProgress());
        }
    }
}
