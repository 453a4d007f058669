/*
 * Shows an incoming push message as a centred popup over the lock screen, built either from
 * inflated XML layouts or from views made in code from PopupConfig values. onCreate loads the
 * config, sizes the popup, registers a broadcast receiver and calls showPopup, which onNewIntent
 * also calls for later messages. showPopup picks text or WebView content by message type and
 * restarts a one-second countdown that finishes the activity. The fields pushData, contentText,
 * webView and remainingTime are shared by the builders, the receiver, the touch listener and the
 * timer thread. Buttons and web links hand control to listeners obtained from PopupConfig.
 */
package com.valtarel.sdk.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarel.sdk.common.util.ApmsLogger;
import com.valtarel.sdk.common.util.AssetProperties;
import com.valtarel.sdk.common.util.DeviceUtils;
import com.valtarel.sdk.common.util.PopupConfig;
import com.valtarel.sdk.common.util.PushSettings;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.data.PushMsg;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 수신한 푸시 메시지를 팝업으로 표시하는 Activity.
 * */
@Deprecated
public class PushPopupActivity extends Activity {
	
	@SuppressWarnings("unused")
	private static Activity activity;
	private LayoutInflater inflater = null;
	private Context context = null;
	
	private String[] buttonLabels = null;
	
	private RelativeLayout rootLayout = null;
	
	/**
	 * Scratch parameters reassigned by each builder just before use; a view keeps the instance it
	 * was handed, so later reassignment leaves views already built untouched.
	 */
	private LinearLayout.LayoutParams layoutParams = null;
	
	private WebView webView = null;
	private TextView contentText = null;

	/**
	 * Message currently shown; showPopup and the receiver both replace it, and the bottom bar,
	 * buttons and WebView loader read its msgType to choose rich or text behaviour.
	 */
	private PushMsg pushData = null;
	
	/**
	 * Listens for the receiver_popup_change action and reloads content into the views the last
	 * showPopup built, without rebuilding the layout or restarting the countdown.
	 */
	BroadcastReceiver popupChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			pushData = new PushMsg(intent.getExtras());
			
			// 데이터의 UI변경
			Handler mHandler = new Handler();
			// The update is posted to a Handler created on the thread running onReceive, which for
			// this registration is the main thread, where views may be changed.
			mHandler.post(new Runnable()
			{
				@SuppressWarnings("deprecation")
				public void run()
				{
					ApmsLogger.error("Push Popup Receiver!!!");
					// For "T" only contentText is rewritten, with markup rendered when present;
					// for "H" and "L" the WebView is blanked, then an "L" value beginning with
					// "http" is loaded as a URL and anything else as inline HTML.
					if("T".equals(pushData.msgType)) {
						if(StringUtil.containsHtml(pushData.message)) {
							// FROM_HTML_MODE_LEGACY exists from API 24, so the overload taking a
							// mode is used only above 24 and the single-argument form otherwise.
							if(Build.VERSION.SDK_INT > 24) {
								contentText.setText(Html.fromHtml(pushData.message, Html.FROM_HTML_MODE_LEGACY));
							} else {
								contentText.setText(Html.fromHtml(pushData.message));
							}
						}else {
							contentText.setText(pushData.message);
						}
					} else if("H".equals(pushData.msgType) || "L".equals(pushData.msgType)) {
						webView.loadData("", "Text/html", "UTF8");
						if("L".equals(pushData.msgType) && pushData.richContent.startsWith("http")) {
							webView.loadUrl(pushData.richContent);
						}else {
							webView.loadDataWithBaseURL(null, pushData.richContent, "text/html", "utf-8", null);
						}
					}
				}
			});
		}
	};

	/**
	 * One timer is created in onCreate and reused for every countdown; closeTask holds the task
	 * currently scheduled so the next showPopup can cancel it.
	 */
	private Timer timer = null;
	private TimerTask closeTask = null;
	private int[] buttonResIds = null;
	
	private int buttonCount = 0;
	private int richButtonCount = 0;
	private int popupWidth = 0;

	/**
	 * Display time in milliseconds, read from the asset config key push_popup_showing_time and
	 * left at 0 when that key is empty; the countdown and the touch reset both start from it.
	 */
	private int showingTime = 0;
	private int remainingTime = 0;
	
	private PopupConfig popupConfig = null;

	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context = this;
		
		popupConfig = new PopupConfig();
		popupConfig.init(context);
		// Values must be loaded before showPopup, because every builder checks popupConfig.values
		// for colour and resource keys.
		popupConfig.values = popupConfig.refreshValues();
		
		activity = this;
		popupConfig.setPopupActivity(this);
		
		final int[] screenSize = DeviceUtils.getScreenSize(this); 
		// The popup is 80% of the shorter screen side, e.g. a 1080x1920 screen gives 1080 and
		// popupWidth 864, so the width is the same in either orientation.
		int width = (screenSize[0] < screenSize[1] ? screenSize[0] : screenSize[1]);
        popupWidth = (int)Math.round(width*0.8);

		rootLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(layoutParams);
		rootLayout.setGravity(Gravity.CENTER);
		rootLayout.setPadding(50, 50, 50, 50);
		
		timer = new Timer();
		
		if(!StringUtil.isEmpty(AssetProperties.getConfigValue(context, "push_popup_showing_time"))) {
			showingTime = Integer.valueOf(AssetProperties.getConfigValue(context, "push_popup_showing_time"));
		}
		
		// From API 33 a receiver registered at runtime must declare its export state;
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(popupChangeReceiver, new IntentFilter("receiver_popup_change"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(popupChangeReceiver, new IntentFilter("receiver_popup_change"));
		}
		// showPopup runs before setContentView, so rootLayout already holds the first popup when
		// it becomes the content view.
		showPopup(getIntent());
		
		setContentView(rootLayout);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(webView != null)	{
			// Loading empty data stops whatever page the WebView was showing before the activity
			// goes away.
			webView.loadData("", "Text/html", "UTF8");
		}
		
		// Unregistered on the same context it was registered on in onCreate; without this the
		// receiver would outlive the activity.
		context.unregisterReceiver(popupChangeReceiver);
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showPopup(intent);
    }
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume()
	{
		// WebView.onResume is called through reflection; when no WebView exists (text popups),
		// invoking on null throws and the catch skips resumeTimers as well.
		try {
            final Method m = WebView.class.getMethod("onResume");
            m.invoke(webView);
            webView.resumeTimers();
        }
        catch (Exception ignored)
        {
        }
		super.onResume();
		overridePendingTransition(0, 0);
	}


	/**
	 * Builds the optional header shown when getTopLayoutFlag is true: a colour or resource
	 * background, then a text title or an image title depending on getTopTitleType; any other type
	 * yields an empty container.
	 */
	private View createTitleView()
	{
		LinearLayout topContainer = new LinearLayout(context);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;

		topContainer.setOrientation(LinearLayout.VERTICAL);
		topContainer.setLayoutParams(layoutParams);
		topContainer.setPadding(15, 15, 15, 15);

		try {
			// A configured colour wins over a background resource; a colour string that
			// Color.parseColor rejects is logged and leaves the default background.
			if(popupConfig.values.containsKey("top_background_color"))
			{
				topContainer.setBackgroundColor(Color.parseColor(popupConfig.getTopBackgroundColor()));
			} else if(popupConfig.values.containsKey("top_background_res_id")) {
				topContainer.setBackgroundResource(popupConfig.getTopBackgroundResId());
			}
		} catch(Exception e) {
			ApmsLogger.error(e.getMessage());
		}
		
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		if ("text".equals(popupConfig.getTopTitleType())) {
			TextView textView = new TextView(context);
			textView.setLayoutParams(layoutParams);
			textView.setGravity(Gravity.CENTER);
			// 설정파일을 바탕으로 텍스트 색상, 크기, 내용을 적용한다.
			try {
				textView.setTextColor(Color.parseColor(popupConfig.getTopTextColor()));
				textView.setTextSize(popupConfig.getTopTextSize());
				textView.setText(popupConfig.getTopTitleText());
			} catch(Exception e) {
				ApmsLogger.error(e.getMessage());
			}
			topContainer.addView(textView);
		} else if ("image".equals(popupConfig.getTopTitleType())){
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ScaleType.FIT_CENTER);
			try {
				imageView.setImageResource(popupConfig.getTopTitleResId());
			} catch(Exception e) {
				ApmsLogger.error(e.getMessage());
			}
			topContainer.addView(imageView);
		}
		
		return topContainer;
	}
	
	/**
	 * Text형식의 사용자정의 팝업 작성
	 */
	private View createTextPopup(String content)
	{
		ApmsLogger.info("getTextPopup");
		LinearLayout root = new LinearLayout(context);
		layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1.0f;
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		try {
			if(popupConfig.values.containsKey("content_background_color"))
			{
				root.setBackgroundColor(Color.parseColor(popupConfig.getContentBackgroundColor()));
			} else if(popupConfig.values.containsKey("content_background_res_id")) {
				root.setBackgroundResource(popupConfig.getContentBackgroundResId());
			}
		} catch(Exception e) {
			ApmsLogger.error(e.getMessage());
		}

		// 콘텐츠영역의 View 작성
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(15, 15, 15, 15);
		// The field, not a local, is assigned so the broadcast receiver can later rewrite this
		// same view.
		contentText = new TextView(context);
		contentText.setLayoutParams(layoutParams);
		try {
			contentText.setTextColor(Color.parseColor(popupConfig.getContentTextColor()));
			contentText.setTextSize(popupConfig.getContentTextSize());
		} catch(Exception e) {
			ApmsLogger.error(e.getMessage());
		}
		
		if (StringUtil.containsHtml(content))
		{
			if(Build.VERSION.SDK_INT > 24) {
				contentText.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
			} else {
				contentText.setText(Html.fromHtml(content));
			}
		} else {
			contentText.setText(content);
		}
		
		// Children are stacked as title (if enabled), text, then bottom bar; createBottomBar
		// relies on loadConfig having filled the button arrays.
		if(popupConfig.getTopLayoutFlag())
			root.addView(createTitleView());
		
		root.addView(contentText);
		root.addView(createBottomBar());

		return root;
	}

	/**
	 * Maps each closing tag name to the text read since the most recent opening tag, or to a src
	 * or href value when the parser reports attributes there. For example <a><b>x</b></a> gives
	 * b=x and also a=x, because the buffer is cleared only at opening tags; a repeated tag name
	 * overwrites the earlier entry. A parse error is logged and null returned, so callers must
	 * test for null.
	 */
	private HashMap<String, String> parseHtml(String data) {
		ApmsLogger.debug("parserHtml data : " + data);
		HashMap<String, String> dataMap = new HashMap<String, String>();
		StringBuffer sBuffer = new StringBuffer();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new ByteArrayInputStream(data.getBytes()), null);

			String endTag = null;
			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch(parserEvent){
					case XmlPullParser.END_DOCUMENT:
						break;

					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.START_TAG:
						// StringBuffer.delete clamps an end past the length, so this empties the
						// buffer whatever it holds.
						sBuffer.delete(0, sBuffer.capacity());
						break;

					case XmlPullParser.TEXT:
						String strSAppend = parser.getText();
						sBuffer.append(strSAppend);
						ApmsLogger.debug("sBuffer : " + sBuffer.toString() + " / strSAppend : " + strSAppend);
						break;

					case XmlPullParser.END_TAG:
						endTag = parser.getName();
						if (endTag != null && endTag.length() > 0) {
							int count = parser.getAttributeCount();
							if(count > 0) {
								for (int i = 0; i < count; i++) {
									String attrName  = parser.getAttributeName(i);
									if (attrName.equals("src")) {
										dataMap.put(endTag, parser.getAttributeValue(i));
									}
									if (attrName.equals("href")) {
										dataMap.put(endTag, parser.getAttributeValue(i));
									}
								}
							} else {
								String strSBuffer = sBuffer.toString();
								ApmsLogger.debug("endTag : " + endTag + " / strSBuffer : " + strSBuffer);
								dataMap.put(endTag, strSBuffer);
							}
						}
						break;

					default:
						break;
				}

				parserEvent = parser.next();
			}
		} catch (Exception e) {
			ApmsLogger.error(e.getMessage());
			return null;
		}
		return dataMap;
	}
	
	/**
	 * Copies button counts, background resources and labels into fields; only the code-built path
	 * calls it, and it must run before createBottomBar and createButton, which index these arrays.
	 */
	private void loadConfig()
	{
		buttonCount = popupConfig.getBottomTextBtnCount();
		richButtonCount = popupConfig.getBottomRichBtnCount();
		buttonResIds = popupConfig.getBottomBtnResIds();
		buttonLabels = popupConfig.getBottomBtnTextNames();
	}
	
	/**
	 * Each call adds one more view to rootLayout and restarts the countdown on the shared timer:
	 * the task before is cancelled, so remainingTime runs down once a second.
	 */
	public void showPopup(Intent intent)
	{
		if (context == null)
			context = this;
		
		pushData = new PushMsg(intent.getExtras());
		
		ApmsLogger.info("" + pushData);
		// The message id is passed to setReadList as soon as the message is shown, before any view
		// is built.
		popupConfig.setReadList(pushData.msgId);
		
		boolean isLoad = true;
		
		// A null flag from the config keeps the default true, so XML layouts are used unless the
		// config returns false.
		if(popupConfig.getXmlAndDefaultFlag() != null)
			isLoad = popupConfig.getXmlAndDefaultFlag();
		
		try {
			View pv = null;
			if(isLoad)
			{
				if ("H".equals(pushData.msgType) || "L".equals(pushData.msgType))
				{
					// Rich types "H" and "L" inflate the rich layout resource; every other type,
					// null included, falls to the text layout.
					pv = inflater.inflate(popupConfig.getLayoutRichResId(), null);
					fillXmlRichPopup(pv, pushData.richContent);
				} else {
					pv = inflater.inflate(popupConfig.getLayoutTextResId(), null);
					fillXmlTextPopup(pv, pushData.message);
				}
				rootLayout.addView(pv);
			} else {
				loadConfig();
				
				LinearLayout root = new LinearLayout(context);
				// 팝업 가로폭 적용
				layoutParams = new LinearLayout.LayoutParams(popupWidth,LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER;
				root.setLayoutParams(layoutParams);
				root.setOrientation(LinearLayout.VERTICAL);
				
				// 대화상자 백그라운드 색상을 설정한다.
				if(popupConfig.values.containsKey("popup_background_color"))
				{
					root.setBackgroundColor(Color.parseColor(popupConfig.getPopupBackgroundColor()));
				} else if(popupConfig.values.containsKey("popup_background_res_id")) {
					root.setBackgroundResource(popupConfig.getPopupBackgroundResId());
				}
				
				if ("H".equals(pushData.msgType) || "L".equals(pushData.msgType))
				{
					View contentView = createRichPopup(pushData.richContent);
					root.addView(contentView);
				} else {
					View contentView = createTextPopup(pushData.message);
					root.addView(contentView);
				}
				rootLayout.addView(root);
			}
		} catch(NullPointerException e) {
			// Only NullPointerException is caught here; the countdown below is still scheduled
			// after it.
			ApmsLogger.error(e.getMessage());
		}
		
		// With showingTime 3000 the first tick runs at once: 3000 to 2000, then 1000, 0, -1000,
		// and the tick at about four seconds finds -1000 and finishes; with showingTime 0 the
		// popup closes at about one second.
		remainingTime = showingTime;
		if (closeTask != null) {
			closeTask.cancel();
		}
		closeTask = new TimerTask() {			
			@Override
			public void run() {
				if(remainingTime > -1){
					remainingTime = remainingTime - 1000;
				}else{
					// Cancelling the shared timer stops further ticks before finish() is requested
					// from the timer thread.
					timer.cancel();
					finish();
				}
            }
        };
		timer.schedule(closeTask, 0, 1000);
	}
		
	/**
	 * Text형식 사용자 정의 팝업 작성 (XML 레이아웃)
	 */
	@SuppressWarnings("deprecation")
	private void fillXmlTextPopup(View v, String content)
	{
		ApmsLogger.info("getXMLTextPopup");
		// The content TextView is found by its tag in the inflated layout and kept in the field
		// for the receiver's later updates.
		contentText = (TextView)popupConfig.findViewOfType(v, 1, "ContentTextView");
		
		if (StringUtil.containsHtml(content))
		{
			if(Build.VERSION.SDK_INT > 24) {
				contentText.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
			} else {
				contentText.setText(Html.fromHtml(content));
			}
		} else {
			contentText.setText(content);
		}
		
		final String[] buttonTypes = popupConfig.getTextButtonTypes();
		final String[] buttonTags = popupConfig.getTextButtonTagNames();
		
		// Button types and tag names are parallel arrays; the loop index ties each found view to
		// the text click listener of the same index, copied to a final local for the anonymous
		// class.
		for (int index = 0; index < buttonTypes.length; index++)
		{
			final int index2 = index;
			popupConfig.findViewOfType(v, popupConfig.parseViewType(buttonTypes[index]), buttonTags[index])
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						popupConfig.getBottomBtnTextClickListener(index2).onClick();
					}
				});
		}
	}
	
	/**
	 * Strips the exact text ", target-densitydpi=device-dpi" above API 16 when the keyword
	 * appears; e.g. "width=device-width, target-densitydpi=device-dpi" becomes
	 * "width=device-width", while the keyword written any other way is left in place.
	 */
	private String removeDensityParam(String data) {
		String targetDensityParam = ", target-densitydpi=device-dpi";
		
		if(Build.VERSION.SDK_INT > 16 && data.indexOf("target-densitydpi") != -1) { 
            data = data.replace(targetDensityParam, ""); 
        }
		
		return data;
	}
	
	/**
	 * Rich형식의 사용자 정의 팝업 작성
	 */
	private View createRichPopup(String content)
	{
		ApmsLogger.info("getRichPopup");
				
		layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1.0f;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		try {
			if(popupConfig.values.containsKey("content_background_color"))
			{
				root.setBackgroundColor(Color.parseColor(popupConfig.getContentBackgroundColor()));
			} else if(popupConfig.values.containsKey("content_background_res_id")) {
				root.setBackgroundResource(popupConfig.getContentBackgroundResId());
			}
		} catch(Exception e) {
			ApmsLogger.error(e.getMessage());
		}
		
		// The same weighted parameters go to both the WebView and the progress bar, so they share
		// the leftover height until the bar hides at 100.
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1.0f;
		webView = new WebView(context);
		webView.setLayoutParams(layoutParams);

		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setProgress(50);
		progressBar.setLayoutParams(layoutParams);

		setupWebView(progressBar, content);

		if(popupConfig.getTopLayoutFlag())
			root.addView(createTitleView());
		
		root.addView(webView);
		root.addView(progressBar);

		root.addView(createBottomBar());
		
		return root;
	}
	
	/**
	 * Rich형식 사용자 정의 팝업 작성 (XML 레이아웃)
	 */
	private void fillXmlRichPopup(View v, String content)
	{
		ApmsLogger.info("getXMLRichPopup");

		// The progress bar and WebView are looked up by tag, and webView is assigned before
		// setupWebView, which works on the field.
		ProgressBar progressBar = (ProgressBar)popupConfig.findViewOfType(v, 4, "ContentProgressBar");
		webView = (WebView)popupConfig.findViewOfType(v, 3, "ContentWebView");

		setupWebView(progressBar, content);

		final String[] buttonTypes = popupConfig.getRichButtonTypes();
		final String[] buttonTags = popupConfig.getRichButtonTagNames();
		
		// As in the text popup, each rich button view is paired by index with
		// getBottomBtnRichClickListener.
		for (int i = 0; i < buttonTypes.length; i++)
		{
			final int index = i;
			popupConfig.findViewOfType(v, popupConfig.parseViewType(buttonTypes[i]), buttonTags[i])
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						popupConfig.getBottomBtnRichClickListener(index).onClick();
					}
				});
		}
	}
	
	/**
	 * Clears old state, applies WebView settings, attaches a client, a progress listener and a
	 * touch listener, and schedules the load on the UI thread; webView and pushData must already
	 * be set by the caller.
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	private void setupWebView(final ProgressBar progressBar, final String content) {
		// 초기 캐시 제거
		webView.clearCache(true);
		// Cache, history and form data are cleared so a WebView showing a new message starts
		// without the previous page's state.
		webView.clearHistory();
		webView.clearFormData();
		
		try {
			webView.setBackgroundColor(android.R.style.Theme_Translucent);
		} catch(Exception e) {
			ApmsLogger.error(e.getMessage());
		}
		
		// 스크롤바를 표시 안한다.
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		
		final WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(false);
		webSettings.setGeolocationEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		if (Build.VERSION.SDK_INT >= 26) {
			webSettings.setSafeBrowsingEnabled(true);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Before any touch only pms: URLs are consumed; every other URL loads inside the WebView.
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				ApmsLogger.error("webViewClient:url=" + url);
				if (url.startsWith("pms:"))
				{
					return true;
				} else {
					return false;
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				super.onProgressChanged(view, newProgress);
				// Progress mirrors page loading, and the bar is removed from the layout at 100.
				progressBar.setProgress(newProgress);
				if (newProgress >= 100)
					progressBar.setVisibility(View.GONE);
			}
		});

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// An "L" value beginning with http is loaded directly as a URL; everything else
				// goes through the inline path below.
				if("L".equals(pushData.msgType) && content.startsWith("http"))
				{
					webView.loadUrl(content);
				} else {
					String condition = null;
					if("H".equals(pushData.msgType))
					{
						// For "H" the parsed tags are tried in the order dlink, img, a, and the
						// whole content with its markup stripped is the fallback; a null map from
						// a parse error also reaches the fallback.
						HashMap<String,String> dataMap = parseHtml(content);
						if(dataMap != null && dataMap.get("dlink") != null) {
							condition = Html.fromHtml(dataMap.get("dlink")).toString();
						}
						else if (dataMap != null && dataMap.get("img") != null) {
							condition = Html.fromHtml(dataMap.get("img")).toString();
						} else if (dataMap != null && dataMap.get("a") != null) {
							condition = Html.fromHtml(dataMap.get("a")).toString();
						} else {
							condition = Html.fromHtml(content).toString();
						}						
					}
					
					// Inline HTML plus the link script is loaded for every "H" message and for "L"
					// content that does not start with "http".
					if(condition == null || "H".equals(pushData.msgType)) {
						String script = PushSettings.getReplacePmsLinkScript();
						// The link script is appended after the message HTML, and the density
						// viewport fragment is then removed from the combined text.
						String html = removeDensityParam(content + script);
						webView.loadDataWithBaseURL("tms://popup.example/", html, "text/html", "utf-8", null);				
					} else {
						webView.loadUrl(content);
					}
					
				}
			}
		});
		
		// Any touch puts remainingTime back to showingTime, so reading the popup keeps it open;
		// e.g. at 1000 of 3000 the next tick counts down from 3000 again.
		webView.setOnTouchListener(new View.OnTouchListener()
		{

			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// 터치 시 팝업 표시 시간을 초기화한다.
				if(remainingTime < showingTime) {
					remainingTime = showingTime;
				}
				
				// On each non-move touch the client is replaced, so later link navigations are
				// stored with setWebLinkUrl, passed to the configured web-link listener and never
				// loaded in the WebView.
				if (event.getAction() != MotionEvent.ACTION_MOVE) {
					((WebView) v).setWebViewClient(new WebViewClient()
					{
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url)
						{
							ApmsLogger.error("webViewClient:url=" + url);
							popupConfig.setWebLinkUrl(url);
							popupConfig.getWebLinkRichTouchListener().onWebLinkTouch();
							
							return true;
						}
					});
				}
				// Returning false leaves the touch to the WebView, so scrolling and link taps
				// still reach it.
				return false;
			}
		});
	}

	/**
	 * Builds a horizontal centred bar; the button count is the rich count for "H" or "L" and the
	 * text count otherwise, and one button is made per index from buttonLabels, which must hold at
	 * least that many labels.
	 */
	private View createBottomBar()
	{
		LinearLayout bottomContainer = new LinearLayout(context);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		bottomContainer.setLayoutParams(layoutParams);
		bottomContainer.setOrientation(LinearLayout.HORIZONTAL);
		bottomContainer.setGravity(Gravity.CENTER);
		
		// 하단바 컬러 테마 처리
		try {
			if(popupConfig.values.containsKey("bottom_Background_color"))
			{
				bottomContainer.setBackgroundColor(Color.parseColor(popupConfig.getBottomBackgroundColor()));
			} else if(popupConfig.values.containsKey("bottom_Background_res_id")) {
				bottomContainer.setBackgroundResource(popupConfig.getBottomBackgroundResId());
			}
		} catch(Exception e) {
			ApmsLogger.error(e.getMessage());
		}

		final int btnCount = ("H".equals(pushData.msgType) || "L".equals(pushData.msgType) ? richButtonCount : buttonCount);
		LinearLayout[] child = new LinearLayout[btnCount];
		
		if (btnCount != 0)
		{
			for (int i = 0; i < child.length; i++)
			{
				child[i] = (LinearLayout)createButton(buttonLabels[i],i, btnCount);
				bottomContainer.addView(child[i]);
			}
		}

		return bottomContainer;
	}

	private View createButton(String label, final int index, final int btnCount)
	{
		LinearLayout container = new LinearLayout(context);
		// Two buttons split the row with equal weights; any other count gives each button a fixed
		// popupWidth / 2, e.g. 864 / 2 = 432 pixels plus 15-pixel margins.
		if(btnCount == 2) {
			layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 50.0f;
		} else {
			layoutParams = new LinearLayout.LayoutParams(popupWidth / 2, LayoutParams.WRAP_CONTENT);
		}
		layoutParams.setMargins(15, 15, 15, 15);
		container.setLayoutParams(layoutParams);
		
		View btn = null;

		// 버튼 이미지 관련처리
		if(popupConfig.values.containsKey("bottom_btn_res_id")) {
			// With bottom_btn_res_id set, the container itself becomes the clickable button,
			// showing buttonResIds[index] as its background and a label only when
			// getBottomBtnTextState is true.
			container.setBackgroundResource(buttonResIds[index]);
			
			if(popupConfig.getBottomBtnTextState())
				container.addView(createButtonLabel(label));

			btn = container;
		}
		else
		{
			// Otherwise a plain Button filling the container carries the label and the listener.
			btn = new Button(context);
			((Button)btn).setText(label);
			container.addView(btn, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		// The rich or text listener of the same index is chosen from the message type at the time
		// the button is built.
		if("H".equals(pushData.msgType) || "L".equals(pushData.msgType))
		{
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					popupConfig.getBottomBtnRichClickListener(index).onClick(); // Call user method
				}
			});
		}
		else
		{
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					popupConfig.getBottomBtnTextClickListener(index).onClick(); // Call user method
				}
			});
		}		
		return container;
	}
	
	/**
	 * 버튼 레이블 출력 부분 처리
	 */
	private View createButtonLabel(String label)
	{
		// Label views take their colour and size from the config; a colour that Color.parseColor
		// rejects is logged and the default colour kept.
		TextView gen = new TextView(context);
		gen.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		gen.setText(label);
		
		try {
			gen.setTextColor(Color.parseColor(popupConfig.getBottomBtnTextColor()));
		} catch(Exception e) {
			ApmsLogger.error(e.getMessage());
		}
		
		gen.setGravity(Gravity.CENTER);
		gen.setPadding(10, 10, 10, 10);
		gen.setTextSize(popupConfig.getBottomBtnTextSize());
		
		return gen;
	}
}
