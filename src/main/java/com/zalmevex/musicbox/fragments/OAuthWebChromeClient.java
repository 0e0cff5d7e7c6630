/*
 * Shows and hides the OAuth page's progress bar as loading progresses, and does nothing once the
 * fragment's view is gone.
 */
package com.zalmevex.musicbox.fragments;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalmevex.musicbox.R;

final class OAuthWebChromeClient extends WebChromeClient {
    final OAuthWebViewFragment fragment;

    OAuthWebChromeClient(OAuthWebViewFragment oAuthWebViewFragment) {
        fragment = oAuthWebViewFragment;
    }

    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        if (fragment.getView() != null) {
            // Progress from 2 to 94 shows the bar, 95 and above hides it, and 0 or 1 leaves it as
            // it was. Both checks run in order, so at 95 the bar ends up hidden.
            if (progress >= 2) {
                fragment.getView().findViewById(R.id.web_pbar).setVisibility(View.VISIBLE);
            }
            if (progress >= 95) {
                fragment.getView().findViewById(R.id.web_pbar).setVisibility(View.GONE);
            }
            super.onProgressChanged(webView, progress);
        }
    }
}
