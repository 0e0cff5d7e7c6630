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

    DownloadServiceConnection(DownloadManager manager) {
        this.manager = manager;
    }

    /**
     * Called by the system when Service is bound/connected.
     * Registers the DownloadManager's reply messenger with the Service.
     */
    @Override
    public final void onServiceConnected(ComponentName name,
            IBinder service) {
        manager.serviceMessenger = new Messenger(service);
        try {
            // what=1 with replyTo is the registration. A failed send is ignored, which leaves the
            // manager unregistered.
            Message message = Message.obtain(null, 1);
            message.replyTo = manager.replyMessenger;
            manager.serviceMessenger.send(message);
        } catch (RemoteException remoteException) {
        } catch (Exception exception) {
        }
    }

    /**
     * Called by the system when Service is unexpectedly disconnected/crashes.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Later sends from the manager are skipped while this stays null.
        manager.serviceMessenger = null;
    }
}
