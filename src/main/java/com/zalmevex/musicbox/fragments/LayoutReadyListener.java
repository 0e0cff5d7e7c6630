/*
 * Callback that Home fires once it has measured its layout and started loading content.
 */
package com.zalmevex.musicbox.fragments;

public interface LayoutReadyListener {
    void onLayoutReady();
}
