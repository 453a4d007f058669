package com.mibenia.ehanex.member;

import com.mibenia.ehanex.base.BaseWebViewActivity;

/**
 * Join, find-ID and find-password pages: shows the web page given in the "url" extra.
 */
public class MainMemberActivity extends BaseWebViewActivity {

    @Override
    protected void initViews() {
        super.initViews();
        // The caller must put the page address in the "url" extra.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
