/*
 * Runs once, after the Home screen's first layout, to size the banner and image requests from
 * measured values. It unregisters itself and sets the banner height to a third of the root view's
 * height. It then builds a size query string and starts loading content. Finally it either
 * notifies MusicBox (when no listener is registered) or calls the registered LayoutReadyListener.
 */
package com.zalmevex.musicbox.fragments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewTreeObserver;

final class HomeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final Home home;

    HomeLayoutListener(Home home) {
        this.home = home;
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public final void onGlobalLayout() {
        // removeOnGlobalLayoutListener exists from API 16; older releases only have the deprecated
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= 16) {
            home.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            home.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        // gridColumns briefly holds the root height, then becomes that height / 3. For example, a
        // 1500 px root gives a 500 px banner and the suffix "?size=<screen width>x500".
        home.gridColumns = home.rootView.getHeight();
        home.gridWidth = home.musicBox.getScreenWidth();
        home.gridColumns = home.gridColumns / 3;
        home.bannerView.getLayoutParams().height = home.gridColumns;
        home.imageSuffix =
                "?size=" + home.gridWidth + "x" + home.gridColumns;
        home.loadHomeContent(home.gridWidth);
        if (home.listenerRef == null && home.musicBox != null) {
            home.musicBox.notifyHome();
        }
        if (this.home.listenerRef != null) {
            ((LayoutReadyListener) this.home.listenerRef.get()).onLayoutReady();
        }
    }
}
