package com.galbevel.callback;

/*
 CallbackListener class responsible for exchange notification messages from the API
 */
public interface CallbackListener {

	/**
	 * requestId is the value given to ServerRequestTask, returned unchanged so replies can be
	 * matched.
	 */
	public void onRequestComplete (final int requestId, final Object responseObject);
	
	public void onRequestFailed (final int requestId, final String errorMessage);
	
	public void onRequestCancelled(final int requestId, final String errorMessage);
	
}
