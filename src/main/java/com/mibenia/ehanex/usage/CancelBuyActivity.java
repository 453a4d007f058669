package com.mibenia.ehanex.usage;

import com.mibenia.ehanex.base.BaseWebViewActivity;

/**
 * Cancels the purchase payment of the order in the "edi_grp_sno" extra, on the service's web page.
 */
public class CancelBuyActivity extends BaseWebViewActivity {

    @Override
    protected void initViews() {
        super.initViews();
        webView.getSettings().setJavaScriptEnabled(true);
        // This screen reads the extra under "edi_grp_sno", the same name as the query parameter.
        webView.loadUrl("https://www.parcel-portal.example/mobile/usage/MO_CancelBuy.jsp?edi_grp_sno="
                + getIntent().getStringExtra("edi_grp_sno"));
    }
}
