/*
 * Loads the URL given in the "authenticationUrl" argument into a WebView with JavaScript enabled,
 * handing this fragment to its OAuth web and chrome clients. releaseWebView stops loading, clears
 * the view's form data, history, find matches and SSL choices, then drops the reference.
 */
package com.zalmevex.musicbox.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalmevex.musicbox.R;

/**
 * Fragment to display the OAuth authentication page in a web view.
 */
public class OAuthWebViewFragment extends Fragment {
	private String authUrl;
	Activity hostActivity;
	private WebView webView;

	/**
	 * A second call does nothing, because the reference is cleared at the end.
	 */
	public final void releaseWebView() {
		if (webView != null) {
			webView.stopLoading();
			webView.clearFormData();
			webView.clearHistory();
			webView.clearMatches();
			webView.clearSslPreferences();
			webView = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.oauth_webview, container,
				false);
		// The fragment must be created with an "authenticationUrl" argument, or getArguments
		// returns null here.
		authUrl = this.getArguments().getString("authenticationUrl");
		webView = (WebView) rootView.findViewById(R.id.webViewOAuth);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		webView.loadUrl(authUrl);
		// Both clients receive this fragment so they can act on it.
		webView.setWebViewClient(new OAuthWebViewClient(this));
		webView.setWebChromeClient(new OAuthWebChromeClient(this));
		// Enable javascript in webpage
		webView.getSettings().setJavaScriptEnabled(true);
	}
}
