/*
 * Worker-thread side of HttpFetcher.fetch: it space-encodes the URL, gets an HTTP 200 connection
 * from HttpFetcher.openGetConnection, reads the whole body and decodes it as UTF-8. Every outcome
 * (the body with code 0, or an error string with code -1) is posted to the main looper as one
 * CallbackRunnable, so HttpFetcher.deliverResult runs on the UI thread. The stream and connection
 * are released in finally whichever way the method ends.
 */
package com.zalmevex.musicbox.network;

import android.os.Handler;
import android.os.Looper;

import com.zalmevex.musicbox.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Opens the stream in a background thread, reads the response and posts the result or error to the main thread.
 *
 */
final class FetchRunnable implements Runnable {
    private final String url;
    final HttpFetcher outer;

    FetchRunnable(HttpFetcher httpFetcher, String url) {
        this.outer = httpFetcher;
        this.url = url;
    }

    @Override
    public final void run() {
        HttpURLConnection connection = null;
        InputStream inStream = null;
        try {
            String url = HttpFetcher.encodeSpaces(this.url);
            connection = this.outer.openGetConnection(url);
            // A null here means openGetConnection gave up without an HTTP 200, for example after
            // three plain non-200 replies or on a 17th redirect.
            if (connection == null) {
                new Handler(Looper.getMainLooper()).post(new CallbackRunnable(this.outer, -1, this.outer.context.getString(R.string.isr)));
            } else {
                inStream = connection.getInputStream();
                byte[] tmp = new byte[4096];
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                // Reads 4096-byte chunks until read returns -1, for example 4096 + 4096 + 1808 for
                // a 10000-byte body. Decoding waits until every byte is collected, so a multi-byte
                // UTF-8 character split across two chunks is still decoded whole.
                while (true) {
                    int bytes = inStream.read(tmp);
                    if (bytes >= 0) {
                        byteStream.write(tmp, 0, bytes);
                    } else {
                        byte[] body = byteStream.toByteArray();
                        String data = new String(body, "UTF-8");
                        new Handler(Looper.getMainLooper()).post(new CallbackRunnable(this.outer, 0, data));
                        break;
                    }
                }
            }
        } catch (MalformedURLException e) {
            new Handler(Looper.getMainLooper()).post(new CallbackRunnable(this.outer, -1, this.outer.context.getString(R.string.iurl)));
        } catch (ConnectException e) {
            // ConnectException extends SocketException, so it has to be caught before it to get
            // its own message.
            new Handler(Looper.getMainLooper()).post(new CallbackRunnable(this.outer, -1, this.outer.context.getString(R.string.snr1)));
        } catch (SocketException e) {
            new Handler(Looper.getMainLooper()).post(new CallbackRunnable(this.outer, -1, this.outer.context.getString(R.string.snr2)));
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new CallbackRunnable(this.outer, -1, this.outer.context.getString(R.string.sct)));
        } catch (Exception e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new CallbackRunnable(this.outer, -1, this.outer.context.getString(R.string.snr3)));
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException ignored) {
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
