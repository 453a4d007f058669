package com.mibenia.ehanex.mainnews;

import com.mibenia.ehanex.base.BaseWebViewActivity;

/**
 * The news tab: the service's news and promotions page.
 */
public class MainNewsActivity extends BaseWebViewActivity {

    @Override
    protected void initViews() {
        super.initViews();
        // Turned on before loadUrl, so the first page can already run its scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.parcel-portal.example/mobile/news/MO_NewsList.jsp");
    }
}
