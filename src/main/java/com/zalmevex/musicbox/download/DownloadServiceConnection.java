package com.zalmevex.musicbox.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Keeps DownloadManager.serviceMessenger in step with the binding and registers the reply channel
 * on connect.
 */
final class DownloadServiceConnection implements ServiceConnection {
    final DownloadManager manager;

    DownloadServiceConnection(DownloadManager paramMusicDownloadManager) {
        manager = paramMusicDownloadManager;
    }

    /**
     * Called by the system when Service is bound/connected.
     * Registers the DownloadManager's reply messenger with the Service.
     */
    @Override
    public final void onServiceConnected(ComponentName paramComponentName,
            IBinder paramIBinder) {
        manager.serviceMessenger = new Messenger(paramIBinder);
        try {
            // what=1 with replyTo is the registration. A failed send is ignored, which leaves the
            // manager unregistered.
            Message localMessage = Message.obtain(null, 1);
            localMessage.replyTo = manager.replyMessenger;
            manager.serviceMessenger.send(localMessage);
        } catch (RemoteException localRemoteException) {
        } catch (Exception localException) {
        }
    }

    /**
     * Called by the system when Service is unexpectedly disconnected/crashes.
     */
    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName) {
        // Later sends from the manager are skipped while this stays null.
        manager.serviceMessenger = null;
    }
}
