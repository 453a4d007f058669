/*
 * Runs a payment inside a WebView. It encrypts the order data passed in the launching Intent,
 * posts it to the given server URL, then reacts to what the loaded pages do. PaymentWebViewClient
 * keeps ordinary web links in the WebView and sends app schemes, store links and .apk downloads to
 * handleUrl, which starts an external app or opens the store when a required package is absent.
 * Pages report outcomes through PaymentJsInterface, whose callbacks show a dialog and then finish,
 * return a result or open another screen. When the user comes back from another app, onRestart
 * reads query parameters from the Uri held in EhanexApplication.uri and clears that Uri
 * afterwards.
 */
package com.mibenia.ehanex.payment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mibenia.ehanex.EhanexApplication;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.BaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.AESKey;
import com.mibenia.ehanex.functional.AesUtil;
import com.mibenia.ehanex.functional.RSAEncrypt;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.mypage.MyPageRainbowActivity;
import com.mibenia.ehanex.usage.UsageActivity;

import java.net.URISyntaxException;
import java.net.URLEncoder;

public class KCPPaymentActivity extends BaseActivity {

    /**
     * Shown while a page loads and hidden when it finishes; the WebViewClient callbacks null-check
     * it before use.
     */
    private ProgressBar progressBar;

    public WebView webView;

    /**
     * Starts at 1 and processIspResult sets it to 3; onRestart calls processIspResult only while
     * the value is 2. It is public, so code outside this class can assign it.
     */
    public int paymentStatus;

    /**
     * Read from the "charge_point" extra inside initViews' encryption block and defaults to false;
     * success() uses it to choose between returning RESULT_OK to the caller and opening
     * UsageActivity.
     */
    private boolean chargePoint;

    public KCPPaymentActivity() {
        new Handler();
        paymentStatus = 1;
    }

    /**
     * Reads "approval_key" from the Uri stored on the application. That value carries a
     * four-character result code at its end. A success code makes the WebView load the approval
     * page with the code stripped off; any other code finishes with a message. Any exception
     * thrown while parsing is caught and ignored.
     */
    private void processIspResult() {
        try {
            EhanexApplication application = (EhanexApplication) this.getApplication();

            if (application.uri != null) {
                paymentStatus = 3;

                String result = application.uri.getQueryParameter("approval_key"); //결제요청 결과

                // A key of exactly four characters is rejected as well, because it would leave an
                // empty approval key once the code is cut off.
                if (result == null || result.length() <= 4) {
                    finishWithResult("ISP 결제 오류");
                }
                // Worked example: for "abc0000" the length is 7, so substring(3) gives res_cd
                // "0000" and the later substring(0, 3) leaves "abc" as the key.
                String res_cd = result.substring(result.length() - 4);
                Log.d("PaySample", "[PayDemoActivity] result=[" + result + "]+res_cd=[" + res_cd + "]");
                //0000:결제 성공   3001:사용자 취소

                if (res_cd.equals("0000")) {
                    //result 값은 맨 뒤에 res_cd가 붙어서 옴. substring을 사용하여 res_cd 없앤 approval_key를 구한다
                    result = result.substring(0, result.length() - 4);
                    Log.d("PaySample", "[PayDemoActivity] approval_key=[" + result + "]");
                    webView.loadUrl("https://smpay.kcp.co.kr/app.do?ActionResult=app&approval_key=" + result);

                } else if (res_cd.equals("3001")) {
                    finishWithResult("ISP 결제 사용자 취소");
                } else {
                    finishWithResult("ISP 결제 기타 오류");
                }
            }
        } catch (Exception e) {
            // 결과 처리 중 오류는 무시
        }

    }

    /**
     * Reads the "url" and "postData" extras, configures the WebView and its two clients, and then
     * posts the encrypted order. If either extra is empty, or if encryption or encoding throws, it
     * shows a toast and finishes without loading anything.
     */
    @Override
    protected void initViews() {
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar1);

        String SERVER_URL = getIntent().getStringExtra("url");
        String postData = getIntent().getStringExtra("postData");
        LogUtil.info("NLC", "KCPPaymentActivity.SERVER_URL: " + SERVER_URL);
        LogUtil.info("NLC", "KCPPaymentActivity postData: " + postData);
        webView = (WebView) this.findViewById(R.id.webview);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAppCacheEnabled(true);

        // The pages rely on JavaScript, and the "android" bridge registered next works only when
        // JavaScript is enabled.
        webView.getSettings().setJavaScriptEnabled(true);
        //javascript 에서 android interface 공유
        webView.addJavascriptInterface(new PaymentJsInterface(), "android");

        // setMixedContentMode and setAcceptThirdPartyCookies were added in API 21, so older
        // devices only enable ordinary cookies.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new PaymentWebViewClient());

        if (!TextUtils.isEmpty(postData) && !TextUtils.isEmpty(SERVER_URL)) {
            try {
                // The random index selects which AES key encrypts postData. The same index is sent
                // along, RSA-encrypted, so the receiver can pick the matching key without the key
                // itself being transmitted.
                int randomIndex = Utils.randomInt(9);

                RSAEncrypt rsaEncrypt = new RSAEncrypt(this);
                String encryptIndex = rsaEncrypt.encrypt(randomIndex + "");

                AESKey aesKey = new AESKey();

                String encData = AesUtil.encrypt(postData, aesKey.getAESKeyByIndex(randomIndex));
                chargePoint = getIntent().getBooleanExtra("charge_point", false);
                // The body has the form "data=<url-encoded AES text>|||<url-encoded RSA text>".
                // Both parts are URL-encoded so that characters such as '+' or '=' in the
                // ciphertexts survive form decoding.
                String postURL = "data=" + URLEncoder.encode(encData, "UTF-8") + "|||" + URLEncoder.encode(encryptIndex, "UTF-8");
                webView.postUrl(SERVER_URL, postURL.getBytes("UTF-8"));
                LogUtil.info("NLC", "posturl : " + postURL);
            } catch (Exception e) {
                LogUtil.error("KCPPaymentActivity", "#kcp pay# encoding error occurs...");
                Utils.showToastShort(this, getString(R.string.cannot_pay));
                this.finish();
            }
        } else {
            Utils.showToastShort(this, getString(R.string.cannot_pay));
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("PaySample", "[PayDemoActivity] called__onCreate");

        // register is called before super.onCreate, so it runs ahead of anything BaseActivity does
        // during creation.
        register(this, false);

        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the same cancel-confirmation dialog whatever id is requested. Choosing yes finishes
     * through finishWithResult with a non-null message, so the caller receives RESULT_OK rather
     * than RESULT_CANCELED.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Log.d("PaySample", "[PayDemoActivity] called__onCreateDialog - id=[" + id + "]");

        super.onCreateDialog(id);

        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
        alert_confirm.setTitle("취소");
        alert_confirm.setMessage("결제가 진행중입니다.\n취소하시겠습니까?");
        // Not cancelable, so the back key or a touch outside cannot dismiss it; the user has to
        // pick one of the two buttons.
        alert_confirm.setCancelable(false);
        alert_confirm.setPositiveButton("예",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                        finishWithResult("사용자 취소");
                    }
                });
        alert_confirm.setNegativeButton("아니오",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();

                    }
                });
        return alert_confirm.create();
    }

    /**
     * Runs when the activity comes back to the foreground, for example after an external payment
     * app has been used. It inspects the application's Uri, optionally calls processIspResult, and
     * always clears the Uri at the end.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        Log.d("PaySample", "[PayDemoActivity] called__onResume + INPROGRESS=[" + this.paymentStatus + "]");
        EhanexApplication application = (EhanexApplication) this.getApplication();
        if (application.uri != null) {
            String ISP = application.uri.getQueryParameter("isp_res_cd");

            // A missing parameter is replaced with "" so that the equals check below cannot throw.
            if (ISP == null) {
                ISP = "";
            } else {
                ISP = application.uri.getQueryParameter("isp_res_cd");
            }

            if (ISP.equals("0000")) {
                Log.d("PaySample", "[PayDemoActivity] ISP Result = 0000");
                webView.loadUrl("http://testpay.kcp.co.kr/lds/smart_phone_linux_jsp/sample/card/samrt_res.jsp?result=OK&a=" + application.uri.getQueryParameter("a"));
            } else {
                Log.d("PaySample", "[PayDemoActivity] ISP Result = cancel");
            }
        }

        // The ready flag is reset only on this path; the Uri itself is cleared on every restart.
        if (this.paymentStatus == 2) {
            processIspResult();
            application.ready = false; //설정한 Data 초기화
        }

        // Clearing the Uri stops a later restart from handling the same parameters a second time.
        application.uri = null;
    }

    /**
     * ISP나 특수 프로토콜등의 url을 핸들링 한다.
     *
     * @param view : WebView
     * @param url  : 처리하고자 하는 URL
     * @return 어플리케이션으로 처리하려는 scheme를 가지고 있으면 TRUE 그렇지 않으면 FALSE
     */
    private boolean handleUrl(WebView view, String url) {
        Log.d("PaySample", "[PayDemoActivity] called__test - url=[" + url + "]");

        if (url.startsWith("intent")) {
            Intent intent = null;
            try {
                // Clearing the component and selector leaves resolution to intent filters, and
                // BROWSABLE restricts it to activities that accept links from a browser.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } catch (URISyntaxException e) {
                Log.d("PaySample", "[PayDemoActivity] URISyntaxException=[" + e.getMessage() + "]");
                return false;
            }
            // If nothing resolves and the intent names a package, the store search for that
            // package opens instead. If no package is named, execution falls through to
            // startActivity, which throws, and the method returns false.
            if (getPackageManager().resolveActivity(intent, 0) == null) {
                String pName = intent.getPackage();
                if (pName != null) {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + pName));
                    startActivity(marketIntent);
                    return true;
                }
            }
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.d("PaySample", "[PayDemoActivity] ActivityNotFoundException=[" + e.getMessage() + "]");
                return false;
            }
        } else {
            if (url.startsWith("ispmobile")) {
                // When util.a returns true, this branch does nothing and the URL is started by the
                // generic ACTION_VIEW block below.
                kr.co.kcp.util.a_2 util = new kr.co.kcp.util.a_2(this);
                boolean isInstalled = util.a("kvp.jjy.MispAndroid");

                if (!isInstalled) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvp.jjy.MispAndroid320"));
                    startActivity(intent);
                    return true;
                }

            } else if (url.startsWith("paypin")) {
                kr.co.kcp.util.a_2 util = new kr.co.kcp.util.a_2(this);
                boolean isInstalled = util.a("com.skp.android.paypin");

                if (!isInstalled) {

                    if (!handleUrl(view, "tstore://PRODUCT_VIEW/0000284061/0")) {
                        handleUrl(view, "market://details?id=com.skp.android.paypin&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5za3AuYW5kcm9pZC5wYXlwaW4iXQ.k");
                    }

                    return true;

                }

            }

            if (url.startsWith("mpocket.online.ansimclick")) {

                kr.co.kcp.util.a_2 util = new kr.co.kcp.util.a_2(this);
                boolean isInstalled = util.a("kr.co.samsungcard.mpocket");

                if (!isInstalled) {

                    Toast.makeText(this, "어플을 설치 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.samsungcard.mpocket"));
                    startActivity(intent);
                    return true;
                }

            }

            // If no activity handles the URL, a toast is shown. Only store URLs of the kind above
            // report false; every other failure still returns true.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }//url 오류로 인한 activty 못찾을 경우
            catch (Exception ex) {
                Toast.makeText(this, "해당 어플을 설치해 주세요.", Toast.LENGTH_LONG).show();

                if (url.contains("tstore://")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A non-null message is returned as the "ActivityResult" extra with RESULT_OK, even for error
     * and cancel messages. Only null yields RESULT_CANCELED.
     */
    public void finishWithResult(String result) {
        Intent i = new Intent();
        if (result != null) {
            i.putExtra("ActivityResult", result);
            setResult(android.app.Activity.RESULT_OK, i);
        } else {
            setResult(android.app.Activity.RESULT_CANCELED);
        }

        finish();
    }


    /** The page's bridge calls this on the WebView's thread, so the dialog is built on the main thread. */
    private void showAlert(final String message, final DialogInterface.OnClickListener onClickListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The negative text and listener are null, so the dialog shows a single OK button.
                showConfirmDialog(message, getString(R.string.ok), onClickListener, null, null);
            }
        });
    }

    /**
     * The dialog is not cancelable, so back or an outside touch cannot close it; the user must
     * press a button, which runs that button's listener if one is set.
     */
    public void showConfirmDialog(String message, String positiveButtonText, DialogInterface.OnClickListener positiveClickListener,
                                  String negativeButtonText, DialogInterface.OnClickListener negativeClickListener) {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setCancelable(false);
        alt_bld.setMessage(message);
        alt_bld.setPositiveButton(positiveButtonText, positiveClickListener);
        alt_bld.setNegativeButton(negativeButtonText, negativeClickListener);
        alt_bld.show();
    }

    /**
     * Forwards the page's load progress, a value from 0 to 100, to the progress bar.
     */
    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            progressBar.setProgress(newProgress);

            super.onProgressChanged(view, newProgress);
        }
    }

    private class PaymentWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil.info("NLC", "url : " + url);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            super.onPageStarted(view, url, favicon);
        }

        /**
         * Whatever the primary error is, the same message is built. handler.cancel() stops the
         * page from loading, and the OK button only closes the dialog, leaving the activity open.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            StringBuilder sb = new StringBuilder();
            if (error != null) {
                String desc = getString(R.string.cert_err_site_2);
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        sb.append(desc);
                        break;
                    case SslError.SSL_EXPIRED:
                        sb.append(desc);
                        break;
                    case SslError.SSL_IDMISMATCH:
                        sb.append(desc);
                        break;
                    case SslError.SSL_NOTYETVALID:
                        sb.append(desc);
                        break;
                    default:
                        sb.append(desc);
                        break;
                }
            }
            handler.cancel();
            AlertDialog.Builder builder = new AlertDialog.Builder(KCPPaymentActivity.this);
            builder.setMessage(sb.toString());
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        /**
         * A return of true means this client has taken the URL and the WebView should not load it.
         * A return of false lets the WebView continue loading.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("PaySample", "[PayDemoActivity] called__shouldOverrideUrlLoading - url=[" + url + "]");
            LogUtil.info("NLC", "url : " + url);

            // Null or blank URLs are swallowed so that nothing loads.
            if (url == null || url.equals("about:blank")) {
                return true;
            }

            // 웹뷰가 로딩 하는게 안전한 URL 값 분리
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // Store links, the listed download site and .apk files are passed to handleUrl so
                // they open outside the WebView; other http(s) links are loaded here.
                if (url.contains("http://market.android.com") ||
                        url.contains("http://m.ahnlab.com/kr/site/download") ||
                        url.endsWith(".apk")) {
                    return handleUrl(view, url);
                } else {
                    view.loadUrl(url);
                    return false;
                }
            } else {
                // mailto: and tel: are returned as not handled, so they never reach handleUrl's
                // ACTION_VIEW fallback.
                if (url.startsWith("mailto:")) {
                    return false;
                }
                if (url.startsWith("tel:")) {
                    return false;
                }
                return handleUrl(view, url);
            }
        }
    }

    /**
     * Registered as "android" for page scripts. Its methods are called on a WebView background
     * thread, which is why UI work goes through showAlert or runOnUiThread.
     */
    public class PaymentJsInterface {
        /**
         * Shows msg, or a default string when msg is empty. Pressing OK opens UsageActivity with
         * ordType. With CLEAR_TOP and SINGLE_TOP, an existing UsageActivity in the task is reused
         * and the activities above it are closed.
         */
        @JavascriptInterface
        public void paypalhold(String msg, String ordType) {
            LogUtil.verbose("KCPPaymentActivity", "PAYMENT PAYPAL SUCCESS");
            final String msgText = TextUtils.isEmpty(msg) ? getString(R.string.paypalhold_payment) : msg;
            showAlert(msgText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(KCPPaymentActivity.this, UsageActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.putExtra("ord_type_cd", ordType);
                    startActivity(i);
                    finish();

                }
            });
        }

        /**
         * When chargePoint is true, OK returns RESULT_OK to the activity that started this one;
         * otherwise OK opens UsageActivity the same way paypalhold does. Both paths then finish.
         */
        @JavascriptInterface
        public void success(String orderNo, String ordDate , String ordType, String msg) {
            LogUtil.verbose("KCPPaymentActivity", "PAYMENT SUCCESS");

            final String msgText = msg == null || msg.equals("") ? getString(R.string.complete_payment) : msg;

            if (chargePoint) {
                showAlert(msgText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            } else {

                showAlert(msgText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(KCPPaymentActivity.this, UsageActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.putExtra("ord_type_cd", ordType);

                        startActivity(i);
                        finish();

                    }
                });
            }

        }

        /**
         * OK finishes without calling setResult, so the caller receives the activity's default
         * result, RESULT_CANCELED.
         */
        @JavascriptInterface
        public void faild(String msg) {
            LogUtil.verbose("KCPPaymentActivity", "PAYMENT FAILD | MSG: " + msg);


            final String msgText = TextUtils.isEmpty(msg) ? getString(R.string.fail_payment) : msg;

            showAlert(msgText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }

        /**
         * Finishes immediately without showing any dialog.
         */
        @JavascriptInterface
        public void stop() {
            finish();
        }

        /**
         * The page is closed only when ordType is "Y": at once if the message is empty, or after
         * OK otherwise. Any other ordType leaves the page open.
         */
        @JavascriptInterface
        public void showMessage(final String message, final String ordType) {

            if (TextUtils.isEmpty(message)) {
                if (ordType.equals("Y")) finish();
            } else {
                showAlert(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (ordType.equals("Y")) finish();
                    }
                });
            }

        }

        /**
         * The toast is posted to the main thread and finish() is called straight away, so the page
         * closes without waiting for the toast.
         */
        @JavascriptInterface
        public void failPointPayment(String msg) {
            final String msgText = TextUtils.isEmpty(msg) ? getString(R.string.less_point) : msg;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.showToastShort(KCPPaymentActivity.this, msgText);
                }
            });
            finish();
        }

        /**
         * Shows the message, or a default when it is empty. OK then opens MyPageRainbowActivity,
         * reusing an existing instance and clearing the activities above it, and finishes.
         */
        @JavascriptInterface
        /** Javascript CPN Success message **/
        public void cpnSuccess(String id, String orderNo, String ordDate, String message) {
            LogUtil.verbose("KCPPaymentActivity", "PAYMENT CPN SUCCESS");

            final String messageTxt = message == null || message.equals("") ? getString(R.string.complete_payment) : message;
            showAlert(messageTxt, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent i = new Intent(KCPPaymentActivity.this, MyPageRainbowActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                    finish();
                }
            });
        }
    }

    /**
     * The layout returned here must contain the progressBar1 and webview ids that initViews looks
     * up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.paydemo;
    }
}
