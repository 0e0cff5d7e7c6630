package com.zalmevex.musicbox.download;

import android.os.Handler;
import android.os.Message;

/**
 * Created with the no-argument Handler constructor, so it runs on the Looper of the thread that
 * built DownloadManager. It forwards service replies to the manager's listener.
 */
final class DownloadHandler extends Handler {

    final DownloadManager manager;

    DownloadHandler(DownloadManager paramMusicDownloadManager) {
        manager = paramMusicDownloadManager;
    }

    @Override
    public final void handleMessage(Message paramMessage) {
        // With no listener every message is dropped, including 5 and -2, so the service is not
        // stopped here in that case.
        if (manager.listener != null) {
            switch (paramMessage.what) {
                // Unknown codes fall through to Handler's default handling.
                default:
                    super.handleMessage(paramMessage);
                    return;
                case 3:
                    manager.listener.onDownloadEvent(paramMessage.what, paramMessage.arg1, paramMessage.arg2, paramMessage.obj);

                    return;

                case 4:
                    manager.listener.onDownloadEvent(paramMessage.what, paramMessage.arg1, paramMessage.arg2, paramMessage.obj);
                    return;
                // Codes 5 and -2 unbind and stop the service before the listener hears of it.
                case 5:
                    manager.stopDownloadService();
                    manager.listener.onDownloadEvent(paramMessage.what, paramMessage.arg1, paramMessage.arg2, paramMessage.obj);
                    return;
                case 6:
                    manager.listener.onDownloadEvent(paramMessage.what, paramMessage.arg1, paramMessage.arg2, paramMessage.obj);
                    return;
                case 7:
                    manager.listener.onDownloadEvent(paramMessage.what, paramMessage.arg1, paramMessage.arg2, paramMessage.obj);
                    return;
                case 8:
                    manager.listener.onDownloadEvent(paramMessage.what, paramMessage.arg1, paramMessage.arg2, paramMessage.obj);
                    return;
                case -2:
                    manager.stopDownloadService();
                    manager.listener.onDownloadEvent(paramMessage.what, paramMessage.arg1, paramMessage.arg2, paramMessage.obj);
                    return;
            }
        }
    }
}
