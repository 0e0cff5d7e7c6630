/*
 * Runs one GET request on the AsyncTask background thread and turns its outcome into a single
 * listener call on the main thread. runRequest checks connectivity, may answer from CacheStore,
 * opens the connection via ClientConfig and hands the stream to a JSON parser, which reports back
 * through this task's own onResponse and onError. It returns an integer code that onPostExecute
 * maps to a message or to the parsed result. setCacheMode, setCacheId and allowCacheFallback set
 * fields that runRequest reads on the background thread, so they belong before execute.
 */
package com.zalmevex.musicbox.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.cache.CacheStore;
import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.model.AppPaths;
import com.zalmevex.musicbox.model.HeaderMap;
import com.zalmevex.musicbox.parse.GroupedJsonParser;
import com.zalmevex.musicbox.parse.JsonParser;
import com.zalmevex.musicbox.ui.DialogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public final class FetchTask extends AsyncTask implements ResponseListener {

    private HttpURLConnection connection = null;
    private InputStream inputStream = null;
    private ResponseListener callback = null;
    private Context context = null;
    private int contentLength = 0;
    private int requestType = 0;
    private int tag = 0;
    private boolean success = false;
    private String resultMessage = "";
    private Object result = null;
    private CacheStore cache = null;
    /**
     * Modes 1, 3 and 5 allow a cache read before connecting, 3 and 8 allow a read when offline,
     * and 1, 3, 5, 7 and 8 store a successful result; 0 disables caching.
     */
    private int cacheMode = 0;
    private int cacheId = -1;
    /**
     * Set only by allowCacheFallback; when true and the device is offline, runRequest tries
     * readFromCacheOnError before failing with code 5.
     */
    private boolean cancelled = false;
    static HeaderMap defaultParams = null;
    /**
     * Shared by two switches: requestType uses 2 and 4 to pick a parser, and cacheMode uses 1, 3,
     * 5, 7 and 8 to pick a cache location.
     */
    private final int fetchModeText = 1;
    private final int fetchModeJsonPost = 2;
    private final int fetchModeBinary = 3;
    private final int fetchModeStream = 4;
    private final int fetchModeSave = 5;
    private final int fetchModeLoad = 6;
    private final int fetchModeRemove = 7;
    private final int fetchModeClear = 8;

    public FetchTask(ResponseListener resultListener, Context context, int requestType, int tag) {
        this.callback = resultListener;
        this.context = context;
        this.requestType = requestType;
        this.tag = tag;
    }

    /**
     * Returns 0 on success, otherwise an error code that onPostExecute maps to a message.
     */
    private Integer runRequest(String... params) {
        String url = "";
        try {
            url = DialogUtils.encodeSpaces(params[0]);
            this.cache = CacheStore.getInstance(this.context);
            // The default cacheId of -1 skips the mapping; because it runs before the connectivity
            // check, the id is mapped even when the request then fails.
            if (this.cacheId >= 0) {
                this.cache.mapIdToUrl(this.cacheId, url, AppPaths.cachePath);
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isNetworkAvailable = false;
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    isNetworkAvailable = networkInfo.isConnected();
                }
            }

            // Offline, the request fails with code 5 unless allowCacheFallback was called and
            // readFromCacheOnError finds data. With cacheMode 8 that read uses the offline path;
            // with cacheMode 1 nothing is read at all, so an existing cachePath entry does not
            // help here.
            if (!isNetworkAvailable) {
                if (this.cancelled) {
                    this.result = this.readFromCacheOnError(url);
                    if (this.result != null) {
                        return 0;
                    }
                }
                return 5;
            }
            // Online, a cache hit for modes 1, 3 or 5 answers the request without opening any
            // connection.
            this.result = this.readFromCache(url);
            if (this.result != null) {
                return 0;
            }
            this.connection = ClientConfig.openConnection(url);
            if (this.connection == null) {
                return 1;
            }
            // Stored in whole kilobytes by integer division: 5000 bytes give 4, and the -1
            // reported for an unknown length gives 0.
            this.contentLength = this.connection.getContentLength();
            this.contentLength /= 1024;
            this.inputStream = this.connection.getInputStream();
            InputStream is = this.inputStream;
            // Only request types 2 and 4 run a parser; for any other type nothing is read, success
            // stays false and the task ends with code 10 and an empty message.
            switch (this.requestType) {
                case fetchModeJsonPost:
                    try {
                        // The parser reports through this task's onResponse and onError, which set
                        // success, result and resultMessage for the check below.
                        GroupedJsonParser jsonParser = new GroupedJsonParser(this, this.tag);
                        jsonParser.parse(this.inputStream);
                    } catch (Exception e) {
                        throw e;
                    }
                    break;

                case fetchModeStream:
                    try {
                        JsonParser jsonParser = new JsonParser(this, this.tag);
                        jsonParser.parse(this.inputStream);
                    } catch (Exception e) {
                        throw e;
                    }
                    break;
            }

            if (this.success) {
                // A successful result is cached only when cacheMode is non-zero and the result is
                // a non-empty HeaderMap. Mode 1 writes to cachePath, modes 5 and 8 write to
                // offlinePath, and modes 3 and 7 use the two-argument put.
                if (this.cacheMode != 0 && this.result != null) {
                    if (this.result instanceof HeaderMap) {
                        HeaderMap dictionary = (HeaderMap) this.result;
                        if (dictionary.size() > 0) {
                            switch (this.cacheMode) {
                                case fetchModeText:
                                    this.cache.put(url, this.result, AppPaths.cachePath);
                                    break;

                                case fetchModeBinary:
                                    this.cache.put(url, this.result);
                                    break;

                                case fetchModeRemove:
                                    this.cache.put(url, this.result);
                                    break;

                                case fetchModeClear:
                                    this.cache.put(url, this.result, AppPaths.offlinePath);
                                    break;

                                case fetchModeSave:
                                    this.cache.put(url, this.result, AppPaths.offlinePath);
                                    break;
                            }
                        }
                    }
                }
                return 0;
            }
            // Code 10 passes the parser's own error text from onError to the listener unchanged.
            return 10;
        } catch (MalformedURLException e) {
            return 4;
        } catch (ConnectException e) {
            // Caught before its superclass SocketException, so refused connections keep code 3
            // rather than 6.
            return 3;
        } catch (SocketException e) {
            return 6;
        } catch (SocketTimeoutException e) {
            return 2;
        } catch (Exception e) {
            return 1;
        } finally {
            if (this.inputStream != null) {
                try {
                    this.inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (this.connection != null) {
                this.connection.disconnect();
            }
            this.connection = null;
        }
    }

    /**
     * Swallows every exception from the store, so a failed read counts as a miss and the request
     * goes on to the network.
     */
    private Object readFromCache(String key) {
        Object data = null;
        try {
            switch (cacheMode) {
                case fetchModeText:
                    data = this.cache.get(key, AppPaths.cachePath);
                    break;
                case fetchModeBinary:
                    data = this.cache.get(key);
                    break;

                case fetchModeSave:
                    data = this.cache.get(key, AppPaths.offlinePath);
                    break;
            }
        } catch (Exception e) {
        }

        return data;
    }

    /**
     * Only a call made while no map is stored takes effect; later calls are ignored.
     */
    public static void setDefaultParams(HeaderMap dictionary) {
        if (defaultParams == null) {
            defaultParams = dictionary;
        }
    }

    public static int getModeText() {
        return 1;
    }

    /**
     * Returns 7, the value of the fetchModeRemove constant, so this mode stores successful results
     * with the two-argument put and does no cache read first.
     */
    public static int getModeLoad() {
        return 7;
    }

    private Object readFromCacheOnError(String key) {
        Object data = null;

        try {
            switch (cacheMode) {
                case fetchModeBinary:
                    data = this.cache.get(key);
                    break;
                case fetchModeClear:
                    data = this.cache.get(key, AppPaths.offlinePath);
                    break;
            }
        } catch (Exception e) {
        }
        return data;
    }

    public static int getModeClear() {
        return 8;
    }

    public final void allowCacheFallback() {
        this.cancelled = true;
    }

    /** The request id that this task reports to its listener with. */
    public final int getTag() {
        return this.tag;
    }

    public final void setCacheId(int id) {
        this.cacheId = id;
    }

    /**
     * Called synchronously by the parser during parse on the background thread; the tag it reports
     * replaces this task's tag for the final callback.
     */
    @Override
    public final void onResponse(Object data, int tag) {
        this.success = true;
        this.tag = tag;
        this.result = data;
    }

    @Override
    public final void onError(String error, int tag) {
        this.success = false;
        this.resultMessage = error;
        this.tag = tag;
    }

    public final void setCacheMode(int mode) {
        this.cacheMode = mode;
    }

    /**
     * Needs at least one argument; its string form is the URL, so a null argument becomes the text
     * "null".
     */
    @Override
    protected final Object doInBackground(Object... params) {
        return runRequest(String.valueOf(params[0]));
    }

    @Override
    protected final void onCancelled() {
        try {
            if (this.connection != null) {
                this.connection.disconnect();
                this.connection = null;
            }
        } catch (Exception e) {
        }
        super.onCancelled();
    }

    /**
     * Runs on the main thread; each non-zero code maps to one resource string, except 10, which
     * passes resultMessage. Code 0 with a null result calls nothing, and exceptions thrown by the
     * listener are swallowed.
     */
    @Override
    protected final void onPostExecute(Object result) {
        Integer code = (Integer) result;
        try {
            if (code != 0) {
                if (code == 3) {
                    this.callback.onError(this.context.getString(R.string.snr1), this.tag);
                }
                if (code == 2) {
                    this.callback.onError(this.context.getString(R.string.sct), this.tag);
                }
                if (code == 6) {
                    this.callback.onError(this.context.getString(R.string.snr2), this.tag);
                }
                if (code == 4) {
                    this.callback.onError(this.context.getString(R.string.iurl), this.tag);
                }
                if (code == 1) {
                    this.callback.onError(this.context.getString(R.string.cerr), this.tag);
                }
                if (code == 5) {
                    this.callback.onError(this.context.getString(R.string.nipcyns), this.tag);
                }
                if (code == 10) {
                    this.callback.onError(this.resultMessage, this.tag);
                }
            } else if (this.result != null) {
                this.callback.onResponse(this.result, this.tag);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
    }
}
