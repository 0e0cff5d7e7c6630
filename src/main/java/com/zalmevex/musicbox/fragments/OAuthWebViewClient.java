package com.zalmevex.musicbox.fragments;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalmevex.musicbox.Login_New;
import com.zalmevex.musicbox.MusicBox;
import com.zalmevex.musicbox.R;

final class OAuthWebViewClient extends WebViewClient {
    final OAuthWebViewFragment fragment;

    OAuthWebViewClient(OAuthWebViewFragment oAuthWebViewFragment) {
        fragment = oAuthWebViewFragment;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (fragment.getView() != null) {
            fragment.getView().findViewById(R.id.web_pbar).setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The check uses contains, so the marker counts anywhere in the URL. A host that is
        // neither Login_New nor MusicBox receives nothing, and the URL still isn't loaded.
        if (url.contains("oauth://")) {
            if (fragment.hostActivity instanceof Login_New) {
                ((Login_New) fragment.hostActivity).onOAuthRedirect(Uri.parse(url));
            } else if (fragment.hostActivity instanceof MusicBox) {
                ((MusicBox) fragment.hostActivity).handleOAuthUri(Uri.parse(url));
            }
            // The redirect is handled; the web view doesn't load the app's own scheme.
            return true;
        }
        // Loading the URL here and returning true keeps navigation inside this web view instead of
        // handing it to another app.
        view.loadUrl(url);
        return true;
    }
}
