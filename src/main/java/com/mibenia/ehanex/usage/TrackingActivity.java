/*
 * Shows a shipment tracking page in a WebView for an invoice number passed in the launching
 * Intent. The trans_gb extra picks the path. With "1", the screen loads a tracking URL from the
 * intent and usually appends the invoice number, but some bound/carrier combinations are refused
 * with a warning. With "2", it checks the number's length and check digit, then loads a fixed
 * tracking page with the number as a query parameter. A missing number or URL shows a toast and
 * closes the screen, and TrackingWebViewClient keeps navigation inside the WebView while toggling
 * the progress bar.
 */
package com.mibenia.ehanex.usage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.Utils;

/**
 * 송장번호로 배송 조회 페이지를 WebView에 표시
 */
public class TrackingActivity extends Activity
{

	/**
	 * Made visible when a page starts loading and hidden when it finishes; it is assigned in
	 * initViews.
	 */
	private ProgressBar progressBar;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview);
		// initViews must run first because both branches below use webView.
		initViews();
		String trans_gb = getIntent().getStringExtra("trans_gb");

		String bound_gubun = getIntent().getStringExtra("bound_gubun");
		String global_deli_comp_cd = getIntent().getStringExtra("global_deli_comp_cd");
		String global_invc_sno = getIntent().getStringExtra("global_invc_sno");
		// The number is checked before trans_gb, so neither path runs without an invoice number.
		if(global_invc_sno == null || global_invc_sno.length() == 0) {
			Toast.makeText(this, getString(R.string.wblnum_empty), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// Any trans_gb other than "1" or "2" leaves the empty WebView on screen.
		if(trans_gb.equals("1")) {
			String url = getIntent().getStringExtra("global_deli_url");

			if(TextUtils.isEmpty(url)) {
				Toast.makeText(this, getString(R.string.wblnum_empty), Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			// 특정 발송지/업체 조합은 안내 메시지 후 종료
			if(OrderUtil.isDollarCountry(bound_gubun) && "00007".equals(global_deli_comp_cd)
					|| "00004".equals(bound_gubun) && "00016".equals(global_deli_comp_cd)
					|| "00007".equals(bound_gubun) && "00008".equals(global_deli_comp_cd)
					|| "00008".equals(bound_gubun) && "00014".equals(global_deli_comp_cd)) {
				Toast.makeText(this, getString(R.string.warning_amazon), Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			// 이 조합은 송장번호 없이 URL 그대로 로드
			if("00012".equals(bound_gubun) && "00002".equals(global_deli_comp_cd)) {
				webView.getSettings().setJavaScriptEnabled(true);
				webView.loadUrl(url);
				webView.setWebViewClient(new TrackingWebViewClient());
				return;
			}
			// 조회 URL 뒤에 송장번호를 붙여 로드
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(url + global_invc_sno);
			webView.setWebViewClient(new TrackingWebViewClient());
			return;
		}

		if(trans_gb.equals("2")) {
			// 예외 형식이 아니면 길이와 체크 디지트(앞자리 % 7 == 끝자리) 검사
			if(!(global_invc_sno.startsWith("GD") || global_invc_sno.length() == 9) && !(global_invc_sno.startsWith("86") && global_invc_sno.length() == 12)) {
				if(global_invc_sno.length() == 9 || global_invc_sno.length() == 10 || global_invc_sno.length() == 12) {
					// Example: "1234567891" splits into 123456789 and 1. Since 123456789 % 7 = 1
					// matches the last digit, the page loads; if the number ended in 0, the
					// mismatch toast would show instead.
					String tmp1 = global_invc_sno.substring(0, global_invc_sno.length()-1);
					String tmp2 = global_invc_sno.substring(global_invc_sno.length()-1, global_invc_sno.length());
					long tmp2long = Long.parseLong(tmp1);
					if(tmp2long % 7 != Long.parseLong(tmp2)) {
						Utils.showToastShort(this, getString(R.string.notcorrect_wblnum));
						// Unlike a missing number, a failed check leaves the activity open on an
						// empty WebView.
						return;
					}

				} else {
					Utils.showToastShort(this, getString(R.string.invalid_wblnum));
					return;
				}
			}

			webView.getSettings().setJavaScriptEnabled(true);

			// The invoice number goes into the wblnumText2 query parameter with Korean as the page
			// language.
			webView.loadUrl("https://www.parcel-tracking.example/kor/CMS/DeliveryMgr/WaybillResult.do?mCode=MN038&wblnumText2=" + global_invc_sno + "&schLang=KR");
			webView.setWebViewClient(new TrackingWebViewClient());
			return;
		}
	}

	//Click back button to dismiss the current activity, let the previous one show
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back closes the screen at once rather than stepping back through the WebView's
				// page history.
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initViews()
	{
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webView);
	}

	/**
	 * Obtain callback when the web page is loading
	 */
	private class TrackingWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in the same view and returning true keeps link taps and redirects
			// inside this WebView instead of handing them to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			//页面开始加载时候就会调用
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			super.onPageFinished(view, url);
		}
	}
}
