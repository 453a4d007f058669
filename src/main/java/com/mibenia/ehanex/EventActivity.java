/*
 * Shows an event page in a WebView, using the win_url and user_id extras from the launching
 * intent. initViews normalizes the URL, then either POSTs an encrypted user id (popup mode, when
 * the URL names OB_PoPup5.jsp) or loads it with a plain GET. PopupWebViewClient toggles the
 * progress bar and keeps only the two popup pages inside the WebView, handing other links to
 * outside apps. PopupJsBridge lets page script close the screen or open MainShopping, and the
 * radio button stores today's date through PrefManager before closing.
 */
package com.mibenia.ehanex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.mibenia.ehanex.base.BaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.AESKey;
import com.mibenia.ehanex.functional.AesUtil;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.RSAEncrypt;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.shopping.MainShopping;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class EventActivity extends BaseActivity {
	
	private WebView webView;
	private ProgressBar progressBar;
	private RadioButton stopShowRadio;
	private Button finishButton;
	private boolean popupMode = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		register(this, false);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.webview_event;
	}

	@Override
	protected void initViews() {

		// The launching intent must carry extras; popupMode is decided here, before the URL is
		// rewritten below.
		String win_url = getIntent().getExtras().getString("win_url");
		LogUtil.info("NLC", "win_url: " + win_url);

		if (win_url != null && win_url.contains("OB_PoPup5.jsp")) {
			popupMode = true;
		}
		String user_id = getIntent().getExtras().getString("user_id");
		
		stopShowRadio = (RadioButton) findViewById(R.id.rbStopShow);
		stopShowRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {
					// Stores today's date formatted as yyyyMMdd, then closes the screen.
					PrefManager.getInstance().setStopEventDate(getApplicationContext(), Utils.formatDate("yyyyMMdd"));
					finish();
				}
			}
		});

		finishButton = (Button) findViewById(R.id.rbfinish);
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		
		CookieSyncManager cookieSyncManager = android.webkit.CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		// Clears every cookie so the page loads without cookies left from earlier sessions.
		cookieManager.removeAllCookie();

		// set webview client
		webView.setWebViewClient(new PopupWebViewClient());
		// Page script reaches PopupJsBridge through the global name android.
		webView.addJavascriptInterface(new PopupJsBridge(), "android");
		
		
		if ( !win_url.startsWith("www.") && !win_url.startsWith("http://") && !win_url.startsWith("https://")) {
			win_url = "www." + win_url;
		}
		if ( !win_url.startsWith("http://") && !win_url.startsWith("https://") ) {
			win_url = "https://" + win_url;
		}
		

		if (popupMode) {
			
			try {
				// Encrypt the user id with a randomly chosen AES key; the key index is sent RSA-encrypted
				int i_id = Utils.randomInt(9);
				// The index travels as a decimal string, passed through RSAEncrypt; the same index
				// picks the AES key used for user_id.
				String aesKeyId = "" + i_id;
				String enc_aesKeyId = new RSAEncrypt(this).encrypt(aesKeyId);
				
				// If AES encryption throws, the error is logged and an empty mem_id value is still
				// posted.
				String user_id_aes = "";
				try {
					AESKey aesKey = new AESKey();
					user_id_aes = AesUtil.encrypt(user_id, aesKey.getAESKeyByIndex(i_id));
					
				} catch (NoSuchAlgorithmException e) {
					LogUtil.error("EventActivity", "NoSuchAlgorithmException occurs...");
				} catch (NoSuchPaddingException e) {
					LogUtil.error("EventActivity", "NoSuchPaddingException occurs...");
				} catch (InvalidKeyException e) {
					LogUtil.error("EventActivity", "InvalidKeyException occurs...");
				} catch (IllegalBlockSizeException e) {
					LogUtil.error("EventActivity", "IllegalBlockSizeException occurs...");
				} catch (BadPaddingException e) {
					LogUtil.error("EventActivity", "BadPaddingException occurs...");
				}
				
				// The body is "mem_id=" plus the URL-encoded AES text, the literal "|||"
				// separator, then the URL-encoded RSA text; after URL encoding only ASCII remains,
				// so getBytes gives the same bytes under any default charset.
				String postData = "mem_id="+URLEncoder.encode(user_id_aes, "UTF-8") 
					+"|||"+URLEncoder.encode(enc_aesKeyId, "UTF-8");			
				
				webView.postUrl(win_url, postData.getBytes());
			} catch (UnsupportedEncodingException e) {

			}
		}
		else {
			// Non-popup pages get a plain GET with no user data.
			webView.loadUrl(win_url);
		}
	}

	private class PopupWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// The bar shows while a page loads and hides when it finishes.
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			return super.shouldInterceptRequest(view, request);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The two popup pages stay in the WebView, reloaded by GET without post data; any
			// other link goes to an outside app through ACTION_VIEW, and returning true keeps the
			// WebView from loading it itself.
			if (url.contains("OB_PoPup5.jsp") || url.contains("OB_Save_Popup.jsp")) {
				view.loadUrl(url);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					// When no installed app can open the link, the tap does nothing and the
					// current page stays.
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No installed app handles this link.
				}
			}
			return true;
		}
	}

	/**
	 * These methods are called from page script on the WebView's background thread, not the UI
	 * thread.
	 */
	public class PopupJsBridge {

		@JavascriptInterface
		public void closePopup() {
			finish();
		}
		
		@JavascriptInterface
		public void openShop(String shopUrl) {
			Intent intent = new Intent(EventActivity.this, MainShopping.class);
			// Hands the shop string from the page to MainShopping as SHOP_ID with URL_TYPE 5, then
			// closes this screen.
			intent.putExtra("URL_TYPE", 5);
			intent.putExtra("SHOP_ID", shopUrl);
			startActivity(intent);
			finish();
		}
	}
}
