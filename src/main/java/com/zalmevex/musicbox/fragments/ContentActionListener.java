package com.zalmevex.musicbox.fragments;

/**
 * Actions a content details screen forwards to its host.
 */
public interface ContentActionListener {
    void onDownloadRequested();
    void logEvent(String einString, String einString2, String einString3, int trackPosition);
    void onRetry();
}
