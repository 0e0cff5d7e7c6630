/*
 * Runs on the looper of the thread that builds it and relays the download service's replies to the
 * manager's listener. These replies arrive through replyMessenger, which is sent to the service as
 * replyTo. Codes 3 to 8 and -2 are forwarded unchanged with arg1, arg2 and obj. Codes 5 and -2
 * first stop and unbind the service.
 */
package com.zalmevex.musicbox.download;

import android.os.Handler;
import android.os.Message;

final class DownloadHandler extends Handler {

    final DownloadManager manager;

    DownloadHandler(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message message) {
        // While no listener is set, every message is dropped, including unknown codes that would
        // otherwise reach super.
        if (manager.listener != null) {
            switch (message.what) {
                // Unlisted codes go to Handler's default handleMessage, which does nothing.
                default:
                    super.handleMessage(message);
                    return;
                case 3:
                    manager.listener.onDownloadEvent(message.what, message.arg1, message.arg2, message.obj);

                    return;

                case 4:
                    manager.listener.onDownloadEvent(message.what, message.arg1, message.arg2, message.obj);
                    return;
                case 5:
                    // The service is stopped before the listener is told, so the listener never
                    // sees a still-bound service after code 5.
                    manager.stopDownloadService();
                    manager.listener.onDownloadEvent(message.what, message.arg1, message.arg2, message.obj);
                    return;
                case 6:
                    manager.listener.onDownloadEvent(message.what, message.arg1, message.arg2, message.obj);
                    return;
                case 7:
                    manager.listener.onDownloadEvent(message.what, message.arg1, message.arg2, message.obj);
                    return;
                case 8:
                    manager.listener.onDownloadEvent(message.what, message.arg1, message.arg2, message.obj);
                    return;
                case -2:
                    // Same as code 5: the service is unbound and stopped first, then the event is
                    // forwarded.
                    manager.stopDownloadService();
                    manager.listener.onDownloadEvent(message.what, message.arg1, message.arg2, message.obj);
                    return;
            }
        }
    }
}
