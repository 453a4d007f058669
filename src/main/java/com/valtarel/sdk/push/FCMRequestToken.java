/*
 * Fetches an FCM registration token off the main thread and reports it back on the main thread.
 * doInBackground picks the sender id, asks FirebaseInstanceId for a token with the FCM scope,
 * stores a non-empty token under registration_id, and packs either the token or an error text into
 * a TokenResult. onPostExecute then hands that result to the optional TokenCallback.
 */
package com.valtarel.sdk.push;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.valtarel.sdk.common.util.DataKeyUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

/**
 *  FCM Token 요청 오브젝트
 */
public class FCMRequestToken extends AsyncTask<String, FCMRequestToken.TokenResult, FCMRequestToken.TokenResult> {

    private Context context;
    private TokenCallback callback;

    private String senderId;
    private List<String> senderIds;

    /**
     * This constructor leaves senderIds null, so senderId alone selects the sender unless it is
     * null.
     */
    public FCMRequestToken(Context context, String senderId, TokenCallback callback) {
        this.context = context;
        this.senderId = senderId;
        this.callback = callback;
    }

    @Override
    protected TokenResult doInBackground(String... params) {

        TokenResult resultObj = new TokenResult();

        String send = senderId;

        // A null senderId falls back to senderIds joined by commas, so ["111","222"] becomes
        // "111,222"; with neither one set, the empty string is used.
        if (send == null) {
            if (senderIds != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < senderIds.size(); i++) {
                    sb.append(senderIds.get(i));
                    if (i != senderIds.size() - 1) {
                        sb.append(",");
                    }
                }
                send = sb.toString();
            } else {
                send = "";
            }
        }

        String token = null;
        String errorMessage = null;
        try {
            // A failure of this blocking token call is caught and turned into error text instead
            // of ending the task.
            token = FirebaseInstanceId.getInstance().getToken(send, "FCM");
        } catch (Exception e) {
            String error = e.toString();
            if (!TextUtils.isEmpty(error)) {
                errorMessage = error;
            } else {
                errorMessage = "FirebaseInstanceId getToken error";
            }
        }

        // Success needs a non-empty token; if getToken returned null without throwing,
        // errorMessage is still null and the callback receives a null message.
        if (!TextUtils.isEmpty(token)) {

            resultObj.setSuccess(true);
            resultObj.setMessage(token);
            // Saved under the same registration_id key that FCMPushService.onNewToken writes.
            DataKeyUtil.setValue(context, "registration_id", token);
        } else {
            resultObj.setSuccess(false);
            resultObj.setMessage(errorMessage);
        }

        return resultObj;
    }

    @Override
    protected void onPostExecute(TokenResult resultObj) {
        // Runs on the main thread after doInBackground finishes; a null callback simply skips
        // reporting.
        super.onPostExecute(resultObj);

        if (callback != null) {
            callback.onResult(resultObj.isSuccess(), resultObj.getMessage());
        }
    }

    /**
     * FCM 토큰 요청 결과
     */
    public static class TokenResult {

        /**
         * Stays false until setSuccess is called.
         */
        private boolean success;
        /**
         * Holds the token on success and the error text on failure.
         */
        private String message;

        public void setSuccess(boolean isSuccess) {
            this.success = isSuccess;
        }

        public boolean isSuccess() {
            return this.success;
        }

        public String getMessage() {
            return this.message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Token 요청 콜백
     */
    public interface TokenCallback {
        void onResult(boolean isSuccess, String msg);
    }
}
