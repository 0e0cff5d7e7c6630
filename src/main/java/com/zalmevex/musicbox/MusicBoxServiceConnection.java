/*
 * Receives the player service once binding completes. It stores the service on MusicBox, hands it
 * to any existing player fragment, routes volume keys to the music stream and puts the service in
 * the foreground. If the service is playing, ready or idle, the player fragment is fetched and
 * shown. serviceBound follows the connection and is cleared on disconnect, while playerService
 * keeps its last value.
 */
package com.zalmevex.musicbox;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;

import com.zalmevex.musicbox.services.LocalBinder;

final class MusicBoxServiceConnection implements ServiceConnection {

    final MusicBox musicBox;

    MusicBoxServiceConnection( MusicBox musicBox ) {
        this.musicBox = musicBox;
    }

    @Override
    public final void onServiceConnected( ComponentName name, IBinder binder ) {
        LocalBinder localBinder = (LocalBinder) binder;
        musicBox.playerService = localBinder.getService();
        if( musicBox.playerFragment != null ) {
            musicBox.playerFragment.attachService(musicBox.playerService);
        }
        musicBox.setVolumeControlStream( AudioManager.STREAM_MUSIC );
        musicBox.playerService.enableForeground();
        if( musicBox.playerService.isPlaying() || musicBox.playerService.isReady() || musicBox.playerService.isIdle() ) {
            musicBox.playerFragment = musicBox.getPlayerFragment();
            musicBox.showFragment( musicBox.playerFragment );
        }
        musicBox.serviceBound = true;
    }

    @Override
    public final void onServiceDisconnected( ComponentName name ) {
        musicBox.serviceBound = false;
    }
}
