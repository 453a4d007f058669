/*
 * Shows a shop site in a WebView, reads order or tracking details from its pages through a
 * JavaScript bridge, and returns them to the caller as an activity result. onCreate picks the
 * QueryProdSet matching the "url" extra, builds productUrls from the set's base url and either its
 * order-detail or track paths, and loads the first one. After each page finishes, PageLoadClient
 * shows the action button only on pages whose url contains one of productUrls, and injects
 * selector scripts that call back into JsBridge. Pressing the action button hands the set to
 * AmazonQueryManager; JsBridge accepts order and tracking results only while the current page is
 * on the set's host, then sendOrderResult or sendTrackingResult sets RESULT_OK and finishes. A
 * tracking result is sent only after both a carrier and a number have arrived.
 */
package com.mibenia.ehanex.amazon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.BaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmazonMainActivity extends BaseActivity implements View.OnClickListener,
																AmazonQueryManager.Callback {
	// amazon query를 관리하는 객체
	private AmazonQueryManager orderScraper;
	// app에서 입력 받은 url에 해당하는 query set
	private QueryProdSet prodSet;
	// 주문상세 또는 트래킹 페이지 url 목록
	private String[] productUrls;
	// webView 객체
	private WebView webView;
	// 주문목록의 아이템갯수
	private int orderCount;
	// 주문 또는 트래킹 버튼
	private ImageButton actionButton;
	// 주문인지 트래킹인지 구분하는 변수
	private boolean isOrder;
	// Carrier와 Tracking 스크래핑시에 결과 수신 여부
	private boolean carrierReceived;
	/**
	 * Both received flags are cleared in onClick before each tracking request; once a flag is set,
	 * later non-error results of that kind are ignored until the next request.
	 */
	private boolean trackNoReceived;
	// Carrier와 Tracking 스크래핑 결과 json 보관
	private String trackCarrierJson;
	private String trackNoJson;
	// Carrier와 Tracking 각각 스크래핑 갯수
	private int carrierTotal;
	/**
	 * Set in requestTracking from the sizes of the set's track_carrier and track_no lists.
	 */
	private int trackNoTotal;
	// Carrier와 Tracking 각각 에러난 횟수 → 갯수를 채우면 실패팝업
	private int carrierErrors;
	/**
	 * Zeroed in requestTracking. The error toast needs both counts to equal their totals at the
	 * same moment, so with one total at zero the other kind alone can trigger it, and because the
	 * check is an exact match, errors past the total never trigger it.
	 */
	private int trackNoErrors;
	// 웹 타이틀
	private TextView webTitle;
	// 로딩 progress bar
	private ProgressBar progressBar;
	// 현재 webView에 로드된 페이지 url
	private volatile String currentPageUrl;

	@Override
	protected int getLayoutId() {
		return R.layout.webview_amazon;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnClose:
				finish();
				break;
			case R.id.btnAmazonTrack:
				// Clearing both flags and both stored JSON strings lets fresh carrier and number
				// results be accepted for this request.
				carrierReceived = false;
				trackNoReceived = false;
				trackCarrierJson = "";
				trackNoJson = "";
				requestTracking();
				break;

			case R.id.btnAmazonOrder:
				requestOrder();
				break;

			// Hides the info layer; this button only gets its listener in onPageFinished while
			// that layer is visible.
			case R.id.btnGoShop:
				findViewById(R.id.rlInfo).setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		register(this, false);
		super.onCreate(savedInstanceState);

		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		PageLoadClient client = new PageLoadClient();
		webView.setWebViewClient(client);
		webView.getSettings().setJavaScriptEnabled(true);

		// Exposes JsBridge to page scripts as window.Android, which the javascript: urls injected
		// in PageLoadClient call.
		webView.addJavascriptInterface(new JsBridge(), "Android");
		// Removes session cookies before the first page is loaded.
		onSessionCookieRemoveClicked(webView);

		orderScraper = new AmazonQueryManager(this, webView);
		orderScraper.setCallback(this);

		String url = getIntent().getStringExtra("url");
		// The url extra is lower-cased and trimmed before the lookup; with no matching set a toast
		// is shown and the activity closes.
		prodSet = orderScraper.findSetByUrl(url.toLowerCase().trim());
		if (prodSet == null) {
			Utils.showToastShort(this, getString(R.string.fail_to_get_order_info_login));
			finish();
			return;
		}

		ImageView imgInfo = (ImageView) findViewById(R.id.popupInfo);

		// isOrder defaults to true when the extra is absent; it picks the visible action button,
		// the info image and which path list builds productUrls.
		isOrder = getIntent().getBooleanExtra("isOrder", true);
		if (isOrder) {
			actionButton = (ImageButton) findViewById(R.id.btnAmazonOrder);
			actionButton.setVisibility(View.VISIBLE);
			findViewById(R.id.btnAmazonTrack).setVisibility(View.GONE);
			imgInfo.setImageResource(R.drawable.popup_order);
		} else {
			actionButton = (ImageButton) findViewById(R.id.btnAmazonTrack);
			actionButton.setVisibility(View.VISIBLE);
			findViewById(R.id.btnAmazonOrder).setVisibility(View.GONE);
			imgInfo.setImageResource(R.drawable.popup_tracking);
		}
		ArrayList<String> orderArr;
		if (prodSet != null) {
			if (isOrder) {
				orderArr = prodSet.getOrder_detail_path();
				productUrls = new String[orderArr.size()];
			} else {
				orderArr = prodSet.getTrack_path();
				productUrls = new String[prodSet.getTrack_path().size()];
			}
			String targetURL;
			for (int i = 0; i < orderArr.size(); i++) {
				// Each entry is the set's base url, a slash and one path, e.g. base "B" with path
				// "p" gives "B/p".
				targetURL = prodSet.getUrl() + "/" + orderArr.get(i);
				LogUtil.verbose("NLC", "url값 확인 : " + targetURL);
				productUrls[i] = targetURL;
			}
			// Only the first url is loaded; the whole array is later used in onPageFinished to
			// decide whether the action button shows. With no paths the activity closes.
			if (productUrls.length > 0) {
				webView.loadUrl(productUrls[0]);
			} else {
				LogUtil.verbose("NLC", "#amazon# url is null...");
				finish();
			}
		} else {
			LogUtil.verbose("NLC", "#amazon# url is null...");
			finish();
		}

		webTitle = (TextView) findViewById(R.id.webtitle);
		findViewById(R.id.btnClose).setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first and only reaches the inherited handling when
		// there is no page to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onSessionCookieRemoveClicked(View v) {
		CookieManager cookieManager = CookieManager.getInstance();
		// From API 21 the asynchronous removeSessionCookies is used with a callback that does
		// nothing; older releases use the synchronous call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
				@Override
				public void onReceiveValue(Boolean value) {
				}
			});
		} else {
			cookieManager.removeSessionCookie();
		}
	}

	public class JsBridge {

		@JavascriptInterface
		public void getOrder(String value) {
			// Calls are dropped unless the last started or finished page has the same host as the
			// set's url.
			if (!isShopPage(currentPageUrl)) {
				return;
			}
			LogUtil.verbose("NLC", "#amazon# 주문정보: " + value);
			LogUtil.verbose("NLC", "queryProdSet : " + prodSet.toString());
			// A value of exactly "err" is treated as a failed query.
			if ("err".equals(value)) {
				Utils.showToastShort(AmazonMainActivity.this,
						getString(R.string.fail_to_get_order_info));
			} else {
				try {
					Gson gson = new Gson();
					// Gson fills the top-level order fields, then the "prod" array is parsed item
					// by item into OrderProd and attached; if value has no "prod" array, the
					// JSONException path logs it and shows the failure toast.
					Order order = gson.fromJson(value, Order.class);
					JSONObject jsonObject = new JSONObject(value);
					ArrayList<OrderProd> arrOrderProd = new ArrayList<>();
					JSONArray prodArr = jsonObject.getJSONArray("prod");
					for (int i = 0; i < prodArr.length(); i++) {
						JSONObject obj = prodArr.getJSONObject(i);
						OrderProd orderProd = gson.fromJson(obj.toString(), OrderProd.class);
						arrOrderProd.add(orderProd);
					}
					order.setArrOrderProd(arrOrderProd);
					sendOrderResult(order);
				} catch (JSONException e) {
					LogUtil.error("NLC", e.getMessage());
					Utils.showToastShort(AmazonMainActivity.this,
							getString(R.string.fail_to_get_order_info));
				}
			}
		}

		@JavascriptInterface
		public void getTrackingCarr(String value) {
			if (!isShopPage(currentPageUrl)) {
				return;
			}
			LogUtil.verbose("NLC", "#amazon# 트래킹정보 Carr: " + value);
			if ("err".equals(value)) {
				carrierErrors++;
				// Example: with carrierTotal 2 and trackNoTotal 1, the toast shows when the last
				// of two carrier errors and one number error arrives, whichever kind comes last.
				if (carrierErrors == carrierTotal && trackNoErrors == trackNoTotal) {
					showTrackingError();
				}
			} else {
				// Only the first successful carrier result is kept; whichever of carrier or number
				// succeeds second calls sendTrackingResult.
				if (!carrierReceived) {
					carrierReceived = true;
					trackCarrierJson = value;
					if (trackNoReceived) {
						sendTrackingResult();
					}
				}
			}
		}

		@JavascriptInterface
		public void getTrackingNo(String value) {
			if (!isShopPage(currentPageUrl)) {
				return;
			}
			LogUtil.verbose("NLC", "#amazon# 트래킹정보 No: " + value);
			if ("err".equals(value)) {
				trackNoErrors++;
				if (carrierErrors == carrierTotal && trackNoErrors == trackNoTotal) {
					showTrackingError();
				}
			} else {
				// Mirror of getTrackingCarr: the first successful number is kept, and if a carrier
				// is already held the pair is sent.
				if (!trackNoReceived) {
					trackNoReceived = true;
					trackNoJson = value;
					if (carrierReceived) {
						sendTrackingResult();
					}
				}
			}
		}

		@JavascriptInterface
		public void getProdName(String value) {
			LogUtil.verbose("NLC", "#amazon# 상품명: " + value.trim());
			value = value.trim();
		}

		@JavascriptInterface
		public void getQty(String value) {
			LogUtil.verbose("NLC", "#amazon# 상품수: " + value.trim());
			value = value.trim().replace("Qty:", "");
		}

		@JavascriptInterface
		public void getPrice(String value) {
			LogUtil.verbose("NLC", "#amazon# 상품가: " + value.trim());
			value = value.trim();
			value = value.isEmpty() ? value : value.substring(1, value.length());
		}

		@JavascriptInterface
		public void getOrderCount(String value) {
			LogUtil.verbose("NLC", "#amazon# 상품목록수: " + value);
			// Stores the trimmed count; a non-numeric value throws NumberFormatException from
			// parseInt.
			orderCount = Integer.parseInt(value.trim());
		}

		@JavascriptInterface
		public void getOrderNo(String value) {
			LogUtil.verbose("NLC", "#amazon# 주문번호: " + value.trim());
			value = value.trim();
			value = value.replace("-", "");
		}

		@JavascriptInterface
		public void getShipping(String value) {
			LogUtil.verbose("NLC", "#amazon# 현지배송비: " + value.trim());
			value = value.trim();
			value = value.isEmpty() ? value : value.substring(1, value.length());
		}

		@JavascriptInterface
		public void getTax(String value) {
			LogUtil.verbose("NLC", "#amazon# 현지세금: " + value.trim());
			value = value.trim();
			value = value.isEmpty() ? value : value.substring(1, value.length());
		}

		@JavascriptInterface
		public void getPay(String value) {
			LogUtil.verbose("NLC", "#amazon# 결제금액: " + value.trim());
			value = value.trim();
			value = value.isEmpty() ? value : value.substring(1, value.length());
		}

		@JavascriptInterface
		public void getTitle(final String value) {
			LogUtil.verbose("NLC", "#amazon# 타이틀: " + value);
			// Views may only be changed on the UI thread, so the update is posted there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webTitle.setText(value);
					// Runs after onPageFinished has set the button's visibility, so a title
					// containing "Your Account" hides the button even on a matching url.
					if(value.contains("Your Account")){
						actionButton.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	private void requestOrder() {
		orderScraper.fetchOrder(prodSet);
	}

	/**
	 * Compares hosts only, ignoring case: any path on the set's host passes, a subdomain or
	 * different host fails, and a null url, set or set url returns false.
	 */
	private boolean isShopPage(String url) {
		if (url == null || prodSet == null || prodSet.getUrl() == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		String shopHost = Uri.parse(prodSet.getUrl()).getHost();
		return host != null && host.equalsIgnoreCase(shopHost);
	}

	private void requestTracking() {
		// Totals are the number of carrier and number queries in the set; only fetchTrackCarrier
		// is called from here.
		carrierTotal = prodSet.getTrack_carrier().size();
		trackNoTotal = prodSet.getTrack_no().size();
		carrierErrors = 0;
		trackNoErrors = 0;
		orderScraper.fetchTrackCarrier(prodSet);
	}

	@Override
	protected void initViews() {
		findViewById(R.id.btnAmazonOrder).setOnClickListener(this);
		findViewById(R.id.btnAmazonTrack).setOnClickListener(this);
	}

	public void showTrackingError() {
		Utils.showToastShort(this, getString(R.string.fail_to_get_tracking_info));
	}

	public void sendTrackingResult() {
		// Both stored strings must parse as JSON objects. A null or missing track_carrier or
		// track_no shows the error toast; otherwise both are returned as extras with RESULT_OK. A
		// parse failure is only logged and leaves the activity open.
		try {
			JSONObject joCarrier = new JSONObject(trackCarrierJson);
			JSONObject joNo = new JSONObject(trackNoJson);
			if (joCarrier.isNull("track_carrier") || joNo.isNull("track_no")) {
				Utils.showToastShort(this, getString(R.string.fail_to_get_tracking_info));
			} else {
				String trackCarrier = joCarrier.getString("track_carrier");
				String trackNo = joNo.getString("track_no");
				Intent intent = new Intent();
				intent.putExtra("track_carrier", trackCarrier);
				intent.putExtra("track_no", trackNo);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		} catch (JSONException e) {
			LogUtil.error("NLC", "#amazon# " + e.getMessage());
		}
	}

	public void sendOrderResult(Order order) {
		LogUtil.verbose("NLC", "#amazon# 주문번호: " + order.getProd_order_no());
		ArrayList<OrderProd> pod = order.getArrOrderProd();
		for (int i = 0; i < pod.size(); i++) {
			LogUtil.verbose("NLC", "#amazon# 상품명: " + pod.get(i).getName());
			LogUtil.verbose("NLC", "#amazon# 수량: " + pod.get(i).getQuantity());
			LogUtil.verbose("NLC", "#amazon# 상품단가: " + pod.get(i).getPrice());
			LogUtil.verbose("NLC", "#amazon# 이미지: " + pod.get(i).getImage());
		}
		Intent intent = new Intent();
		// Order is Parcelable, so it travels in the result intent together with its OrderProd
		// list.
		intent.putExtra("order", order);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Builds functions1 + 'selector' + ")[n]" + functions2, where n is index when multiplication
	 * is 0, else listIndex × multiplication. Example: getQty prefix, selector ".q", index "2",
	 * multiplication "0" gives "...querySelectorAll('.q')[2].textContent);". index and
	 * multiplication must both parse as integers or parseInt throws.
	 */
	private String buildScript(String functions1, String functions2, String selector, int listIndex,
							   String index, String multiplication) {
		StringBuilder sb = new StringBuilder();

		int indexInt = Integer.parseInt(index);
		int multiInt = Integer.parseInt(multiplication);

		if (multiInt == 0) {
			sb.append(functions1).append("'").append(selector).append("'").append(")[").append
					(indexInt).append("]").append(functions2);
		} else {
			sb.append(functions1).append("'").append(selector).append("'").append(")[")
					.append(listIndex * multiInt).append("]").append(functions2);
		}
		return sb.toString();
	}

	private class PageLoadClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Recorded on both start and finish so isShopPage checks against the latest page.
			currentPageUrl = url;
			LogUtil.verbose("NLC", "#amazon# finished url " + url);
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			// 안내 레이어가 표시된 경우
			if (findViewById(R.id.rlInfo).getVisibility() == View.VISIBLE) {
				ImageButton btnGoShop = (ImageButton) findViewById(R.id.btnGoShop);
				btnGoShop.setBackgroundResource(R.drawable.btn_go_shop_on);
				btnGoShop.setOnClickListener(AmazonMainActivity.this);
			}
			// Ends visible when any productUrl is a substring of the loaded url, stopping at the
			// first match; if none match the button is left hidden.
			for (int i = 0; i < productUrls.length; i++) {
				LogUtil.verbose("NLC", "#amazon# compared url " + url);
				LogUtil.verbose("NLC", "#amazon# compared urls " + productUrls[i]);
				if (url.contains(productUrls[i])) {
					actionButton.setVisibility(View.VISIBLE);
					break;
				} else {
					actionButton.setVisibility(View.GONE);
				}

			}

			// Runs after every finished page. Each script reads textContent of one element from
			// the set's selector, always with list index 0, and passes it to the matching JsBridge
			// method; if no element exists at that position the script throws in the page and the
			// method is not called.
			webView.loadUrl(
					buildScript("javascript:window.Android.getProdName(document.querySelectorAll(",
							".textContent);",
							prodSet.getProd_name().getSelector(), 0,
							prodSet.getProd_name().getIndex(),
							prodSet.getProd_name().getMultiplication()));
			webView.loadUrl(buildScript("javascript:window.Android.getQty(document.querySelectorAll"
							+ "(",
					".textContent);",
					prodSet.getProd_quantity().getSelector(), 0,
					prodSet.getProd_quantity().getIndex(),
					prodSet.getProd_quantity().getMultiplication()));
			webView.loadUrl(
					buildScript("javascript:window.Android.getPrice(document.querySelectorAll(",
							".textContent);",
							prodSet.getProd_price().getSelector(), 0,
							prodSet.getProd_price().getIndex(),
							prodSet.getProd_price().getMultiplication()));

			webView.loadUrl(
					buildScript("javascript:window.Android.getOrderNo(document.querySelectorAll" + "(",
							".textContent);",
							prodSet.getProd_order_no().getSelector(), 0,
							prodSet.getProd_order_no().getIndex(),
							prodSet.getProd_order_no().getMultiplication()));
			webView.loadUrl(
					buildScript("javascript:window.Android.getShipping(document.querySelectorAll" + "(",
							".textContent);",
							prodSet.getProd_shipping().getSelector(), 0,
							prodSet.getProd_shipping().getIndex(),
							prodSet.getProd_shipping().getMultiplication()));
			webView.loadUrl(
					buildScript("javascript:window.Android.getTax(document.querySelectorAll(",
							".textContent);",
							prodSet.getProd_tax().getSelector(), 0,
							prodSet.getProd_tax().getIndex(),
							prodSet.getProd_tax().getMultiplication()));

			webView.loadUrl(
					buildScript("javascript:window.Android.getPay(document.querySelectorAll(",
							".textContent);",
							prodSet.getProd_pay().getSelector(), 0,
							prodSet.getProd_pay().getIndex(),
							prodSet.getProd_pay().getMultiplication()));
			// Sends the page title to getTitle, which updates the header and may hide the action
			// button.
			webView.loadUrl("javascript:window.Android.getTitle(window.document.title);");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Updated here as well so results arriving during a new load are checked against the
			// page being loaded.
			currentPageUrl = url;
			LogUtil.verbose("NLC", "#amazon# started url " + url);
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.verbose("NLC", "#amazon# override url " + url);
			// Every navigation is loaded in this same WebView, and returning true stops the
			// default handling, so links do not open another app.
			view.loadUrl(url);
			return true;
		}
	}
}
