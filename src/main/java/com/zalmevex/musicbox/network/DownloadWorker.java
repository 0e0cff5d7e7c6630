/*
 * Runs one download off the main thread. It opens a connection through Downloader.openConnection,
 * streams the body into JsonParser, and then reads the success and result fields that the parser's
 * callbacks set on the Downloader. Every outcome, including each caught exception, is posted to
 * the main looper as a CallbackTask: 0 for success, or -1 with a message.
 */
package com.zalmevex.musicbox.network;

import android.os.Handler;
import android.os.Looper;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.cache.CacheStore;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.parse.JsonParser;
import com.zalmevex.musicbox.ui.DialogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

final class DownloadWorker implements Runnable
{
    final Downloader downloader;
    private final int code;

    DownloadWorker(Downloader downloader, int code)
    {
        this.downloader = downloader;
        this.code = code;
    }

    @Override
    public final void run()
    {
        // The cache is stored on the Downloader so the success branch below can write to it.
        downloader.cache = CacheStore.getInstance(downloader.context);
        HttpURLConnection connection = null;
        InputStream is = null;
        try
        {
            // The encoded URL is written back and later serves as the cache key. Redirects
            // followed in openConnection change only that method's parameter, not this field.
            downloader.url = DialogUtils.encodeSpaces(downloader.url);

            connection = downloader.openConnection(downloader.url);
            // A null connection means the retries or redirects ran out without a 200, so no stream
            // is opened.
            if(connection == null){
                new Handler(Looper.getMainLooper())
                        .post(new CallbackTask(downloader, -1, downloader.context.getString(R.string.isr)));
                return;
            }

            is = connection.getInputStream();
            // Relies on the parser calling onResponse or onError on downloader before parse
            // returns.
            new JsonParser(downloader, downloader.resultCode).parse(is);
            if(downloader.success){
                // Only a non-empty HeaderMap result is cached. Every successful result is
                // reported.
                if(downloader.result != null){
                    if(downloader.result instanceof HeaderMap){
                        if(((HeaderMap)downloader.result).size() > 0){
                            downloader.cache.put(downloader.url, downloader.result);
                        }
                    }
                }
                // Posting through the main looper makes the listener callback run on the UI thread
                // rather than on this worker thread.
                new Handler(Looper.getMainLooper())
                        .post(new CallbackTask(downloader, 0, ""));
            }else{
                new Handler(Looper.getMainLooper())
                        .post(new CallbackTask(downloader, -1, ""));
            }
        }
        catch (MalformedURLException e)
        {
            new Handler(Looper.getMainLooper())
                    .post(new CallbackTask(downloader, -1,
                            downloader.context.getString(R.string.iurl)));
            return;
        }
        catch (ConnectException connectException)
        {
            // ConnectException must be caught before SocketException because it is a subclass.
            // Java rejects a subclass catch placed after its superclass.
            new Handler(Looper.getMainLooper()).post(new CallbackTask(downloader, -1, downloader.context.getString(R.string.snr1)));
            return;
        }
        catch (SocketException socketException)
        {
            new Handler(Looper.getMainLooper()).post(new CallbackTask(downloader, -1, downloader.context.getString(R.string.snr2)));
            return;
        }
        catch (SocketTimeoutException timeout)
        {
            new Handler(Looper.getMainLooper()).post(new CallbackTask(downloader, -1, downloader.context.getString(R.string.sct)));
            return;
        }
        catch (Exception exception)
        {
            new Handler(Looper.getMainLooper()).post(new CallbackTask(downloader, -1, downloader.context.getString(R.string.snr3)));
            return;
        }
        finally
        {
            // A failure to close is ignored so that disconnect still runs. The finally block also
            // runs after every return above.
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException ioException) {
                }

            }

            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }
}
