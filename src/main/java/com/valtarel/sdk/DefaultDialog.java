/*
 * Shows one push payload as a dialog-styled activity. onCreate sets up a transparent, titleless
 * window, finds every view and builds NotificationExtras from the launch intent's extras for
 * bindPayload. bindPayload styles the text and buttons from PushSettings. It then uses messageType
 * to fill the media area with a Volley-loaded image or a WebView (remote URL or inline HTML), or
 * to hide that area. The WebView's timers and cookie sync follow onPause and onResume, and
 * onDestroy wipes and destroys the view. onNewIntent does not rebind in place: it closes this
 * instance and starts a new one.
 */
package com.valtarel.sdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.valtarel.sdk.api.VolleyQueue;
import com.valtarel.sdk.common.util.ApmsLogger;
import com.valtarel.sdk.common.util.PushSettings;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.model.NotificationExtras;
import com.valtarel.sdk.view.ImageCache;
import com.valtarel.sdk.view.RoundedImageView;
import com.valtarel.sdk.view.RoundedLinearLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DefaultDialog extends AppCompatActivity {

  private RelativeLayout viewContainer;
  private LinearLayout dialogContainer;
  private RoundedLinearLayout dialogSubContainer;
  private RelativeLayout mediaContainer;

  private TextView titleView;
  private TextView contentView;

  private Button leftButton;
  private Button rightButton;

  private WebView webView;
  private RoundedImageView imageView;
  private ProgressBar progressBar;

  /**
   * The exit animation is set right after super.finish() so it applies to this closing. When
   * transitions are enabled, it pairs with the fade-in in onCreate: the dialog is held, then faded
   * out.
   */
  @Override
  public void finish() {
    super.finish();

    if (PushSettings.hasTransition(getApplicationContext())) {
      // Show Clear Transition
      overridePendingTransition(AnimIds.defaultdialog_hold, AnimIds.defaultdialog_fadeout);
    }
  }

  /* (non-Javadoc)
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The window feature request below still comes before setContentView; Android rejects feature
    // requests made after content is set.
    super.onCreate(savedInstanceState);

    //Hide Title
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // A transparent window background lets the dialog layout sit over whatever screen was showing
    // before.
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    // When transitions are enabled, the dialog fades in while the previous screen holds.
    if (PushSettings.hasTransition(getApplicationContext())) {
      // Show Clear Transition
      overridePendingTransition(AnimIds.defaultdialog_fadein, AnimIds.defaultdialog_hold);
    }

    // Hide ActionBar
    if (getActionBar() != null) {
      // Both the framework and the support action bar are checked, because which one exists
      // depends on the activity theme.
      getActionBar().hide();
    }
    // Hide support ActionBar
    if (getSupportActionBar() != null) {
      getSupportActionBar().hide();
    }

    // Asks the window to blur the content behind the dialog.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    // When lock-screen display is enabled, the dialog shows over the keyguard, asks to dismiss it
    // and keeps the screen on.
    if (PushSettings.isShowOnLockScreen(getApplicationContext())) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    //Set Layout View XML
    setContentView(LayoutIds.defaultdialog_activity);

    // All view lookups come after setContentView; before it, findViewById returns null.
    viewContainer = findViewById(ViewIds.dialog_relativelayout_viewContainer);
    dialogContainer = findViewById(ViewIds.dialog_linearlayout_dialogContainer);
    dialogSubContainer = findViewById(ViewIds.dialog_linearlayout_dialogSubContainer);
    mediaContainer = findViewById(ViewIds.dialog_relativelayout_mediaContainer);

    titleView = findViewById(ViewIds.dialog_textview_title);
    contentView = findViewById(ViewIds.dialog_textview_content);

    leftButton = findViewById(ViewIds.dialog_button_left);
    rightButton = findViewById(ViewIds.dialog_button_right);

    webView = findViewById(ViewIds.dialog_webView);
    imageView = findViewById(ViewIds.dialog_imageView);
    progressBar = findViewById(ViewIds.dialog_progressBar);

    // The payload is read from the launch intent extras. bindPayload needs every view field above
    // to be assigned first.
    NotificationExtras payload = new NotificationExtras(getIntent().getExtras());
    ApmsLogger.debug("onCreate) DefaultDialog Payloads " + payload.toString());

    //Bind Payload Data
    bindPayload(payload);

    //CookieManager settings (Accept Cookie)
    CookieSyncManager.createInstance(this);

    //accept first party cookie
    CookieManager.getInstance().setAcceptCookie(true);

    //accept third party cookie
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // setAcceptThirdPartyCookies exists only from API 21, so the call is version-guarded and
      // made for this WebView.
      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cache, history and form data are wiped before the view is destroyed, so nothing from this
    // payload is left behind. The field is then released.
    webView.clearCache(true);
    webView.clearHistory();
    webView.clearFormData();
    webView.clearView();
    webView.destroy();
    webView = null;
  }

  /* (non-Javadoc)
   * @see android.app.Activity#onNewIntent(android.content.Intent)
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    ApmsLogger.debug("onNewIntent)");
    // Closes the current dialog and starts a fresh DefaultDialog, so the new payload is read again
    // in onCreate instead of being rebound here.
    finish();

    Intent newIntent = new Intent(getApplicationContext(), DefaultDialog.class);
    // putExtras(Intent) copies every extra of the incoming intent into the new one.
    newIntent.putExtras(intent);
    startActivity(newIntent);
  }

  /* (non-Javadoc)
   * @see android.app.Activity#onPause()
   */
  @Override
  protected void onPause() {
    super.onPause();
    // pauseTimers pauses WebView timers while the dialog is in the background; onResume restarts
    // them.
    webView.pauseTimers();
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      // CookieSyncManager syncing is driven by hand only below API 21; newer versions persist
      // cookies through CookieManager.flush in onPageFinished.
      CookieSyncManager.getInstance().stopSync();
    }
  }

  /* (non-Javadoc)
   * @see android.app.Activity#onResume()
   */
  @Override
  protected void onResume() {
    ApmsLogger.debug("onResume)");
    super.onResume();

    // WebView.onResume is called by reflection. Any reflective failure is only printed, and the
    // code still goes on to resumeTimers.
    try {
      final Class<?> webViewClass = WebView.class;
      final Method method = webViewClass.getMethod("onResume");
      method.invoke(webView);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
    webView.resumeTimers();
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      CookieSyncManager.getInstance().startSync();
    }
  }

  /**
   *  Set Dialog View Contents with Payload
   */
  private void bindPayload(final NotificationExtras payload) {
    // Set Title TextView Size & Color
    titleView.setTextSize(PushSettings.getTitleTextSize(getApplicationContext()));
    // The title's size and color come from PushSettings, not from the payload; the content view
    // below is styled the same way.
    titleView.setTextColor(PushSettings.getTitleTextColor(getApplicationContext()));

    // Set Content TextView Size & Color
    contentView.setTextSize(PushSettings.getContentTextSize(getApplicationContext()));
    contentView.setTextColor(PushSettings.getContentTextColor(getApplicationContext()));

    //Set Left Button if...
    if (TextUtils.isEmpty(PushSettings.getLeftButtonText(getApplicationContext()))) {
      // An empty left-button label hides the button, and no click listener is attached.
      leftButton.setVisibility(View.GONE);
    } else {
      leftButton.setVisibility(View.VISIBLE);
      leftButton.setText(PushSettings.getLeftButtonText(getApplicationContext()));
      leftButton.setTextColor(PushSettings.getLeftButtonTextColor(getApplicationContext()));
      // MULTIPLY tints the button's existing background drawable instead of replacing it, so its
      // shape is kept.
      leftButton.getBackground()
          .setColorFilter(PushSettings.getLeftButtonBackgroundColor(getApplicationContext()), PorterDuff.Mode.MULTIPLY);

      leftButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The action and receiver class name are read when the button is clicked, not when it is
          // bound. With an empty class name no broadcast is sent, but the dialog still closes.
          String action = PushSettings.getLeftButtonClickListenerAction(getApplicationContext());
          String packages = PushSettings.getLeftButtonClickListenerReceiver(getApplicationContext());
          if (!TextUtils.isEmpty(packages)) {
            try {
              // The receiver is resolved by its class name and sent an explicit broadcast with the
              // configured action and the dialog's original extras. An unknown class is only
              // logged.
              Class<?> cls = Class.forName(packages);
              Intent clickIntent = new Intent(getApplicationContext(), cls)
                  .putExtras(getIntent().getExtras());
              clickIntent.setAction(action);
              sendBroadcast(clickIntent);
            } catch (ClassNotFoundException e) {
              ApmsLogger.error(e.getMessage());
            }
          }

          finish();
        }
      });
    }

    if (TextUtils.isEmpty(PushSettings.getRightButtonText(getApplicationContext()))) {
      rightButton.setVisibility(View.GONE);
    } else {
      rightButton.setVisibility(View.VISIBLE);
      rightButton.setText(PushSettings.getRightButtonText(getApplicationContext()));
      rightButton.setTextColor(PushSettings.getRightButtonTextColor(getApplicationContext()));
      rightButton.getBackground()
          .setColorFilter(PushSettings.getRightButtonBackgroundColor(getApplicationContext()), PorterDuff.Mode.MULTIPLY);

      rightButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String action = PushSettings.getRightButtonClickListenerAction(getApplicationContext());
          // The right button reads its action and class name at click time in the same way as the
          // left one.
          String cls = PushSettings.getRightButtonClickListenerReceiver(getApplicationContext());

          // The broadcast names the resolved class explicitly and carries the original extras.
          // ClassNotFoundException is logged, and finish() runs either way.
          try {
            Class<?> clz = Class.forName(cls);
            Intent clickIntent = new Intent(getApplicationContext(), clz)
                .putExtras(getIntent().getExtras());
            clickIntent.setAction(action);
            sendBroadcast(clickIntent);
          } catch (ClassNotFoundException e) {
            ApmsLogger.error(e.getMessage());
          }

          finish();
        }
      });
    }

    //Set Dialog Attribute
    if (PushSettings.isCancellable(getApplicationContext())) {
      // A cancellable dialog closes when the user taps the outer container around it.
      viewContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });
      // The empty listener consumes taps inside the dialog itself, so they do not fall through to
      // the outer container and close it.
      dialogContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
      });
    } else {
      // A non-cancellable dialog has no listener on the outer container, so taps outside do
      // nothing.
      viewContainer.setOnClickListener(null);
    }

    //Check DIM Attribute.
    if (!PushSettings.isDimOnOutside(getApplicationContext())) {
      //Hide DIM
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    } else {
      //Show DIM
      viewContainer.setBackgroundColor(Color.parseColor("#20000000"));
    }

    //Check elevation
    if (PushSettings.hasShadow(getApplicationContext())) {
      //SDK COMPATIBLE: API 21
      //Check SDK VERSION CODE
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Elevation is applied only on API 21 and later, where setTranslationZ exists.
        dialogContainer.setTranslationZ(16);
      }
    }

    //Check TITLE has HTML Tag
    if (StringUtil.containsHtml(payload.title)) {
      // The two-argument Html.fromHtml is used only above API 24; API 24 itself and older versions
      // take the one-argument form.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
        titleView.setText(Html.fromHtml(payload.title, Html.FROM_HTML_MODE_LEGACY));
      } else {
        titleView.setText(Html.fromHtml(payload.title));
      }
    } else {
      // Titles with no HTML markup are shown exactly as received.
      titleView.setText(payload.title);
    }

    //Check CONTENT has HTML Tag
    if (StringUtil.containsHtml(payload.content)) {
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
        contentView.setText(Html.fromHtml(payload.content, Html.FROM_HTML_MODE_LEGACY));
      } else {
        contentView.setText(Html.fromHtml(payload.content));
      }
    } else {
      contentView.setText(payload.content);
    }

    // Set Dialog Background Color
    dialogSubContainer.setBackgroundColor(PushSettings.getBackgroundColor(getApplicationContext()));

    //Corner Style Setting.
    if (1 == PushSettings.getCornerStyle(getApplicationContext())) {
      // Corner style 1 gives square corners: rectangle background and zero radii on the container
      // and image.
      dialogContainer.setBackgroundResource(DrawableIds.defaultdialog_shape_rectangle);
      dialogSubContainer.setCornerRadius(getApplicationContext(), 0);
      imageView.setCornerRadius(0, 0, 0, 0);
    } else if (2 == PushSettings.getCornerStyle(getApplicationContext())) {
      // Corner style 2 gives rounded corners: radius 16 on the container, and 16 on the first two
      // of the image's four radii.
      dialogContainer.setBackgroundResource(DrawableIds.defaultdialog_shape_rounded);
      dialogSubContainer.setCornerRadius(getApplicationContext(), 16);
      imageView.setCornerRadius(16, 16, 0, 0);
    } else {
      // Any other corner style value stops binding here, so the media section below is never set
      // up.
      ApmsLogger.debug("unKnown CornerStyle..");
      return;
    }

    // H: HTML / L: URL / otherwise: IMAGE
    if (!"H".equals(payload.messageType) && !"L".equals(payload.messageType)) {
      // The media area and progress bar stay visible until the image arrives.
      mediaContainer.setVisibility(View.VISIBLE);
      webView.setVisibility(View.GONE);
      progressBar.setVisibility(View.VISIBLE);
      if (!TextUtils.isEmpty(payload.imageUrl)) {
        imageView.setVisibility(View.VISIBLE);

        RequestQueue queue = VolleyQueue.getInstance().getQueue();
        // The shared queue's cache is cleared and a new ImageCache is built for each load, so
        // earlier image responses are not reused.
        queue.getCache().clear();
        ImageLoader loader = new ImageLoader(queue, new ImageCache());
        // Volley can call onResponse once at once, with isImmediate true and no bitmap when the
        // image is not cached, and again when it loads. Each call sets the bitmap and hides the
        // progress bar.
        loader.get(payload.imageUrl, new ImageLoader.ImageListener() {
          @Override
          public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            if (response == null) {
              ApmsLogger.error("response is null");
            }

            if (response.getBitmap() == null) {
              ApmsLogger.error("bitmap is null");
            }

            imageView.setImageBitmap(response.getBitmap());
            imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

          }

          @Override
          public void onErrorResponse(VolleyError volleyError) {
            // Load errors are only logged; the views are left as they are.
            ApmsLogger.error("onErrorResponse:" + volleyError.getMessage());
          }
        });
      } else {
        // With no image URL the whole media container collapses, leaving only the text and
        // buttons.
        imageView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        mediaContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
      }
    } else if (!TextUtils.isEmpty(payload.richContent)) {
      // Show MediaContainer for WebView
      imageView.setVisibility(View.GONE);
      // The web branch needs non-empty richContent. The image view is hidden, and the WebView
      // shows with a spinner until loading completes.
      webView.setVisibility(View.VISIBLE);
      mediaContainer.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.VISIBLE);
      // Leftover state is cleared before loading, so content from an earlier payload cannot show.
      webView.clearCache(true);
      webView.clearHistory();
      webView.clearFormData();
      webView.clearView();
      webView.setBackgroundColor(Color.TRANSPARENT);
      webView.setHorizontalScrollBarEnabled(false);
      webView.setVerticalScrollBarEnabled(false);
      webView.getSettings().setSupportZoom(false);
      webView.getSettings().setBuiltInZoomControls(true);
      webView.getSettings().setDisplayZoomControls(false);
      webView.getSettings().setUseWideViewPort(true);
      // JavaScript stays off, and pages cannot open windows by themselves.
      webView.getSettings().setJavaScriptEnabled(false);
      webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
      // Pages are always fetched fresh, never from cache.
      webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
      webView.getSettings().setLoadWithOverviewMode(true);
      webView.getSettings().setSupportMultipleWindows(true);
      webView.getSettings().setLoadsImagesAutomatically(true);
      webView.getSettings().setAppCacheEnabled(false);
      webView.getSettings().setDomStorageEnabled(true);
      webView.getSettings().setGeolocationEnabled(true);
      webView.getSettings().setDefaultTextEncodingName("utf-8");
      webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Safe Browsing is available only from API 26.
        webView.getSettings().setSafeBrowsingEnabled(true);
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        // Hardware layering is used from API 19 on; older versions render the WebView in software.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      } else {
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      }

      webView.setWebViewClient(new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
          // Hides the spinner on the UI thread once the page has finished. Cookies are then
          // written to storage: sync() below API 21, flush() from API 21.
          super.onPageFinished(view, url);

          ApmsLogger.info("webview onPageFinished() ");
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              progressBar.setVisibility(View.GONE);
              webView.setVisibility(View.VISIBLE);
            }
          });
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
          } else {
            CookieManager.getInstance().flush();
          }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
          super.onReceivedError(view, request, error);

          ApmsLogger.info("webView onReceivedError()");
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
          super.onReceivedHttpError(view, request, errorResponse);

          ApmsLogger.info("webView onReceivedHttpError()");
        }

        // Links are never followed inside the dialog. Each URL is handed to the system as a
        // browsable ACTION_VIEW intent with no component or selector, and returning true stops the
        // WebView from loading it itself.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          ApmsLogger.info("webview shouldOverrideUrlLoading() url : " + url);
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(url));
          intent.addCategory(Intent.CATEGORY_BROWSABLE);
          intent.setComponent(null);
          intent.setSelector(null);
          intent.setFlags(2021720064);
          try {
            // If no app can open the URL, the error is only logged and the dialog stays open.
            startActivity(intent);
          } catch (ActivityNotFoundException e) {
            ApmsLogger.error(e.getMessage());
          }
          return true;
        }
      });

      webView.setWebChromeClient(new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, final int newProgress) {
          super.onProgressChanged(view, newProgress);

          // Progress reaching 100 reveals the page exactly as onPageFinished does; whichever
          // arrives first wins.
          if (newProgress >= 100) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
              }
            });
          }
        }
      });

      if ("L".equals(payload.messageType) && payload.richContent.startsWith("http")) {
        webView.loadUrl(payload.richContent);
      } else {
        // For inline HTML the page replaces the title and content text, so both are hidden.
        titleView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        String mHtmlBody = stripDensityTarget(payload.richContent);
        // The base URL sets the origin that relative links and resources in the inline HTML
        // resolve against.
        webView.loadDataWithBaseURL("tms://push.example/", mHtmlBody, "text/html", "utf-8", null);
      }
    } else {
      // An H or L payload with empty richContent hides all media; the title and content text still
      // show.
      imageView.setVisibility(View.GONE);
      webView.setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);
      mediaContainer.setVisibility(View.GONE);
    }
  }

  /**
   * Android API 16 초과에서 html에 지정 밀도(target-densitydpi)가 있으면
   * ", target-densitydpi=device-dpi" 를 삭제한다.
   */
  private String stripDensityTarget(String html) {
    // Above API 16, removes only the exact substring ", target-densitydpi=device-dpi". For
    // example, "width=device-width, target-densitydpi=device-dpi" becomes "width=device-width".
    // Other spellings, such as one without the leading comma or with another value, are returned
    // unchanged.
    String stripped = html;
    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
      if (html.indexOf("target-densitydpi") != -1) { // 밀도가 지정 값이 있는 경우
        stripped = html.replace(", target-densitydpi=device-dpi", "");
      }
    }
    return stripped;
  }
}
