/*
 * Sends a POST through HttpPoster on a background thread, writing the body as UTF-8 and reading
 * the whole reply back as UTF-8 text. A null result from doInBackground means failure, and
 * onPostExecute then hands the listener the recorded error instead of a reply. prepare must be
 * called before execute, since doInBackground only reads the error that prepare may leave.
 */
package com.zalmevex.musicbox.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.zalmevex.musicbox.R;
import com.zalmevex.musicbox.listener.ResponseListener;
import com.zalmevex.musicbox.model.HeaderMap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * POSTs a JSON body in the background and hands the reply's text to the listener on the main
 * thread, tagged with the request id.
 */
public final class JsonPostRequest extends AsyncTask<String, Void, String> {
	private final Context context;
	private final ResponseListener listener;
	private final HttpPoster poster;
	private final String body;
	private final int requestId;
	private String contentType = "application/json";
	/**
	 * Non-null marks a failed request and holds the message shown to the user; it is set by
	 * prepare or by the background work.
	 */
	private String error = null;

	public JsonPostRequest(Context context, ResponseListener listener, HeaderMap headers, String body, int requestId) {
		this.context = context;
		this.listener = listener;
		this.poster = new HttpPoster(headers, body);
		this.body = body;
		this.requestId = requestId;
	}

	public final void setContentType(String type) {
		this.contentType = type;
	}

	/**
	 * Checks the connection before the request is sent.
	 */
	public final void prepare() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			error = context.getString(R.string.nipcyns);
		}
	}

	@Override
	protected final String doInBackground(String... params) {
		// An error from prepare skips the network, so the listener gets onError without a
		// connection being opened.
		if (error != null) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			connection = poster.openPostConnection(params[0], contentType);
			if (connection == null) {
				error = context.getString(R.string.snr1);
				return null;
			}
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies until read returns -1, growing the reply buffer in chunks of up to 4096
			// bytes.
			for (int read; (read = in.read(buffer)) >= 0;) {
				reply.write(buffer, 0, read);
			}
			in.close();
			return new String(reply.toByteArray(), "UTF-8");
		} catch (Exception e) {
			error = context.getString(R.string.snr3);
			return null;
		} finally {
			// Runs on the early null return and on exceptions too.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected final void onPostExecute(String reply) {
		if (reply != null) {
			listener.onResponse(reply, requestId);
		} else {
			listener.onError(error, requestId);
		}
	}
}
