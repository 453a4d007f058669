/*
 * A broadcast receiver that, on MQTT.START or MQTT.FORCE_START, reads the stored server URL and
 * app user id. It sets up the MqttManager connection with a 60-second keep-alive and connects it.
 * Once the connection succeeds, the listener arms a close about 65 seconds later. Other actions
 * are logged and ignored, and any exception, including a malformed URL, is only logged.
 */
package com.valtarel.sdk.push.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valtarel.sdk.common.util.ApmsLogger;
import com.valtarel.sdk.common.util.PushSettings;

import java.net.URI;

public class RestartReceiver extends BroadcastReceiver {
    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        if (intent == null) {
            ApmsLogger.warn( "[ RestartReceiver ] intent is null" );
            return;
        }

        String action = intent.getAction();

        try {
            if( TextUtils.isEmpty(action) ) {
                ApmsLogger.warn( "[ RestartReceiver ] intent action is empty" );
                return;
            }

            if ("MQTT.FORCE_START".equals(action) ||
                    "MQTT.START".equals(action)) {
                String serverUrl = PushSettings.getMqttServerUrl(context);

                if (TextUtils.isEmpty(serverUrl)) {
                    ApmsLogger.warn( "url is empty" );
                    return;
                }
                URI serverUri = new URI(serverUrl);
                String scheme = serverUri.getScheme();
                String serverHost = serverUri.getHost();
                int serverPort = serverUri.getPort();

                String appUserId = PushSettings.getAppUserId(context);

                // Without an app user id nothing connects; the id becomes the MQTT user name and
                // the client id.
                if( !TextUtils.isEmpty( appUserId ) ){
                    MqttManager.getInstance(context).connect(appUserId, scheme, serverHost, serverPort, 60);

                    MqttManager.MqttConnection connection = MqttManager.getExistingInstance().getConnection();
                    // The static connection is null when connect() dropped an existing one that
                    // had no scheme.
                    if (connection != null) {
                        connection.connectWithListener(new MqttManager.ConnectionListener() {
                            @Override
                            public void onConnected(MqttManager.MqttConnection connection) {
                                // 60000 ms plus the 5 seconds added in scheduleClose() gives a
                                // close after 65 seconds.
                                connection.scheduleClose(60 * 1000);
                            }

                            @Override
                            public void onFinish() {
                                ApmsLogger.debug("[ Binder finish ]");
                            }
                        });
                    }
                }

            } else {
                ApmsLogger.warn("[ RestartReceiver ] not support action: " + action);
            }

        } catch( Exception e ){
            ApmsLogger.error("Receiver error(mqtt) " + e.getMessage() );
        }
    }
}
