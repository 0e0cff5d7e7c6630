/*
 * Fetches a URL with HTTP GET and reports the parsed result to a ResponseListener. startDownload
 * checks connectivity and starts a DownloadWorker thread, which calls openConnection and a parser.
 * The parser reports back through this class's own onResponse and onError, which set the fields
 * the worker then reads. Results reach the outer listener through dispatchResult. Headers must be
 * set before startDownload to be sent.
 */
package com.zalmevex.musicbox.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.cache.CacheStore;
import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.model.HeaderMap;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Enumeration;

public final class Downloader implements ResponseListener
{
    Context context = null;
    private ResponseListener listener = null;
    /**
     * The caller's request tag. It is passed to the parser and echoed back in each listener
     * callback.
     */
    int resultCode = -1;
    String url = "";
    private int responseCode = 0;
    /**
     * Written by onResponse or onError during parsing and read by DownloadWorker after parse
     * returns.
     */
    boolean success = false;
    Object result = null;
    CacheStore cache = null;
    private HeaderMap requestHeaders = null;

    public Downloader(Context ctx, ResponseListener l)
    {
        context = ctx;
        listener = l;
    }

    /**
     * Maps -1 to onError and 0 to onResponse with the stored result; any other value is ignored.
     * It runs on the main thread via CallbackTask, except on the no-network path, where it runs on
     * the caller's thread.
     */
    final void dispatchResult(int what, String message)
    {
        switch (what)
        {
            case -1:
            {
                listener.onError(message, resultCode);
                break;
            }
            case 0:
            {
                listener.onResponse(result, resultCode);
                break;
            }
        }
    }

    // Follows redirects by hand and retries failed attempts; returns null when no 200 response is reached
    public final HttpURLConnection openConnection(String url) throws IOException
    {
        // Keeps the first URL so sendsAuthKey can compare each redirect hop against it.
        URL origin = new URL(url);

        int redirects = 0;
        int errorCount = 0;
        int socketExceptionCount = 0;
        // A non-200, non-redirect status uses up one attempt. Redirects, SocketExceptions and
        // other exceptions reset tries and are bounded by their own counters instead.
        for (int tries = 0; tries <= 5; tries++)
        {
            try
            {
                URL current = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) current.openConnection();
                if (connection != null)
                {
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(false);
                    connection.setReadTimeout(30000);
                    connection.setConnectTimeout(10000);
                    connection.setInstanceFollowRedirects(false);
                    if (this.requestHeaders != null)
                    {
                        Enumeration<?> cenum = this.requestHeaders.keys();
                        while (cenum.hasMoreElements())
                        {
                            String key = cenum.nextElement().toString();
                            Object value = this.requestHeaders.get(key);
                            connection.setRequestProperty(key, value.toString());
                        }
                    }
                    if (sendsAuthKey(origin, current))
                    {
                        connection.setRequestProperty("X-IMI-AUTHKEY", "YOUR_AUTH_KEY");
                    }
                    responseCode = 0;

                    connection.connect();
                    responseCode = connection.getResponseCode();
                    if (responseCode == 200)
                        return connection;
                    if ((responseCode != 302) && (responseCode != 301))
                    {
                        connection.disconnect();
                    }
                    else
                    {
                        // The limit is checked before the increment, so 16 redirects are followed;
                        // the 17th makes the loop end and the method return null.
                        if (redirects > 15)
                        {
                            connection.disconnect();
                            break;
                        }

                        redirects++;
                        // The loop increments tries after this reset, so the new URL runs tries 1
                        // through 5, which is five attempts.
                        tries = 0;
                        String location = connection.getHeaderField("Location");
                        // A relative Location such as "/next" is resolved against the current URL.
                        if (!location.startsWith("http"))
                        {
                            location = new URL(current, location).toString();
                        }
                        url = location;

                        connection.disconnect();
                    }
                }
            }
            catch (MalformedURLException malformedUrl)
            {
                throw malformedUrl;
            }
            catch (SocketTimeoutException timeout)
            {
                // Earlier timeouts simply retry; a timeout with tries at 5 is rethrown to the
                // worker.
                if (tries >= 5)
                {
                    throw timeout;
                }
            }
            catch (SocketException socketException)
            {
                socketException.printStackTrace();

                // Because the check comes before the increment, the twelfth SocketException is
                // rethrown.
                if (socketExceptionCount > 10)
                {
                    throw socketException;
                }
                socketExceptionCount++;
                tries = 0;
            }
            catch (Exception exception)
            {
                if (errorCount > 10)
                {
                    throw exception;
                }
                errorCount++;
                tries = 0;
            }
        }

        return null;
    }

    /**
     * Requires the same host, compared case-insensitively, and no downgrade from https. For
     * example, an https origin redirected to http on the same host gives false, while an http
     * origin allows either scheme.
     */
    private static boolean sendsAuthKey(URL origin, URL target)
    {
        if (!origin.getHost().equalsIgnoreCase(target.getHost()))
        {
            return false;
        }
        return !"https".equalsIgnoreCase(origin.getProtocol()) || "https".equalsIgnoreCase(target.getProtocol());
    }

    public final void startDownload(int what, String s)
    {
        resultCode = what;
        url = s;

        // A missing ConnectivityManager or active network counts as offline. In that case the
        // error is reported at once and no thread is started.
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = (mgr != null) ? mgr.getActiveNetworkInfo() : null;
        boolean networkUp = (activeNetwork != null) && activeNetwork.isConnected();

        if (!networkUp)
        {
            dispatchResult(-1, context.getString(R.string.nipcyns));
        }
        else
        {
            // The worker writes url, cache, success and result on this same instance.
            new Thread(new DownloadWorker(this, what))
                    .start();
        }
    }

    public final void setHeaders(HeaderMap requestHeaders)
    {
        this.requestHeaders = requestHeaders;
    }

    @Override
    public final void onResponse(Object data, int what)
    {
        // The parser calls this, and DownloadWorker reads success and result after parse returns.
        success = true;
        resultCode = what;
        result = data;
    }

    @Override
    public final void onError(String error, int what)
    {
        // result is left as it was; success being false makes the worker report -1 with an empty
        // message.
        success = false;
        resultCode = what;
    }
}
