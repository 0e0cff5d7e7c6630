/*
 * Performs a single receiver registration on MusicBox, packaged so it can be handed to anything
 * that accepts a Runnable.
 */
package com.zalmevex.musicbox;

import android.content.IntentFilter;

/**
 * Registers connectivityReceiver for the "com.zalmevex.musicbox.promote" action when run.
 */
final class RegisterPromoteReceiver implements Runnable {

    final MusicBox musicBox;

    RegisterPromoteReceiver(MusicBox musicBox) {
        this.musicBox = musicBox;
    }

    @Override
    public final void run() {
        final IntentFilter promoteFilter = new IntentFilter();
        promoteFilter.addAction( "com.zalmevex.musicbox.promote" );
        // MusicBox must unregister this receiver before it is destroyed, or Android reports a
        // leaked receiver.
        musicBox.registerReceiver( musicBox.connectivityReceiver, promoteFilter );
    }
}
