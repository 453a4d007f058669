/*
 * Shows one notice article: a subject, a date, optional must-read and new icons driven by intent
 * extras, and an HTML body rendered in a WebView. initViews wires the views and passes the request
 * built from the "artl_sno" extra to initWebInterface. The reply reaches handleResponse, which
 * fills the subject, the date and the body. While a page loads, the two WebView clients drive
 * progressBar: the chrome client moves its value and the page client shows it at page start and
 * hides it at page finish.
 */
package com.mibenia.ehanex.customer;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailActivity extends CommunicationBaseActivity {
    private TextView subjectView;
    private TextView dateView;
    private ProgressBar progressBar;
    private WebView webView;

    /**
     * WebView reports progress as 0 to 100, which matches the progress bar's default range.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        public void onProgressChanged(WebView view, int progress) {
            progressBar.setProgress(progress);
            super.onProgressChanged(view, progress);
        }
    };

    private class PageClient extends WebViewClient {
        public void onPageFinished(WebView view, String url) {
            // The null check guards against a page callback arriving before initViews has looked
            // up the bar.
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);

            super.onPageFinished(view, url);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);

            super.onPageStarted(view, url, favicon);
        }

        /**
         * Returning true keeps every clicked link out of this WebView; the URL opens in whatever
         * app handles ACTION_VIEW, and with no handler the link is ignored.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles this link.
            }

            return true;
        }
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.show_notice_title));
        ((TextView) findViewById(R.id.tvTitle)).setGravity(Gravity.CENTER_HORIZONTAL);
        ((ImageButton) findViewById(R.id.btnRight)).setVisibility(View.GONE);
        ((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivCustomerCenter);

        subjectView = (TextView) findViewById(R.id.tvNoticeSubject);
        dateView = (TextView) findViewById(R.id.tvNoticeDate);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        webView = (WebView) findViewById(R.id.webView1);
        // Zoom uses pinch and built-in controls, JavaScript inside the notice HTML is allowed to
        // run, and unstyled text defaults to 14.
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultFontSize(14);

        // Only the scrollbars are hidden; the content still scrolls.
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(chromeClient);

        prepareProgressDialog(getString(R.string.search_data));

        // A missing extra gives null here, and that null goes straight into the request builder.
        String artl_sno = getIntent().getStringExtra("artl_sno");

        ImageView mustReadIcon = (ImageView) findViewById(R.id.ivMustRead);
        // The icon is hidden only when the extra is exactly "N". A missing extra is null, so it
        // leaves the icon visible, and the constant-first equals avoids a NullPointerException on
        // null.
        if ("N".equals(getIntent().getStringExtra("essen_yn"))) {
            mustReadIcon.setVisibility(View.GONE);
        }

        // Same rule as the must-read icon: only an exact "N" hides the new icon.
        ImageView newIcon = (ImageView) findViewById(R.id.ivNew);
        if ("N".equals(getIntent().getStringExtra("newflag"))) {
            newIcon.setVisibility(View.GONE);
        }

        initWebInterface(RequestBuilder.buildArticleDetailRequest(this, artl_sno));
    }

    public void onCreate(Bundle savedInstanceState) {
        // register is called with this activity before super.onCreate, so it runs ahead of
        // everything the base class does in its own onCreate.
        register(this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleResponse(String type, int code, String msg, String error, JSONObject data) throws JSONException {
        // The base class handles the response first. After that, when OrderUtil.showResultError
        // returns false, the reply is dropped and the subject, date and body stay empty.
        super.handleResponse(type, code, msg, error, data);

        if (!OrderUtil.showResultError(NoticeDetailActivity.this, code)) {
            return;
        }

        // get throws JSONException when "title", "ymdh" or "cnte" is absent, and that exception
        // goes back to this method's caller. Whatever value is present is shown through toString.
        subjectView.setText(data.get("title").toString());
        dateView.setText(data.get("ymdh").toString());

        String content = data.get("cnte").toString();
        // A null base URL means relative links and image paths in the notice HTML have no server
        // to resolve against. The text is decoded as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice_detail;
    }

    /**
     * Cancels the request in flight, if any, and then closes the inherited progress dialog.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            if (webInterface != null) webInterface.cancel();

            progressDialog.dismiss();
        }
    };   //cancelListener
}
