/*
 * Receives calls from JavaScript running in a WebView. addRichClick records a click with msgId,
 * linkSeq, push type and the current time in the stored click_list, reports that one message as
 * read, and then sends the whole stored list, which is emptied only when the reply code is "000".
 * isReplaceLink answers true on every call.
 */
package com.valtarel.sdk.push;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.valtarel.sdk.api.ApiClient;
import com.valtarel.sdk.api.request.ClickRequest;
import com.valtarel.sdk.api.request.ReadMsgRequest;
import com.valtarel.sdk.common.util.ApmsLogger;
import com.valtarel.sdk.common.util.DateUtils;
import com.valtarel.sdk.common.util.PrefsStore;
import com.valtarel.sdk.common.util.PushSettings;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTML 내부의 자바스크립트에서 네이티브 메소드를 외부적으로 바로 사용할 수 있도록 한다. addRichClick 메소드를 통해
 * 콜백정보를 전달한다.
 */
public class PushJsBridge {
    private final Context context;

    public PushJsBridge(final Context context) {
        this.context = context;
    }

    @SuppressWarnings({"UnusedDeclaration", "EmptyMethod"})
    @JavascriptInterface
    public void addRichClick(String msgId, String linkSeq, String msgPushType) {
        ApmsLogger.info("call onRichClick");

        // If a put fails, the error is only logged and the partly filled object is still appended
        // to the list.
        JSONObject messageObj = new JSONObject();

        try {
            messageObj.put("msgId", msgId);
            messageObj.put("linkSeq", linkSeq);
            messageObj.put("msgPushType", msgPushType);
            messageObj.put("workday", DateUtils.getCurrentDateTime());
        } catch (Exception e) {
            ApmsLogger.error(e.getMessage());
        }

        ApmsLogger.debug(String.format("msgId:%s,linkSeq:%s,pushMsgId:%s", msgId, linkSeq, msgPushType));
        // Appending before sending means clicks whose earlier send did not succeed stay stored and
        // are resent together with this one.
        PushSettings.appendToJsonArray(context, "click_list", messageObj);
        ApmsLogger.debug("clickList:" + PushSettings.getJsonArray(context, "click_list"));

        final JSONArray messageIds = new JSONArray();
        messageIds.put(PushSettings.buildMessageJson(msgId));

        // 읽음 처리
        new ReadMsgRequest(context).sendReadMessages(messageIds, null);

        new ClickRequest(context).sendClicks(PushSettings.getJsonArray(context, "click_list"),
                new ApiClient.ApiCallback() {
                    @Override
                    public void onResult(String resultCd, JSONObject resultData) {
                        if ("000".equals(resultCd)) {
                            // The stored list is overwritten only on "000"; any other code keeps
                            // it for the next click to resend.
                            new PrefsStore(context).putString("click_list", "");
                        }
                    }
                });
    }

    @SuppressWarnings({"UnusedDeclaration", "EmptyMethod"})
    @JavascriptInterface
    public boolean isReplaceLink() {
        ApmsLogger.info("call isReplaceLink");

        return true;
    }
}
