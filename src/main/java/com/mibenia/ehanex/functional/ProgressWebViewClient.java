/*
 * Shows a progress bar while a WebView page is loading and hides it once the page has finished.
 * When a load fails, it shows a short toast that adds the error description to a string resource.
 * URL handling is left to the default WebViewClient behaviour.
 */
package com.mibenia.ehanex.functional;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mibenia.ehanex.R;

/**
 * 웹 로딩시 값 세팅
 *
 */
public class ProgressWebViewClient extends WebViewClient {
    Context context;
    ProgressBar progressBar;
    public ProgressWebViewClient(Context context, ProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;
    }

    /**
     * webview url 로딩 완료시 호출
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // The bar is optional; passing null to the constructor turns off the show and hide steps.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The description is appended directly after the resource text with no separator.
        Toast.makeText(context, context.getString(R.string.error_page_load) + description, Toast.LENGTH_SHORT).show();
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Defers to the base class, which returns false, so the WebView itself loads every URL.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
