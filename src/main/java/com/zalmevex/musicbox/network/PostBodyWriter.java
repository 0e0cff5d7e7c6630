/*
 * Runs on the thread started by HttpPoster.postAsync. It space-encodes the URL, opens a connection
 * with HttpPoster.openPostConnection and copies the poster's body to the request in 1024-byte
 * chunks.
 */
package com.zalmevex.musicbox.network;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * This runnable should implemenet post of strings.
 *
 */
final class PostBodyWriter implements Runnable {
    private final String body;
    final HttpPoster outer;

    PostBodyWriter(HttpPoster httpPoster, String url) {
        this.outer = httpPoster;
        // The url argument is stored in the field named body; run encodes its spaces into the
        // local url.
        this.body = url;
    }

    @Override
    public final void run() {
        String body = this.body;
        InputStream stream = null;
        String url = "";
        for (int i = 0; i < body.length(); i++) {
            if (body.charAt(i) == ' ') {
                url = url + "%20";
            } else {
                url = url + body.charAt(i);
            }
        }

        DataOutputStream outputStream = null;
        HttpURLConnection connection = null;
        try {
            // The request content is the poster's body, converted to bytes with the default
            // charset.
            stream = new ByteArrayInputStream(this.outer.body.getBytes());
            body = this.outer.body;
            connection = this.outer.openPostConnection(url, this.outer.contentType);
            // With no connection, the stream is closed and nothing is sent.
            if (connection == null) {
                try {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception e) {
                }
                return;
            }
            outputStream = new DataOutputStream(connection.getOutputStream());
            byte[] buffer = new byte[1024];
            while (true) {
                int read = stream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            // Reading the response code completes the exchange. The status is not used and any
            // exception is swallowed, so the caller gets no outcome.
            connection.getResponseCode();
        } catch (Exception e) {
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
                if (stream != null) {
                    stream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
