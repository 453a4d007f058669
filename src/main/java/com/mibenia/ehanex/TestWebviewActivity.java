/*
 * Shows a bundled HTML page in a WebView with JavaScript on, keeping link navigation inside that
 * WebView and using the back key to walk its history.
 */
package com.mibenia.ehanex;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TestWebviewActivity extends Activity {
	private WebView webView;

	private void initWebView() {
		this.webView = (WebView) findViewById(R.id.webView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview);

		initWebView();
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.loadUrl("file:///android_asset/appTest.html");
		this.webView.setWebViewClient(new LocalWebViewClient());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is the back key; it is consumed only when the WebView has history, otherwise
		// default handling applies.
		if (keyCode != 4 || !this.webView.canGoBack()) {
			return super.onKeyDown(keyCode, event);
		}
		this.webView.goBack();
		return true;
	}

	private class LocalWebViewClient extends WebViewClient {
		private LocalWebViewClient() {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation in this WebView.
			view.loadUrl(url);
			return true;
		}
	}
}
