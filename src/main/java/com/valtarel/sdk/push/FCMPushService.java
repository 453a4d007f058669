/*
 * Receives Firebase Cloud Messaging callbacks for the SDK. onMessageReceived copies a fixed set of
 * payload keys into Intent extras and wraps them in NotificationExtras. When an SDK push filter is
 * configured, that filter decides whether the message is passed on; without a filter every message
 * passes. Passing on means forwardToReceiver checks the sender against the configured project id
 * and re-broadcasts the whole data map as JSON to PushReceiver. onNewToken stores each non-empty
 * refreshed token under the registration_id key.
 */
package com.valtarel.sdk.push;

import android.content.Intent;
import android.text.TextUtils;

import com.valtarel.sdk.ApmsSdk;
import com.valtarel.sdk.common.util.ApmsLogger;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.PushSettings;
import com.valtarel.sdk.model.NotificationExtras;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

/**
 * FCM Firebase
 */
public class FCMPushService extends FirebaseMessagingService {

    /**
     * 발신자 ID가 일치하면 메시지를 PushReceiver로 전달한다.
     */
    private void forwardToReceiver(RemoteMessage msg){

        String validSenderId = PushSettings.getGcmProjectId(this);
        
        // Messages from any other sender are logged and dropped, never broadcast.
        if (validSenderId.equals(msg.getFrom())) {
            // The intent names PushReceiver by class and carries the app package as a category and
            // the FCM receive action.
            final Intent intent = new Intent(getApplicationContext(), PushReceiver.class);
            intent.setAction("com.google.android.fcm.intent.RECEIVE");
            intent.addCategory(getApplication().getPackageName());

            // The full data map is serialized, not only the keys copied in onMessageReceived; for
            // example, data with t=Hi and x=1 travels as a JSON object holding both keys.
            JSONObject json = new JSONObject(msg.getData());

            intent.putExtra("org.mosquitto.android.mqtt.MSG", json.toString());
            intent.putExtra("message_id", msg.getMessageId());

            sendBroadcast(intent);
        } else {
            ApmsLogger.error("No Match SenderID");
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            ApmsLogger.info("FCM OnMessageReceived From : " + message.getFrom()
                    + "\npayload : " + message.getData());
            PushMessageFilter pushConfig = ApmsSdk.getInstance(getApplicationContext()).getPushConfig();
            if (pushConfig != null) {
                // Only these nine payload keys are copied into the extras the filter sees; absent
                // keys are simply not set.
                JSONObject json = new JSONObject(message.getData());
                Intent i = new Intent();
                if (json.has("i"))  i.putExtra("i", json.getString("i"));
                if (json.has("notiTitle")) i.putExtra("notiTitle", json.getString("notiTitle"));
                if (json.has("t")) i.putExtra("t", json.getString("t"));
                if (json.has("notiMsg")) i.putExtra("notiMsg", json.getString("notiMsg"));
                if (json.has("message")) i.putExtra("message", json.getString("message"));
                if (json.has("sound")) i.putExtra("sound", json.getString("sound"));
                if (json.has("notiImg")) i.putExtra("notiImg", json.getString("notiImg"));
                if (json.has("d")) i.putExtra("d", json.getString("d"));
                if (json.has("popupFlag")) i.putExtra("popupFlag", json.getString("popupFlag"));

                // Intent.getExtras gives null when none of the keys was present, and that null is
                // what NotificationExtras then receives.
                NotificationExtras data = new NotificationExtras(i.getExtras());

                // A false result drops the message, and nothing is broadcast.
                boolean pushOn = pushConfig.shouldShowPopup(message, data);
                if (pushOn) {
                    forwardToReceiver(message);
                } else {
                    ApmsLogger.info("Notification is intercepted! if you want to show notification, return \"true\" first");
                }
            } else {
                forwardToReceiver(message);
            }

        } catch (Exception e) {
            // Any failure here is only printed and is not rethrown from the service callback.
            e.printStackTrace();
        }
    }


    /**
     *  토큰이 최신화되었을때 호출되며 갱신된 토큰을 전달한다.
     * @param token
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // A null or empty token is only logged, and the previously stored registration_id stays;
        // FCMRequestToken writes the same key.
        if (TextUtils.isEmpty(token)) {
            ApmsLogger.info("onNewToken() token is null");
        } else {
            // 토큰 정보 저장.
            DataKeyUtil.setValue(getApplicationContext(), "registration_id", token);
            ApmsLogger.info("onNewToken, registration ID = " + token);
        }
    }

    @Override
    public void onMessageSent(String s) {
        // Both send callbacks only log and then defer to the Firebase base class.
        ApmsLogger.error("onMessageSent() " + s);
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String msgID, Exception ex) {
        ApmsLogger.error("onSendError() " + msgID + ", " + ex.toString());
        super.onSendError(msgID, ex);
    }


}
