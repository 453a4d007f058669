package com.mibenia.ehanex.payment;

/**
 * Payment page for the methods paid on the web (PayPal): posts "postData" to "url" and reads the
 * result from the page, as KCPPaymentActivity does for cards.
 */
public class WebPaymentActivity extends KCPPaymentActivity {
}
