package com.zalmevex.musicbox.query;

import java.util.Vector;

/**
 * Notifies the listener whether the query succeeded or failed.
 * 
 */
final class NotifyTask implements Runnable
{
	final AsyncLoader loader;
    /**
     * Despite its name, this holds the outcome type from notifyListener; the listener always
     * receives loader.requestCode.
     */
    private final int requestCode;
    private final Vector results;
    
    /**
     * Constructor.
     * 
     * @param loader an <code>AsyncLoader</code>
     * @param requestCode an <code>int</code>
     * @param results the <code>Vector</code> to be notified.
     */
    NotifyTask(final AsyncLoader loader, final int requestCode, final Vector results)
    {
        this.loader = loader;
        this.requestCode = requestCode;
        this.results = results;
    }

    public final void run()
    {
        // Only 0 and -1 are handled; any other value is ignored without a callback.
        switch (requestCode)
        {
            case -1:
            {
                loader.listener.onError("ERROR", loader.requestCode);
                break;
            }
            case 0:
            {
                // Runs on the thread that created the loader's handler, so the listener is called
                // there.
                loader.listener.onResponse(results, loader.requestCode);
                break;
            }
        }
    }
}
