/*
 * Callbacks a host implements for download requests, event logging and retries.
 */
package com.zalmevex.musicbox.fragments;

public interface ContentActionListener {
    void onDownloadRequested();
    void logEvent(String screen, String action, String details, int eventAction);
    void onRetry();
}
