package com.mibenia.ehanex.service;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.BaseActivity;

/**
 * Translator page for the product name and brand screens: it opens a web translator from the
 * language of the "bound_gubun" country into English. It returns nothing; the user copies the
 * English text into the field the screen left open.
 */
public class TranslateActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.webview_activity;
    }

    @Override
    protected void initViews() {
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps links inside this WebView instead of opening an outside
        // browser.
        webView.setWebViewClient(new WebViewClient());
        // tl=en sets English as the target language, and sl is the source.
        webView.loadUrl("https://translate.google.com/?tl=en&sl=" + sourceLanguage(getIntent().getStringExtra("bound_gubun")));
    }

    /**
     * Any code not listed, null included, falls back to "auto" so the translator detects the
     * language.
     */
    private static String sourceLanguage(String boundGubun) {
        if ("00004".equals(boundGubun)) return "ja";
        if ("00006".equals(boundGubun)) return "zh-TW";
        if ("00007".equals(boundGubun)) return "de";
        if ("00010".equals(boundGubun)) return "fr";
        if ("00011".equals(boundGubun)) return "it";
        if ("00012".equals(boundGubun)) return "zh-CN";
        return "auto";
    }
}
