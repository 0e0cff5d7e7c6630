/*
 * fetch shows a progress dialog, checks connectivity and starts a FetchRunnable thread. That
 * thread calls encodeSpaces and openGetConnection, then posts a CallbackRunnable that brings the
 * result back to deliverResult on the main thread. deliverResult dismisses the dialog and calls
 * the listener. defaultParams is static, so headers set once apply to every instance's requests.
 */
package com.zalmevex.musicbox.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.ui.DialogUtils;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Enumeration;

/**
 * Performs GET requests in a separate thread and reports the result to a ResponseListener.
 *
 */
public final class HttpFetcher {
    Context context = null;
    private ResponseListener callback = null;
    /**
     * Read when the result is delivered, not when the request starts, so overlapping fetch calls
     * on one instance all report with the latest tag.
     */
    private int callbackTag = -1;
    /**
     * Gates both showing the progress dialog in fetch and dismissing it in deliverResult;
     * disableLogging turns both off.
     */
    private boolean loggingEnabled = true;
    private int responseCode = 0;
    static HeaderMap defaultParams = null;

    public HttpFetcher(Context context, ResponseListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * @param code -1: error, 0: success
     * @param data error message or response body
     */
    final void deliverResult(int code, String data) {
        if (loggingEnabled) {
            DialogUtils.dismissProgress();
        }

        // Codes other than -1 and 0 reach no listener method.
        switch (code) {
            case -1:
                this.callback.onError(data, callbackTag);
                break;
            case 0:
                this.callback.onResponse(data, callbackTag);
                break;
        }
    }

    /**
     * Extra request headers sent with every GET request.
     *
     * @param dictionary
     */
    public static void setDefaultParams(HeaderMap dictionary) {
        // Replaces any earlier map, unlike FetchTask.setDefaultParams, which keeps the first one.
        defaultParams = dictionary;
    }

    /**
     * Only spaces change: "a b c" becomes "a%20b%20c"; a null argument throws
     * NullPointerException.
     */
    public static String encodeSpaces(String temp) {
        String url = "";
        for (int i = 0; i < temp.length(); i++) {
            if (temp.charAt(i) == ' ') {
                url = url + "%20";
            } else {
                url = url + temp.charAt(i);
            }
        }
        return url;
    }

    /**
     * handle redirects
     */
    public final HttpURLConnection openGetConnection(String url) throws MalformedURLException, SocketTimeoutException, Exception {
        HttpURLConnection connection = null;
        int count = 0;

        int ioEx = 0;
        int sockEx = 0;
        String urlStr = url;
        // Parsed outside the try, so a malformed starting URL is thrown before any attempt.
        URL currentUrl = new URL(url);

        int retries = 0;
        // Each URL gets up to three attempts, at retries 0 to 2; a plain non-200 reply such as 404
        // uses one attempt, so three of them end in null. A redirect or socket error sets retries
        // to 0, and the increment below makes it 1, leaving two attempts unless another reset
        // follows.
        while (retries <= 2) {
            try {
                currentUrl = new URL(urlStr);
                connection = (HttpURLConnection) currentUrl.openConnection();
                if (connection == null) {
                    connection = null;
                } else {

                    connection.setRequestMethod("GET");
                    connection.setDoOutput(false);
                    connection.setReadTimeout(30000);
                    connection.setConnectTimeout(10000);
                    // Redirects are handled by the loop below, so a Location on another host or
                    // scheme is followed the same way.
                    connection.setInstanceFollowRedirects(false);

                    if (defaultParams != null) {
                        Enumeration<?> keys = defaultParams.keys();
                        while (keys.hasMoreElements()) {
                            String key = keys.nextElement().toString();
                            String value = defaultParams.get(key).toString();
                            connection.setRequestProperty(key, value);
                        }
                    }
                    // Set after the defaults, so it replaces a default header of the same name.
                    connection.setRequestProperty("X-IMI-AUTHKEY", "YOUR_AUTH_KEY");
                    this.responseCode = 0;
                    connection.connect();
                    this.responseCode = connection.getResponseCode();
                    if (this.responseCode == 200) {
                        return connection;
                    }
                    if ((this.responseCode != 302) && (this.responseCode != 301)) {
                        connection.disconnect();
                    } else {

                        // Read redirect url in location header
                        if (count <= 15) {
                            count++;
                            retries = 0;
                            urlStr = connection.getHeaderField("Location");
                            // A relative location is resolved against the URL that answered, with
                            // its scheme, port and path.
                            if (!urlStr.startsWith("http")) {
                                urlStr = new URL(currentUrl, urlStr).toString();
                            }
                            connection.disconnect();
                        } else {
                            connection.disconnect();
                            break;
                        }
                    }
                }
            } catch (SocketTimeoutException e) {
                // A timeout is retried on the same URL until the attempt at retries 2, whose
                // timeout is thrown.
                if (retries >= 2) {
                    throw e;
                }
            } catch (MalformedURLException e) {
                throw e;
            } catch (SocketException e) {
                // ConnectException also lands here, because it is a SocketException. The fourth
                // socket error is thrown, and other exceptions follow the same pattern through
                // ioEx.
                if (sockEx <= 2) {
                    retries = 0;
                    sockEx++;
                } else {
                    throw e;
                }
            } catch (Exception e) {
                if (ioEx <= 2) {
                    retries = 0;
                    ioEx++;
                } else {
                    throw e;
                }
            }
            retries++;
        }
        return null;
    }

    public final void disableLogging() {
        this.loggingEnabled = false;
    }

    /**
     * The tag and progress dialog are set before the connectivity check, so an offline call still
     * shows the dialog and then dismisses it through deliverResult with the nipcyns string.
     */
    public final void fetch(String message, int tag, String url) {
        this.callbackTag = tag;
        if (this.loggingEnabled) {
            DialogUtils.showProgress(message, this.context);
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNetworkAvailable = false;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                isNetworkAvailable = networkInfo.isConnected();
            }
        }
        if (!isNetworkAvailable) {
            deliverResult(-1, this.context.getString(R.string.nipcyns));
            return;
        }
        FetchRunnable task = new FetchRunnable(this, url);
        new Thread(task).start();
    }
}
