/*
 * Hosts a payment page in a WebView and routes the page's navigation and script callbacks to
 * native screens and other apps. On creation the activity sends the user to an app store listing,
 * then configures the WebView with a page client, a progress client and a script bridge named
 * "android". The page client decides per URL whether to load it in place, hand it to another app
 * via an intent, or send the user to a store listing when the target app is missing. The bridge
 * turns payment outcomes reported by the page into dialogs, toasts and transitions to other
 * activities, all posted to the main thread. A background task can download a package file to
 * external storage and then start an install prompt for it.
 */
package com.mibenia.ehanex;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.mypage.MyPageRainbowActivity;
import com.mibenia.ehanex.usage.UsageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Payment screen whose WebView, progress bar and result mode are shared by the inner client,
 * chrome client and bridge classes.
 */
public class TestActivity extends AppCompatActivity {
    /**
     * Set in initWebView; the client reads it for back and forward navigation.
     */
    private WebView webView;
    /**
     * Set in onCreate before initWebView, so the page and progress callbacks find it once loading
     * starts.
     */
    private ProgressBar progressBar;
    /**
     * Only ever read here, and Java starts it as false; when true, a successful payment returns
     * RESULT_OK to the caller instead of opening the usage screen.
     */
    private boolean resultRequested;

    /**
     * Enables JavaScript, zoom and wide viewport, and installs the clients and bridge before any
     * page is loaded into the view.
     */
    private void initWebView() {
        this.webView = (WebView) findViewById(R.id.webView1);
        WebSettings _settings = this.webView.getSettings();
        _settings.setSupportZoom(true);
        _settings.setBuiltInZoomControls(true);
        _settings.setJavaScriptEnabled(true);
        _settings.setUseWideViewPort(true);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setWebViewClient(new PageWebViewClient());
        this.webView.setWebChromeClient(new ProgressChromeClient());
        // The page reaches PaymentBridge's annotated methods as window.android.
        this.webView.addJavascriptInterface(new PaymentBridge(), "android");
    }

    /**
     * The store page is started before the WebView is set up, so it opens in front of this screen
     * as soon as the activity is created.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_test);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        openMarket("https://works.do/5zxMdw");
        initWebView();
    }

    /**
     * Back always finishes the activity rather than stepping back in WebView history, and the
     * event is still passed on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // Opens the store page of the V3 security app; the given url is not used.
    private void openMarket(String mktUrl) {
        Intent browserIntent = new Intent("android.intent.action.VIEW");
        browserIntent.setData(Uri.parse("market://details?id=com.ahnlab.v3mobilesecurity.soda"));
        startActivity(browserIntent);
    }

    /**
     * The user cannot dismiss this dialog by tapping outside it or pressing back, so one of the
     * two buttons must be chosen.
     */
    public void showNonCancelableDialog(String message, String btn1, DialogInterface.OnClickListener listener1, String btn2, DialogInterface.OnClickListener listener2) {
        AlertDialog.Builder _builder = new AlertDialog.Builder(this);
        _builder.setCancelable(false);
        _builder.setMessage(message);
        _builder.setPositiveButton(btn1, listener1);
        _builder.setNegativeButton(btn2, listener2);
        _builder.show();
    }

    /** The page's bridge calls this on the WebView's thread, so the dialog is built on the main thread. */
    private void showOkDialog(final String message, final DialogInterface.OnClickListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passing null for the second label and listener leaves only the OK button.
                showNonCancelableDialog(message, getString(R.string.ok), listener, null, null);
            }
        });
    }

    /**
     * Same as showNonCancelableDialog, but the dialog can be dismissed without pressing a button.
     */
    public void showDialog(String message, String btn1, DialogInterface.OnClickListener listener1, String btn2, DialogInterface.OnClickListener listener2) {
        AlertDialog.Builder _builder = new AlertDialog.Builder(this);
        _builder.setMessage(message);
        _builder.setPositiveButton(btn1, listener1);
        _builder.setNegativeButton(btn2, listener2);
        _builder.show();
    }

    /**
     * Handles URLs from the page: progress bar visibility, certificate errors, arrow-key
     * navigation and the mapping of URL schemes to external apps.
     */
    class PageWebViewClient extends WebViewClient {
        /**
         * Returns true when the URL was handed off or otherwise consumed, and false when it could
         * not be parsed or no app could start, so the caller's return value tells the WebView
         * whether to load it itself.
         */
        public boolean handleIntentUrl(String url) {
            Intent _intent;
            try {
                // Parsed with flag 1 so that intent-style URLs yield their package and extras; a
                // parse failure ends the method with false.
                _intent = Intent.parseUri(url, 1);
                Log.e("intent getScheme : ", String.valueOf(_intent.getScheme()));
                Log.e("intent getDataString : ", String.valueOf(_intent.getDataString()));
            } catch (URISyntaxException ex) {
                Log.e("Browser", "Bad URI " + url + ":" + ex.getMessage());
                return false;
            }
            try {
                Intent _marketIntent;
                // Any URL not starting with "intent" is opened as a plain VIEW of the raw URL, for
                // example a store or custom scheme link.
                if (!url.startsWith("intent")) {
                    _marketIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(_marketIntent);
                    return true;
                } else if (getPackageManager().resolveActivity(_intent, 0) == null) {
                    String packagename = _intent.getPackage();
                    if (packagename != null) {
                        _marketIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pname:" + packagename));
                        startActivity(_marketIntent);
                        return true;
                    }
                    return true;
                } else {
                    // Clearing component and selector means the parsed intent is matched only by
                    // its action, data and the BROWSABLE category.
                    _intent.addCategory("android.intent.category.BROWSABLE");
                    _intent.setComponent(null);
                    _intent.setSelector(null);
                    try {
                        // Request code -1 means no result is delivered back to this activity.
                        startActivityIfNeeded(_intent, -1);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        return false;
                    }
                }
            } catch (ActivityNotFoundException e2) {
                Log.e("error ===>", e2.getMessage());
                e2.printStackTrace();
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Page start shows the bar and page finish hides it; ProgressChromeClient fills it in
            // between.
            if (TestActivity.this.progressBar != null) {
                TestActivity.this.progressBar.setVisibility(View.GONE);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (TestActivity.this.progressBar != null) {
                TestActivity.this.progressBar.setVisibility(View.VISIBLE);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The user decides whether to continue despite the certificate error: OK calls proceed
            // and No calls cancel on the handler; when the activity is already finishing no dialog
            // is shown.
            if (!TestActivity.this.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.this);
                builder.setMessage(TestActivity.this.getString(R.string.cert_err_site)).setCancelable(false).setPositiveButton(TestActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        handler.proceed();
                    }
                }).setNegativeButton(TestActivity.this.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        handler.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent keyevent) {
            // Key code 21 steps back and 22 steps forward through WebView history when that is
            // possible; any other key, or a move with no history, returns false so the WebView
            // handles the key itself.
            int keyCode = keyevent.getKeyCode();
            if (keyCode == 21 && TestActivity.this.webView.canGoBack()) {
                TestActivity.this.webView.goBack();
                return true;
            } else if (keyCode != 22 || !TestActivity.this.webView.canGoForward()) {
                return false;
            } else {
                TestActivity.this.webView.goForward();
                return true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Matches "apk" anywhere in the URL, including the path or query, then opens the store
            // page and still lets the WebView load the URL, since the superclass returns false.
            if (url.contains("apk")) {
                TestActivity.this.openMarket("https://works.do/5zxMdw");
                return super.shouldOverrideUrlLoading(view, url);
            } else if ((!url.startsWith("http://") && !url.startsWith("https://")) || (!url.contains("market.android.com") && !url.contains("m.ahnlab.com/kr/site/download"))) {
                // Ordinary web links stay inside this WebView.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    return true;
                } else if (url != null && (url.contains("vguard") || url.contains("droidxantivirus") || url.contains("smhyundaiansimclick://") || url.contains("smshinhanansimclick://") || url.contains("smshinhancardusim://") || url.contains("smartwall://") || url.contains("appfree://") || url.contains("v3mobile") || url.endsWith(".apk") || url.contains("market://") || url.contains("ansimclick") || url.contains("market://details?id=com.shcard.smartpay") || url.contains("shinhan-sr-ansimclick://"))) {
                    return handleIntentUrl(url);
                } else {
                    // Each scheme branch below follows one pattern: if the target package is
                    // installed, the URL is started as a BROWSABLE VIEW intent; otherwise the user
                    // is sent toward the store or a download page.
                    if (url.startsWith("smartxpay-transfer://")) {
                        Intent eCredit;
                        if (TestActivity.isPackageInstalled(TestActivity.this, "kr.co.uplus.ecredit")) {
                            eCredit = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            eCredit.addCategory("android.intent.category.BROWSABLE");
                            // Tags the intent with this app's package name as the browser
                            // application id.
                            eCredit.putExtra("com.android.browser.application_id", TestActivity.this.getPackageName());
                            try {
                                TestActivity.this.startActivity(eCredit);
                                return true;
                            } catch (ActivityNotFoundException e) {
                                return false;
                            }
                        }
                        // Missing app: the user confirms before the store listing opens; Cancel
                        // only closes the dialog, and true is returned in both cases.
                        TestActivity.this.showDialog(TestActivity.this.getString(R.string.go_googleplay), TestActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent doCredit = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=kr.co.uplus.ecredit"));
                                doCredit.addCategory("android.intent.category.BROWSABLE");
                                doCredit.putExtra("com.android.browser.application_id", TestActivity.this.getPackageName());
                                TestActivity.this.startActivity(doCredit);
                                TestActivity.this.overridePendingTransition(0, 0);
                            }
                        }, TestActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        return true;
                    } else if (url.startsWith("ispmobile://")) {
                        if (TestActivity.isPackageInstalled(TestActivity.this, "kvp.jjy.MispAndroid320")) {
                            Intent isp = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            isp.addCategory("android.intent.category.BROWSABLE");
                            isp.putExtra("com.android.browser.application_id", TestActivity.this.getPackageName());
                            try {
                                TestActivity.this.startActivity(isp);
                                return true;
                            } catch (ActivityNotFoundException e2) {
                                return false;
                            }
                        }
                        TestActivity.this.showDialog(TestActivity.this.getString(R.string.go_googleplay), TestActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK loads the download page inside the same WebView rather than
                                // opening the store.
                                view.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
                            }
                        }, TestActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        return true;
                    } else if (url.startsWith("paypin://")) {
                        Intent paypin;
                        if (TestActivity.isPackageInstalled(TestActivity.this, "com.skp.android.paypin")) {
                            paypin = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            paypin.addCategory("android.intent.category.BROWSABLE");
                            paypin.putExtra("com.android.browser.application_id", TestActivity.this.getPackageName());
                            try {
                                TestActivity.this.startActivity(paypin);
                                return true;
                            } catch (ActivityNotFoundException e3) {
                                return false;
                            }
                        }
                        // Here the store listing opens immediately, with no dialog.
                        paypin = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.skp.android.paypin&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5za3AuYW5kcm9pZC5wYXlwaW4iXQ.."));
                        paypin.addCategory("android.intent.category.BROWSABLE");
                        paypin.putExtra("com.android.browser.application_id", TestActivity.this.getPackageName());
                        TestActivity.this.startActivity(paypin);
                        // Passing 0 for both animations makes the switch to the store appear
                        // without a transition.
                        TestActivity.this.overridePendingTransition(0, 0);
                        return true;
                    } else if (url.startsWith("lguthepay://")) {
                        Intent take;
                        if (TestActivity.isPackageInstalled(TestActivity.this, "com.lguplus.paynow")) {
                            take = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            take.addCategory("android.intent.category.BROWSABLE");
                            take.putExtra("com.android.browser.application_id", TestActivity.this.getPackageName());
                            try {
                                TestActivity.this.startActivity(take);
                                return true;
                            } catch (ActivityNotFoundException e4) {
                                return false;
                            }
                        }
                        take = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.lguplus.paynow"));
                        take.addCategory("android.intent.category.BROWSABLE");
                        take.putExtra("com.android.browser.application_id", TestActivity.this.getPackageName());
                        TestActivity.this.startActivity(take);
                        TestActivity.this.overridePendingTransition(0, 0);
                        return true;
                    } else {
                        // Any other non-web scheme is tried as an intent URL.
                        return handleIntentUrl(url);
                    }
                }
            } else {
                // http(s) URLs that contain either listed host are handed to another app as a VIEW
                // intent; false is returned if nothing can open them.
                Intent urlIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                try {
                    TestActivity.this.startActivity(urlIntent);
                    return true;
                } catch (ActivityNotFoundException e5) {
                    return false;
                }
            }
        }
    }

    /**
     * Drives the progress bar from the WebView's load progress, from 0 to 100.
     */
    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            TestActivity.this.progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Methods the page calls to report outcomes; each shows its message on the main thread and
     * then finishes or redirects this activity.
     */
    public class PaymentBridge {

        @JavascriptInterface
        public void showMessage(final String message, final String finishFlag) {
            // With no message there is no dialog, and the activity closes at once only when
            // finishFlag is "Y"; otherwise the OK button closes it under the same condition.
            if(TextUtils.isEmpty(message)) {
                if(finishFlag.equals("Y")) {
                    TestActivity.this.finish();
                }

            } else {
                showOkDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishFlag.equals("Y")) {
                            TestActivity.this.finish();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void success(String ord_no, String order_num, final String ord_type_cd, String msg) {
            LogUtil.verbose("TestActivity", "PAYMENT SUCCESS");
            if (msg == null || msg.equals("")) {
                msg = TestActivity.this.getString(R.string.complete_payment);
            }
            // When a result is requested, OK returns RESULT_OK to the caller and the method stops
            // before the usage branch below.
            if (resultRequested) {
                showOkDialog(msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                return;
            }
            showOkDialog(msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent usage = new Intent(TestActivity.this, UsageActivity.class);
                    // CLEAR_TOP with SINGLE_TOP brings back an existing UsageActivity on the
                    // stack, dropping the activities above it, instead of stacking a new copy.
                    usage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    usage.putExtra("ord_type_cd", ord_type_cd);
                    startActivity(usage);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void cpnSuccess(String ord_no, String ord_type_cd, String end_cpn_cnt, String msg) {
            LogUtil.verbose("TestActivity", "PAYMENT CPN SUCCESS");
            if (msg == null || msg.equals("")) {
                msg = TestActivity.this.getString(R.string.complete_payment);
            }
            TestActivity.this.showOkDialog(msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent rainbow = new Intent(TestActivity.this, MyPageRainbowActivity.class);
                    rainbow.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(rainbow);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void faild(String msg) {
            LogUtil.verbose("TestActivity", "PAYMENT FAILD | MSG: " + msg);
            if (TextUtils.isEmpty(msg)) {
                msg = TestActivity.this.getString(R.string.fail_payment);
            }
            showOkDialog(msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TestActivity.this.finish();
                }
            });
        }

        @JavascriptInterface
        public void failPointPayment(String msg){
            if(TextUtils.isEmpty(msg)){
                msg = getString(R.string.less_point);
            }

            final String text = msg;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.showToastShort(TestActivity.this, text);
                }
            });
            finish();
        }

        @JavascriptInterface
        public void paypalhold(String msg, final String ord_type_cd) {
            LogUtil.verbose("TestActivity", "PAYMENT PAYPAL SUCCESS");

            if (TextUtils.isEmpty(msg)){
                msg = getString(R.string.paypalhold_payment);
            }
            showOkDialog(msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent usage = new Intent(TestActivity.this, UsageActivity.class);
                    usage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    usage.putExtra("ord_type_cd", ord_type_cd);
                    startActivity(usage);
                    finish();
                }
            });
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException when no package has that name, so the catch
     * turns a missing app into false.
     */
    public static boolean isPackageInstalled(Context context, String str) {
        try {
            context.getPackageManager().getPackageInfo(str, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Downloads the file at the first URL to external storage in the background, then offers it
     * for install on the main thread.
     */
    private class DownloadFileTask extends AsyncTask<String, Void, String> {
        /**
         * Must be assigned before the task runs, because onPostExecute uses it as the context for
         * the toast, the FileProvider lookup and starting the installer.
         */
        TestActivity activity;

        @Override
        protected String doInBackground(String... urls) {
            URL url = null;
            try {
                url = new URL(urls[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            String filename = "v3mobile.apk";
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                LogUtil.info("NLC", "여기까지는왔는가?");
                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator	+ "Android/data/com.mibenia.ehanex/files/" + Environment.DIRECTORY_PICTURES);

                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File storage = null;
                String address = "";
                String tempNm = filename;

                // From Android 11 (API 30) the file goes into the app-specific Pictures folder
                // created above; on older versions it goes to the relative path "sdcard/".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    address = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator	+ "Android/data/com.mibenia.ehanex/files/" + Environment.DIRECTORY_PICTURES + "/"	+ tempNm;
                } else {
                    address = "sdcard/" + tempNm;
                }
                storage = new File(address);

                // Only write the download when the file did not exist yet
                boolean success = storage.createNewFile();
                if (success) {
                    FileOutputStream output = new FileOutputStream(address);
                    int read;

                    // Copies one byte per read call until read returns -1 at end of stream.
                    while ((read = input.read()) != -1) {
                        output.write(read);
                    }
                    output.close();
                }

                filename = "v3mobile.apk";

            } catch (IOException e) {
                LogUtil.info("NLC", "에러 e : " + e);
                e.printStackTrace();
                // The empty name tells onPostExecute to skip the toast and the install prompt.
                filename = "";
            }
            return filename;
        }

        @Override
        protected void onPostExecute(String filename) {

            if(!"".equals(filename)){
                Toast.makeText(activity, "download complete", Toast.LENGTH_SHORT).show();

                LogUtil.info("NLC", "filename : " + filename);

                // Points at the app-specific Pictures location used on Android 11 and later.
                File file = new File(Environment.getExternalStorageDirectory() + "/" + "Android/data/com.mibenia.ehanex/files/Pictures" +"/" + filename);
                Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                Uri fileUri = null;

                // From Android 7 (API 24) the file is shared through a content URI from the
                // FileProvider registered under the package name plus ".fileprovider"; older
                // versions use a file URI at the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                } else {
                    fileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()+ "/" + filename));
                }

                // On Android 11 and later the intent carries only the URI, with no MIME type, and
                // CLEAR_TOP; older versions set the package-archive type and NEW_TASK, since both
                // start from the application context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    promptInstall.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    promptInstall.setData(fileUri);
                    activity.getApplicationContext().startActivity(promptInstall);
                } else {
                    promptInstall.setDataAndType(fileUri, "application/vnd.android.package-archive");
                    promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.getApplicationContext().startActivity(promptInstall);
                }

            }
        }
    }

}
