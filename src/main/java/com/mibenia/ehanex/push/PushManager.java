/*
 * Wraps push SDK setup and server requests behind a lazily created singleton that keeps the
 * Context passed to the first getInstance call. init sets the SDK flags and sending limits, builds
 * and shows the popup through configurePopup, then sends the notification config through
 * setConfig. The three listener fields all read the shared popupBuilder field, so they can run
 * only after configurePopup has assigned it. markMessageRead, login, logout and setDeviceCert each
 * send one request and do nothing in their callbacks beyond logging.
 */
package com.mibenia.ehanex.push;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valtarel.sdk.ApmsSdk;
import com.valtarel.sdk.ApmsSdk2;
import com.valtarel.sdk.api.ApiClient;
import com.valtarel.sdk.api.request.DeviceCertRequest;
import com.valtarel.sdk.api.request.LoginPmsRequest;
import com.valtarel.sdk.api.request.LogoutPmsRequest;
import com.valtarel.sdk.api.request.ReadMsgRequest;
import com.valtarel.sdk.api.request.SetConfigRequest;
import com.valtarel.sdk.common.util.PopupConfig;
import com.valtarel.sdk.common.util.PrefsStore;
import com.valtarel.sdk.common.util.PushSettings;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.LogUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushManager implements Serializable {

    private static PushManager instance;
    private static Context context;

    /**
     * The context is stored only when the instance is first created; later calls ignore c, so
     * every request uses the first caller's Context.
     */
    public static PushManager getInstance(Context c) {
        if (instance == null) {
            instance = new PushManager();
            context = c;
        }
        return instance;
    }

    // Popup
    private ApmsSdk2 popupBuilder = null;

    private void configurePopup() {

        // Assigned before any listener is registered, because each listener dereferences
        // popupBuilder when it fires.
        popupBuilder = ApmsSdk.getConfig();

        popupBuilder.setShowTitle(true);
        popupBuilder.setSubtitle("apms_text_popup");
        popupBuilder.setTags("LinearLayout", "LinearLayout");
        popupBuilder.setHints("button1", "button2");
        popupBuilder.setButtonLabel("apms_rich_popup");
        popupBuilder.setButtons(new String[]{"ImageView"});
        popupBuilder.setLabels(new String[]{"button1"});

        // The text popup gets closeListener and updateListener, while the rich popup reuses only
        // closeListener.
        popupBuilder.setTextClickListeners(this.closeListener, this.updateListener);
        popupBuilder.setRichClickListeners(new PopupConfig.ClickListener[]{this.closeListener});
        popupBuilder.setWebLinkTouchListener(this.linkListener);

        popupBuilder.show();
    }

    private final PopupConfig.ClickListener closeListener = new PopupConfig.ClickListener() {
        @Override
        public void onClick() {
            // Closes the popup by finishing the activity that popupBuilder reports as hosting it.
            popupBuilder.getActivity().finish();
        }
    };

    private final PopupConfig.ClickListener updateListener = new PopupConfig.ClickListener() {
        @Override
        public void onClick() {
            // Delegates the read report and broadcast to the SDK config object rather than to
            // markMessageRead.
            popupBuilder.notifyReadAndBroadcast();
        }
    };

    private final PopupConfig.TouchListener linkListener = new PopupConfig.TouchListener() {
        @Override
        public void onWebLinkTouch() {

            Intent browser = new Intent(Intent.ACTION_VIEW);
            // The link comes from popupBuilder at touch time, so it reflects the message currently
            // shown.
            browser.setData(Uri.parse(popupBuilder.getUrl()));

            try {
                // Started from the popup's own activity, so no new-task flag is set on the intent.
                popupBuilder.getActivity().startActivity(browser);
            } catch (ActivityNotFoundException e) {
                // No installed app handles this link.
            }

        }
    };

    public void markMessageRead(String msgId) {

        // sendReadMessages takes an array, so the single message is wrapped as a one-element
        // array.
        JSONArray readArray = new JSONArray();
        readArray.put(PushSettings.buildMessageJson(msgId));

        ReadMsgRequest readMsgRequest = new ReadMsgRequest(context);
        readMsgRequest.sendReadMessages(readArray, new ApiClient.ApiCallback() {
            @Override
            public void onResult(String action, JSONObject details) {
                // The callback logs a fixed tag and ignores action and details, so failures are
                // not reported here.
                LogUtil.verbose("PushManager", "readMsg");
            }
        });
    }

    public void init() {
        new PrefsStore(context);
        // initConfig runs before any flag setter so the later settings apply to an initialised SDK
        // instance.
        ApmsSdk apmsSdk = ApmsSdk.getInstance(context);
        apmsSdk.initConfig(false, context.getString(R.string.app_name));

        apmsSdk.setAlertFlag(true);
        apmsSdk.setRingFlag(true);
        apmsSdk.setVibeFlag(true);

        apmsSdk.setAlertSetting(false);

        apmsSdk.setSoundSetting(false);

        // Immediate sending is switched off before the count and time values are set.
        apmsSdk.setImmediateSender(false);

        apmsSdk.setSenderCount(50);

        apmsSdk.setSenderTime(60);

        // Popup setup comes before setConfig, so popupBuilder is already assigned by the time the
        // config request is sent.
        configurePopup();

        setConfig();
    }

    public void setConfig() {
        SetConfigRequest request = new SetConfigRequest(context);
        // The five string values are passed through as given; the callback logs the response only
        // when details is non-null.
        request.sendConfig("Y", "Y", "Y", "2359", "0000", new ApiClient.ApiCallback() {
            @Override
            public void onResult(String action, JSONObject details) {
                if (details != null) {
                    LogUtil.verbose("PushManager", "setConfig : response : " + details.toString());
                }
            }
        });
    }

    public void login(String mbrId) {
        LoginPmsRequest loginPmsRequest = new LoginPmsRequest(context);
        // The second argument is always passed as null here.
        loginPmsRequest.loginPms(mbrId, null, new ApiClient.ApiCallback() {
            @Override
            public void onResult(String action, JSONObject details) {
                if (details != null) {
                    LogUtil.verbose("PushManager", "loginPms : response : " + details.toString());
                }
            }
        });
    }

    public void logout() {
        LogoutPmsRequest logoutPmsRequest = new LogoutPmsRequest(context);
        logoutPmsRequest.logoutPms(new ApiClient.ApiCallback() {
            @Override
            public void onResult(String action, JSONObject details) {
                if (details != null) {
                    LogUtil.verbose("PushManager", "logoutPms : response : " + details.toString());
                }
            }
        });
    }

    public void setDeviceCert(String mbrId) {

        // The customer id is saved first so it is already stored when the certificate request is
        // built from the same context.
        PushSettings.setCustId(context, mbrId);

        DeviceCertRequest certRequest = new DeviceCertRequest(context);
        certRequest.requestCert(null, new ApiClient.ApiCallback() {
            @Override
            public void onResult(String action, JSONObject details) {
                if (details != null) {
                    LogUtil.verbose("PushManager", "setDeviceCert : response : " + details.toString());
                }
            }
        });
    }
}
