package com.mibenia.ehanex.usage;

import com.mibenia.ehanex.base.BaseWebViewActivity;

/**
 * Combined (bulk) shipping for the order in the "ediGrpSno" extra, on the service's web page.
 */
public class BulkListActivity extends BaseWebViewActivity {

    @Override
    protected void initViews() {
        super.initViews();
        webView.getSettings().setJavaScriptEnabled(true);
        // The extra's key here is "ediGrpSno". Its value goes in as the edi_grp_sno query
        // parameter.
        webView.loadUrl("https://www.parcel-portal.example/mobile/usage/MO_BulkList.jsp?edi_grp_sno="
                + getIntent().getStringExtra("ediGrpSno"));
    }
}
