package com.zalmevex.musicbox.network;

/**
 * Carries code -1 for an error or 0 for success, plus the message, from FetchRunnable to
 * deliverResult.
 */
final class CallbackRunnable implements Runnable {
    private final int code;
    private final String message;
    final HttpFetcher outer;

    CallbackRunnable(HttpFetcher httpFetcher, int responseCode, String message) {
        this.outer = httpFetcher;
        this.code = responseCode;
        this.message = message;
    }

    /**
     * Hands the result of FetchRunnable to the fetcher on the main thread.
     */
    @Override
    public final void run() {
        outer.deliverResult(code, message);
    }
}
