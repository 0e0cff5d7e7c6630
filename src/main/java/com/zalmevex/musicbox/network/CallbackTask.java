/*
 * Carries one result code and message to the main thread, where run passes them to
 * Downloader.dispatchResult for the listener.
 */
package com.zalmevex.musicbox.network;

final class CallbackTask
        implements Runnable
{
    final Downloader downloader;
    private final int code;
    private final String message;

    CallbackTask(Downloader downloader, int code, String message)
    {
        this.downloader = downloader;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run()
    {
        this.downloader.dispatchResult(this.code, this.message);
    }
}
