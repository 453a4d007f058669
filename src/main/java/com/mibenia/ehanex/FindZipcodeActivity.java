/*
 * Hosts a postal code search page in a WebView and returns the chosen code and address to the
 * calling activity. The page reports its outcome through a bridge object exposed to its JavaScript
 * as "android". On success a confirmation dialog appears, and tapping OK sets a RESULT_OK intent
 * carrying rcv_zipcode1, rcv_zipcode2, rcv_addr1 and rcv_addr2, then closes. faild and showMessage
 * show a message and may close without a result. The two client classes share one progress bar: it
 * is shown when a page starts, updated with the load percentage and hidden when the page finishes.
 */
package com.mibenia.ehanex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibenia.ehanex.base.BaseActivity;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.LogUtil;

public class FindZipcodeActivity extends BaseActivity {
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		register(this, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.webview_findzipcode;
	}

	@Override
	protected void initViews() {

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.find_zipcode));
		
		ImageButton rightButton = (ImageButton) findViewById(R.id.btnRight);
		rightButton.setVisibility(View.GONE);
		
		CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
		// The extra defaults to true when the caller omits it, so the Usage footer button is lit
		// unless the caller passes false, which lights Service Application instead.
		boolean footerUsage = getIntent().getBooleanExtra("isFooterUsage", true);
		if (footerUsage) {
			footer.setButtonOn(R.id.ivUsage);
		}
		else {
			footer.setButtonOn(R.id.ivServiceApplication);
		}
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		
		// Able to use JavaScript on WebPage
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		
		// set webview client
		webView.setWebViewClient(new ZipcodeWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
	
		// for call back js
		webView.addJavascriptInterface(new JavaScriptIF(), "android");
		
		webView.loadUrl("https://www.parcel-service.example/mobile/gvia/mobileZipCodeSearch_gvia.jsp");
	}

	class ZipcodeWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {

			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			 super.onPageFinished(view, url);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.verbose("Common", "shouldOverrideUrlLoading: " + url);

			// Returning false makes the WebView load every link itself, so navigation never leaves
			// this activity; the URL is only logged.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			super.onPageStarted(view, url, favicon);
		}
	}

	public class JavaScriptIF {
		@JavascriptInterface
		public void success(final String dlvry_nm, final String zipcode1, final String zipcode2, final String addr1,
				final String addr2, final String pobox, final String postcode, final String strno,
				final String delivery_type, final String delivery_fees) {
			
			String msg = getString(R.string.finish_find_zipcode);
			showAlert(msg, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Only the two postal code parts and the two address lines go into the result,
					// and setResult and finish run only after the user taps OK.
					Intent intent = new Intent();
					intent.putExtra("rcv_zipcode1", zipcode1);
					intent.putExtra("rcv_zipcode2", zipcode2);
					intent.putExtra("rcv_addr1", addr1);
					intent.putExtra("rcv_addr2", addr2);
					setResult(RESULT_OK, intent);
					finish();
				}				
			});
		}

		@JavascriptInterface
		public void faild(String msg) {
			// A null or empty message falls back to the fail_find_zipcode string. Tapping OK
			// closes without calling setResult, so the caller receives the default canceled
			// result.
			if (msg == null || msg.equals("")) {
				msg = getString(R.string.fail_find_zipcode);
			}
			showAlert(msg, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
				}				
			});
		}

		@JavascriptInterface
		public void showMessage(final String msg, final String closeOnOk) {
			// closeOnOk "Y" closes the activity. With an empty message it closes at once, without
			// any dialog. For example, showMessage("", "Y") finishes immediately, while
			// showMessage("Saved", "N") shows a dialog and the page stays open after OK.
			if (msg == null || msg.equals("")) {
				if (closeOnOk.equals("Y")) finish();
			}
			else {
				showAlert(msg, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (closeOnOk.equals("Y")) finish();
					}
				});
			}
		}
	}

	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			// The WebView reports progress from 0 to 100, which updates the same bar the page
			// callbacks show and hide.
			progressBar.setProgress(progress);
			super.onProgressChanged(view, progress);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// Back first steps through the WebView's page history. Only when there is no earlier
			// page does the default key handling run.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/** The page's bridge calls this on the WebView's thread, so the dialog is built on the main thread. */
	private void showAlert(final String msg, final DialogInterface.OnClickListener okLis) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDialog(msg, getString(R.string.ok), okLis, null, null);
			}
		});
	}
	
	public void showDialog(String msg, String okStr,
			DialogInterface.OnClickListener okLis, String cancelStr,
			DialogInterface.OnClickListener cancelLis) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed with Back or an outside touch, so OK is the only exit and
		// its listener always runs.
		dialog.setCancelable(false);
		dialog.setMessage(msg);
		dialog.setPositiveButton(okStr, okLis);
		dialog.setNegativeButton(cancelStr, cancelLis);
		dialog.show();
	}
}
