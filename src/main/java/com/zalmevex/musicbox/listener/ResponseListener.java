package com.zalmevex.musicbox.listener;

/**
 * Receives the result of a request, tagged with the id its caller gave.
 */
public interface ResponseListener {

	void onResponse(Object data, int tag);

	void onError(String error, int tag);
}
