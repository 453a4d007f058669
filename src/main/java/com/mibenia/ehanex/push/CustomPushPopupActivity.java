/*
 * Shows a received push message as a popup window over other apps, including over the lock screen.
 * Each incoming intent, whether from onCreate or onNewIntent, goes through showPush, which builds
 * either a web view or a plain text card and restarts a countdown that closes the activity. Button
 * clicks go through one shared listener: detail broadcasts the push extras and clears this app's
 * notifications before closing. In rich popups, the first non-move touch swaps in a client that
 * marks the message read and opens links in an external app.
 */
package com.mibenia.ehanex.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtarel.sdk.common.util.AssetProperties;
import com.valtarel.sdk.common.util.PrefsStore;
import com.valtarel.sdk.common.util.PushSettings;
import com.valtarel.sdk.model.NotificationExtras;
import com.valtarel.sdk.push.PushJsBridge;
import com.mibenia.ehanex.R;

import java.util.Timer;
import java.util.TimerTask;

public class CustomPushPopupActivity extends Activity {

    /**
     * Display duration in milliseconds, counted down by 1000 on each one-second timer tick.
     */
    private int showTime = 0;
    private Context context = null;
    private FrameLayout rootLayout = null;
    private FrameLayout contentLayout = null;
    private LayoutInflater inflater = null;
    private WebView webView = null;
    private NotificationExtras pushData = null;
    private Timer timer = null;
    private TimerTask closeTask = null;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The detail case has no break, so after openDetail runs it falls through to finish
            // and the popup closes on either button.
            switch (v.getId()) {
                case R.id.pms_btn_detail:
                    openDetail();
                case R.id.pms_btn_close:
                    finish();
                    break;
            }
        }
    };

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Any touch except a drag installs the link handler, so links the page loads on its
            // own before the user touches it stay in the WebView; returning false still lets the
            // WebView handle the touch itself.
            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                ((WebView) v).setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Records this message's id in the read list before the link leaves the
                        // app.
                        PushSettings.appendToJsonArray(context, "read_list", PushSettings.buildMessageJson(pushData.msgId));
                        Intent browser = new Intent(Intent.ACTION_VIEW);
                        browser.setData(Uri.parse(url));
                        try {
                            startActivity(browser);
                        } catch (ActivityNotFoundException e) {
                            // No installed app handles this link.
                        }
                        // Returning true stops the WebView from loading the URL itself, whether or
                        // not an external app could open it.
                        return true;
                    }

                });
            }
            return false;
        }
    };

    @Override
    public void finish() {
        super.finish();
        // 액티비티 종료 애니매이션 제거
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // Must run before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        timer = new Timer();

        /**
         * 표시시간 가져오기
         */
        PrefsStore prefs = new PrefsStore(this);
        // The preference key itself comes from the asset configuration, so the duration is read in
        // two lookups.
        showTime = prefs.getInt(AssetProperties.getConfigValue(context, "push_popup_showing_time"));

        /**
         * 무제한인 경우 지원하지 않음
         */
        if (showTime == -1) {
            // Replaces the unlimited marker with 9999 ms, which the countdown turns into a close
            // after about ten seconds.
            showTime = 9999;
        }

        rootLayout = new FrameLayout(this);
        contentLayout = new FrameLayout(this);

        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The 50-pixel padding keeps the card off the screen edges; the content frame spans the
        // full width, wraps its height and is centred.
        rootLayout.setPadding(50, 50, 50, 50);

        FrameLayout.LayoutParams contentLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        contentLayoutParam.gravity = Gravity.CENTER;

        contentLayout.setLayoutParams(contentLayoutParam);

        rootLayout.addView(contentLayout);

        this.setContentView(rootLayout);

        /**
         * Push 메시지 표시
         */
        showPush(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Replaces the page with empty content when the activity is destroyed.
            webView.loadData("", "Text/html", "UTF8");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so openDetail forwards the extras of the push now on screen, not
        // the first one.
        setIntent(intent);
        showPush(intent);
    }

    @Override
    protected void onResume() {
        // Any exception is ignored here, including when webView is still null because only text
        // popups were shown, so onResume still reaches super.onResume.
        try {
            WebView.class.getMethod("onResume").invoke(webView);
            webView.resumeTimers();
        } catch (Exception e) {
        }

        super.onResume();
        // 액티비티 시작 애니매이션 제거
        overridePendingTransition(0, 0);
    }

    /**
     * [상세보기] 클릭시 Push 정보 전달 및 Noti 삭제
     */
    private void openDetail() {
        // The broadcast action comes from preferences under a config-named key; when that is
        // empty, the fixed action is used.
        String notiAction = new PrefsStore(context).getString(AssetProperties.getConfigValue(context, "noti_receiver"));

        if (TextUtils.isEmpty(notiAction)) {
            notiAction = "com.mibenia.ehanex.push.notification";
        }

        Intent intent = new Intent(notiAction);
        // Forwards every extra of the current push intent unchanged to the receiver.
        intent.putExtras(getIntent().getExtras());
        context.sendBroadcast(intent);

        // cancelAll removes every notification this app has posted, not only the one for this
        // message.
        cancelNotifications();
    }

    /**
     * Push Message 표시
     *
     * @param intent
     */
    private void showPush(Intent intent) {

        pushData = new NotificationExtras(intent.getExtras());

        contentLayout.removeAllViews();

        View contentView = null;

        // Types H and L get the web view built from msg; every other type, including a missing
        // one, gets the text card with notiMsg and notiTitle.
        if ("H".equals(pushData.msgType) || "L".equals(pushData.msgType)) {
            contentView = createRichView(context, pushData.msg);
        } else {
            contentView = createTextView(context, pushData.notiMsg, pushData.notiTitle);
        }

        contentLayout.addView(contentView);

        /**
         * 제한된 시간이 다되면 Popup 창을 제거 한다.
         * 무제한인 경우는 지원하지 않는다.
         */
        // Each push shown gets the whole showing time: the countdown of the one before stops.
        if (closeTask != null) {
            closeTask.cancel();
        }
        closeTask = new TimerTask() {
            private int remaining = showTime;

            @Override
            public void run() {
                // Worked example with showTime 3000: ticks at 0, 1, 2 and 3 s leave 2000, 1000, 0
                // and -1000, and the tick at 4 s closes the popup, so it closes one tick after the
                // time runs out.
                if (remaining > -1) {
                    remaining -= 1000;
                } else {
                    timer.cancel();
                    finish();
                }
            }
        };
        // The first run is immediate, then it repeats every second on the timer's background
        // thread.
        timer.schedule(closeTask, 0, 1000);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private View createRichView(Context context, String html) {

        View contentView = inflater.inflate(R.layout.custom_rich_push_popup, null);

        LinearLayout closeBtn = (LinearLayout) contentView.findViewById(R.id.pms_btn_close);
        closeBtn.setOnClickListener(clickListener);

        LinearLayout detailBtn = (LinearLayout) contentView.findViewById(R.id.pms_btn_detail);
        detailBtn.setOnClickListener(clickListener);

        final ProgressBar progressBar = (ProgressBar) contentView.findViewById(R.id.pms_prg);

        // The rich view overwrites the field, so onResume and onDestroy act on the most recently
        // shown page.
        webView = (WebView) contentView.findViewById(R.id.pms_wv);
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        // An initial scale of 1 together with wide viewport and overview mode zooms the page out
        // to fit the popup width.
        webView.setInitialScale(1);
        webView.setBackgroundColor(android.R.style.Theme_Translucent);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                super.onProgressChanged(view, newProgress);

                progressBar.setProgress(newProgress);

                // The progress bar is hidden once loading reports 100 percent.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

        });

        PushJsBridge jsBridge = new PushJsBridge(context);

        // Exposes the bridge object to page scripts under the global name pms, which needs
        // JavaScript enabled above.
        webView.addJavascriptInterface(jsBridge, "pms");

        // Only an L message whose body starts with http is loaded as a URL; H messages and other L
        // bodies are rendered as inline HTML.
        if ("L".equals(pushData.msgType) && html.startsWith("http")) {
            webView.loadUrl(html);
        } else {
            webView.loadData(html, "text/html; charset=utf-8", null);
        }

        webView.setOnTouchListener(touchListener);

        // This client defers to the default handling; the touch listener replaces it after the
        // user's first non-drag touch.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        return contentView;

    }

    /**
     * TextView 생성
     *
     * @param context
     * @param msg
     * @return
     */
    private View createTextView(Context context, String msg, String noti_title) {

        // The text card has no web view, so webView keeps whatever value an earlier rich popup
        // left.
        View contentView = inflater.inflate(R.layout.custom_push_popup, null);

        LinearLayout detailBtn = (LinearLayout) contentView.findViewById(R.id.pms_btn_detail);
        LinearLayout closeBtn = (LinearLayout) contentView.findViewById(R.id.pms_btn_close);

        TextView msgView = (TextView) contentView.findViewById(R.id.pms_txt_msg);
        msgView.setText(msg);

        TextView titleView = (TextView) contentView.findViewById(R.id.pms_push_title);
        titleView.setText(noti_title);

        detailBtn.setOnClickListener(clickListener);
        closeBtn.setOnClickListener(clickListener);

        return contentView;

    }

    /**
     * 가지고 있는 Noti Message 삭제
     */
    private void cancelNotifications() {
        // The notification service is looked up on each call rather than kept in a field.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }
}
