/*
 * openPostConnection opens and connects a POST connection, copying the params map into request
 * headers and using its second argument as the Content-Type header. postAsync starts a
 * PostBodyWriter thread that passes contentType as that argument and then writes the body given to
 * the constructor.
 */
package com.zalmevex.musicbox.network;

import com.zalmevex.musicbox.model.HeaderMap;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Enumeration;

public final class HttpPoster {
	private HeaderMap params=null;
	/**
	 * Default Content-Type, replaceable through setContentType before postAsync.
	 */
	String contentType="application/json";
	String body="";
	public HttpPoster(HeaderMap params,String body) {
		this.params=params;
		this.body=body;		
	}
	public final HttpURLConnection openPostConnection(String url,String body)
			throws MalformedURLException, SocketTimeoutException,Exception {
		HttpURLConnection connection = null;
		// Only a socket timeout is retried, and only once; every other exception is rethrown, and
		// two null connections end in null.
		for (int retries = 0; retries <= 1; retries++) {
			try {
				URL postUrl = new URL(url);
				connection = (HttpURLConnection) postUrl.openConnection();
				if (connection != null) {
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setUseCaches(false);
					connection.setRequestProperty("connection", "close");
					connection.setRequestMethod("POST");
					if (this.params != null) {
						Enumeration<?> keys = this.params.keys();
						while (keys.hasMoreElements()) {
							String key = keys.nextElement()
									.toString();
							String value = this.params.get(key).toString();
							connection.setRequestProperty(key, value);
						}
					}
					connection.setRequestProperty("Connection", "Keep-Alive");
					connection.setRequestProperty("Content-Type",body);
					connection.setRequestProperty("X-IMI-AUTHKEY","YOUR_AUTH_KEY");
					// Both timeouts are 120 seconds, four times the GET read timeout in
					// HttpFetcher.
					connection.setReadTimeout(120000);
					connection.setConnectTimeout(120000);
					connection.connect();
					return connection;
				}
			} catch (SocketTimeoutException e) {
				if (retries == 0) {
					continue;
				}
				throw e;
			} catch (MalformedURLException e) {
				throw e;
			} catch (Exception e) {
				throw e;
			}
		}
		return null;
}
	 public final void setContentType(String type)
	  {
	    this.contentType = type;
	  }
	 public final void postAsync(String url)
	  {
	    new Thread(new PostBodyWriter(this, url)).start();
	  }
}
