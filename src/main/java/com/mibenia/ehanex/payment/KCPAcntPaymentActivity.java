package com.mibenia.ehanex.payment;

/**
 * Payment page for account transfer and bank deposit: posts "postData" to "url" and reads the
 * result from the page, as KCPPaymentActivity does for cards.
 */
public class KCPAcntPaymentActivity extends KCPPaymentActivity {
}
