/*
 * Base for screens that show one WebView. onCreate checks the network, registers the activity
 * while finishing every earlier registered one, then lets BaseActivity inflate webview_activity
 * and call initViews, which finds the WebView and progress bar and attaches the page and chrome
 * clients. The page client shows the progress bar when a page starts and hides it when it
 * finishes. The back key walks the WebView's history before leaving the screen. The logging calls
 * go to LogUtil.verbose, whose body is empty, so they print nothing.
 */
package com.mibenia.ehanex.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.functional.NetworkManager;
import com.mibenia.ehanex.functional.Utils;

public abstract class BaseWebViewActivity extends BaseActivity {
    protected WebView webView;
    private ProgressBar progressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.webview_activity;
    }

    private void initWebView() {
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
    }

    @Override
    protected void initViews() {
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // Must follow the two lookups, since initWebView uses webView directly.
        this.initWebView();
    }

    /**
     * With no network, the screen shows an error and closes at once; super.onCreate still runs, as
     * the platform requires.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NetworkManager networkManager = NetworkManager.getInstance();
        if (!networkManager.isNetworkConnected(this)) {
            Utils.showToastShort(this, getString(R.string.error_network));
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        register(this, true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while there is history; otherwise the default handling runs and
        // closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.verbose("BaseWebViewActivity", "shouldOverrideUrlLoading : " + url);
            // The default returns false, so the WebView loads the URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil.verbose("BaseWebViewActivity", "onPageStarted : " + url);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.verbose("BaseWebViewActivity", "onPageFinished : " + url);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            super.onPageFinished(view, url);
        }
    }

    protected class ChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView webView, String url, String msg, final JsResult result) {
            LogUtil.verbose("BaseWebViewActivity", "onJsAlert : " + url + " | msg : " + msg);
            // Keeping the default lets the WebView show its own alert dialog for the message.
            return super.onJsAlert(webView, url, msg, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtil.verbose("BaseWebViewActivity", "onProgressChanged : " + newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }
}
