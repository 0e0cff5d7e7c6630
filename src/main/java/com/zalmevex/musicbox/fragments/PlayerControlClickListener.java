/*
 * Click handler that asks the player fragment to play the next track through playNext.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;

final class PlayerControlClickListener implements View.OnClickListener {
    final PlayerFragment fragment;

    PlayerControlClickListener(PlayerFragment playerFragment) {
        fragment = playerFragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.playNext();
    }
}
