package com.zalmevex.musicbox.network;

import com.zalmevex.musicbox.model.HeaderMap;

import java.net.HttpURLConnection;

/**
 * The default request headers and the GET connection that FetchTask and the header load use; both
 * are HttpFetcher's.
 */
public final class ClientConfig {

	public static void setHeaders(HeaderMap headers) {
		HttpFetcher.setDefaultParams(headers);
	}

	public static String prepareUrl(String url) {
		return HttpFetcher.encodeSpaces(url);
	}

	/**
	 * Null when retries or redirects ran out.
	 */
	public static HttpURLConnection openConnection(String url) throws Exception {
		return new HttpFetcher(null, null).openGetConnection(url);
	}
}
