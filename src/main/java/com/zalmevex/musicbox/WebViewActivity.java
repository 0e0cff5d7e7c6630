/*
 * Shows the page named by the "url" extra in a JavaScript-enabled WebView, and tears the view down
 * when the activity is destroyed.
 */
package com.zalmevex.musicbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends Activity {

	private WebView webView;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.removeAllViews();
		webView.clearHistory();
		webView.clearCache(true);
		webView.destroy();
		webView = null;
	}

	String url, title;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms);

		url = getIntent().getExtras().getString("url");
		title = getIntent().getExtras().getString("title");

		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		// An empty or missing url leaves the view blank.
		if (url != null && url.length() > 0)
			webView.loadUrl(url);
		// A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
	}
}
