package com.mibenia.ehanex.shopping;

import com.mibenia.ehanex.base.BaseWebViewActivity;

/**
 * The shopping mall's web pages. URL_TYPE picks the page: 1 the mall's main page (the default),
 * 2 the cart, 3 the orders, 4 cancels and returns, 5 the shop named by SHOP_ID.
 */
public class MainShopping extends BaseWebViewActivity {
    /**
     * Every page but the shop's is a path under this base address.
     */
    private static final String SHOP_URL = "https://www.shop-portal.example/mobile/";

    @Override
    protected void initViews() {
        super.initViews();
        webView.getSettings().setJavaScriptEnabled(true);
        // A missing URL_TYPE defaults to 1. Any value outside 2..5 also opens the main page.
        webView.loadUrl(getPageUrl(getIntent().getIntExtra("URL_TYPE", 1)));
    }

    private String getPageUrl(int urlType) {
        switch (urlType) {
            case 2:
                return SHOP_URL + "cart/MO_CartList.jsp";
            case 3:
                return SHOP_URL + "order/MO_OrderList.jsp";
            case 4:
                return SHOP_URL + "order/MO_CancelList.jsp";
            case 5:
                // Type 5 loads the SHOP_ID extra itself as the whole address, not as a path under
                // SHOP_URL.
                return getIntent().getStringExtra("SHOP_ID");
            default:
                return SHOP_URL + "main.jsp";
        }
    }
}
