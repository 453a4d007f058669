/*
 * Keeps one process-wide MQTT connection built on the Paho async client, and forwards each
 * received message to PushReceiver as a broadcast. connect() on the singleton stores the user name
 * and app key in static fields. The nested MqttConnection reads those fields for its options,
 * client id and subscription topic, and connect() then creates, reuses or replaces the static
 * connection. Callers start the connection with connectWithListener(). The connect callback
 * subscribes and reports back, and scheduleClose() arms a main-looper timer that later disconnects
 * and closes the client. The timer's message code is a counter kept in preferences and advanced on
 * each connect() call.
 */
package com.valtarel.sdk.push.mqtt;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valtarel.sdk.common.util.ApmsLogger;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.PrefsStore;
import com.valtarel.sdk.common.util.PushSettings;
import com.valtarel.sdk.net.ssl.SslUtil;
import com.valtarel.sdk.push.PushReceiver;

import java.io.ByteArrayInputStream;

import javax.net.SocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

public class MqttManager {

    public Context context;

    private String serverUri;
    /**
     * Handler message code for the close timer. connect() sets it, and scheduleClose, cancelClose
     * and the timer handler read it.
     */
    private static int closeMessageId;
    private static String closeIdKey = "KEY_HANDLER_CLOSE_ID";

    private static MqttConnection connection;
    private static MqttManager instance;

    private PrefsStore keyValueStore;

    /**
     * Static so the nested MqttConnection can read them. userName is the MQTT user name and also
     * the client id; password is the app key and also the subscribed topic.
     */
    private static String userName;
    private static String password;

    private MqttManager(Context context){
        this.context = context;
    };

    /**
     * Created lazily and never reset, so later calls return the first instance and ignore their
     * context.
     */
    public static MqttManager getInstance( Context context ){
        if (instance == null) {
            instance = new MqttManager(context);
        }


        return instance;
    }

    /**
     * Returns null, after logging, when getInstance() has not run yet.
     */
    public static MqttManager getExistingInstance(){
        if (instance == null) {
            ApmsLogger.error("MQTTBinder is null");
        }
        return instance;
    }

    public MqttConnection getConnection() {
        return connection;
    }

    public void connect(String appUserId, String scheme, String serverHost, int serverPort, int keepAliveInterval) {
        // Captured before the overwrite, so the reuse check below compares against the user of the
        // existing connection.
        String previousUserName = MqttManager.userName;
        MqttManager.userName = appUserId;
        serverUri = scheme + "://" + serverHost + ":" + serverPort;

        MqttManager.password = PushSettings.getAppKey(context);
        keyValueStore = new PrefsStore(context);

        // New or replaced connections are only configured and given a client here; connecting is
        // left to connectWithListener().
        if (connection == null) {
            connection = new MqttConnection(context, scheme, serverUri, keepAliveInterval);
            connection.configure();
            connection.createClient(serverUri);
        } else {
            if (connection.scheme == null) {
                ApmsLogger.warn("The protocol already created is empty.");
                // This branch drops the connection and returns without rotating the close id.
                connection.closeClient();
                connection = null;
                return;
            } else if (connection.scheme.equals(scheme) && serverUri.equals(connection.serverUri)
                    && keepAliveInterval == connection.keepAliveInterval
                    && (appUserId == null ? previousUserName == null : appUserId.equals(previousUserName))) {
                // Same scheme, URI, keep-alive and user, so the existing connection is reused.
                // stopAfterRun() disconnects and reconnects it, or connects it directly when it is
                // not connected.
                connection.stopAfterRun();
            } else {
                // A setting differs. The old client is disconnected asynchronously, and the static
                // field moves to a fresh connection at once without waiting for that disconnect.
                connection.forceClose();
                connection = new MqttConnection(context, scheme, serverUri, keepAliveInterval);
                connection.configure();
                connection.createClient(serverUri);
            }

        }
        // message id used by the close timer, rotated per connect
        closeMessageId = keyValueStore.getIntWithDefault(closeIdKey, 1000) + 1;
        // With nothing stored, the default 1000 gives 1001. Past 1000000 the counter wraps: a
        // stored 1000000 gives 1000001, which becomes 1000, and the next call gives 1001 again.
        if (closeMessageId > 1000000) {
            closeMessageId = 1000;
        }
        keyValueStore.putInt(closeIdKey, closeMessageId);
    }

    public static interface ConnectionListener{
        void onConnected(MqttConnection connection);
        void onFinish();
    }

    /**
     * Holds one Paho async client and its options for a single scheme, URI and keep-alive. The
     * client field is nulled when a close completes and rebuilt by connect() on demand.
     */
    public static class MqttConnection{
        public String scheme;
        private String serverUri;
        private Context context;

        private MqttAsyncClient client;
        private MqttConnectOptions connectOptions;
        private int keepAliveInterval;

        /**
         * Counts connect failures and is reset on success; see connectListener.onFailure.
         */
        public int retryCount;

        private ConnectionListener listener;

        private MqttConnection(Context context, String scheme, String serverUri,int keepAliveInterval){
            this.context = context;
            this.scheme = scheme;
            this.serverUri = serverUri;
            this.keepAliveInterval = keepAliveInterval;
        }

        private void configure() {
            connectOptions = new MqttConnectOptions();
            // For ssl, the socket factory comes from a key and a password stored under the
            // ssl_sign_key and ssl_sign_pass entries. The key is read as text and handed to
            // SslUtil as a stream.
            if ("ssl".equals(scheme)) {
                try {
                    String keyValue = DataKeyUtil.getValue(context, "ssl_sign_key");
                    String passwordValue = DataKeyUtil.getValue(context, "ssl_sign_pass");

                    ByteArrayInputStream is = new ByteArrayInputStream(keyValue.getBytes());

                    SocketFactory socketFactory = SslUtil.getSocketFactory(is, passwordValue);
                    connectOptions.setSocketFactory(socketFactory);
                } catch (Exception e) {
                    ApmsLogger.error("[[ ConnectInfo ]] " + e.getMessage());
                    // On an SSL setup exception the method returns here, so none of the settings
                    // below are applied to the options.
                    return;
                }
            }

            // With a clean session the broker keeps no subscriptions between connections;
            // connectListener subscribes again after each successful connect.
            connectOptions.setCleanSession(true);
            connectOptions.setKeepAliveInterval(keepAliveInterval);
            connectOptions.setUserName(userName);
            connectOptions.setPassword(password.toCharArray());
            // 3 selects MQTT 3.1 in Paho.
            connectOptions.setMqttVersion(3);
        }

        /**
         * Asynchronous: it returns at once and the outcome arrives in connectListener. A client
         * nulled by an earlier close is rebuilt first.
         */
        private final synchronized void connect() {
            try {

                if (client == null) {
                    configure();
                    createClient(serverUri);
                }

                // The callback is set before connecting so that messages arriving right after the
                // connect reach it.
                client.setCallback(mqttCallback);
                client.connect(this.connectOptions, userName, connectListener);

            } catch (MqttSecurityException e) {
                ApmsLogger.error( "[[ start ]] " + e.getMessage());
            } catch (MqttException e) {
                ApmsLogger.error("[[ start ]] " + e.toString());
            }
        }

        /**
         * Does nothing when there is no client.
         */
        private void stopAfterRun(){
            if (client != null) {
                boolean isConnect = client.isConnected();
                ApmsLogger.info("[[ beforeStopAfterRun ]] isConnect: " + isConnect);

                if (isConnect) {
                    try {
                        // A quiesce timeout of 0 disconnects without waiting for in-flight work.
                        // The reconnect happens only in onSuccess, so a failed disconnect leaves
                        // the client as it is.
                        client.disconnect(0, userName, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                ApmsLogger.debug("[[ beforeStopAfterRun, onSuccess ]] ");
                                connect(); // new connect!!
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                ApmsLogger.debug("[[ beforeStopAfterRun, onFailure ]] " + exception);
                            }
                        });
                    } catch (MqttException e) {
                        ApmsLogger.warn( "[[ beforeStopAfterRun ]] " + e.toString());
                    } catch (Exception e){

                    }
                } else {
                    connect();
                }
            }
        }

        /**
         * Acts only on a connected client. A client that is present but not connected is left
         * untouched, and onFinish is not called.
         */
        private void closeClient(){
            if (client != null) {
                boolean isConnect = client.isConnected();
                ApmsLogger.info("[[ close ]] isConnect: " + isConnect);

                if (isConnect) {
                    try {
                        client.disconnect(0, userName, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                ApmsLogger.debug("[[ close, onSuccess ]] ");
                                try {
                                    client.close();
                                    ApmsLogger.info("[[ close, isConnect ]] " + client.isConnected());
                                } catch (MqttException e) {
                                    ApmsLogger.warn("Client is not close: " + e.getMessage());
                                } finally {
                                    // Set in finally, so the next connect() rebuilds the client
                                    // even when close() throws.
                                    client = null;
                                    if (listener != null) {
                                        listener.onFinish();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                ApmsLogger.debug("[[ close, onFailure ]] ");
                            }
                        });

                    } catch (MqttException e) {
                        ApmsLogger.warn("[[ close ]] " + e.toString());
                    } catch (Exception e){

                    }
                }
            } else {
                ApmsLogger.warn("[[ disconnect ]] client is null");
            }
        }

        /**
         * Same disconnect-then-close sequence as closeClient(), but it neither logs the close
         * result nor notifies the listener.
         */
        private void forceClose(){
            if (client != null) {
                boolean isConnect = client.isConnected();
                ApmsLogger.info("[[ close ]] isConnect: " + isConnect);

                if (isConnect) {
                    try {
                        client.disconnect(0, userName, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                ApmsLogger.debug("[[ close, onSuccess ]] ");
                                try {
                                    client.close();
                                } catch (MqttException e) {
                                } finally {
                                    client = null;
                                }
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                ApmsLogger.debug("[[ close, onFailure ]] ");
                            }
                        });

                    } catch (MqttException e) {
                        ApmsLogger.warn("[[ forceClose ]] " + e.toString());
                    } catch (Exception e){

                    }
                }
            } else {
                ApmsLogger.warn("[[ forceClose ]] client is null");
            }
        }

        private void createClient(String serverUri){

            try {
                // The user name doubles as the client id, and in-memory persistence keeps nothing
                // across process restarts. On failure, client keeps its previous value, which may
                // be null.
                client = new MqttAsyncClient(serverUri, userName, new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence());
            } catch (MqttException e) {
                ApmsLogger.error(e.toString());
            }
        }

        public final synchronized void connectWithListener(ConnectionListener listener){
            // A null listener keeps the one set before.
            if( listener != null ){
                this.listener = listener;
            }
            connect();
        }

        public void scheduleClose(long timeout){
            // Adds 5 seconds to the timeout: scheduleClose(60000) fires after 65000 ms.
            timeoutHandler.sendEmptyMessageDelayed(MqttManager.closeMessageId, timeout + 5000 );
        }

        public void cancelClose(){
            timeoutHandler.removeMessages(MqttManager.closeMessageId);
        }

        /**
         * Bound to the main looper, so a closeClient() triggered by the timer runs on the main
         * thread whatever thread armed it.
         */
        private Handler timeoutHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MqttManager.closeMessageId) {
                    removeMessages(MqttManager.closeMessageId);
                    closeClient();
                }
            }
        };

        private IMqttActionListener connectListener = new IMqttActionListener(){
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                try {
                    retryCount = 0;
                    // The topic is the app key held in password, subscribed with QoS 1.
                    client.subscribe(password, 1);

                    if (listener != null) {
                        // Passes the static current connection, which need not be this one after
                        // MqttManager.connect() has replaced it.
                        listener.onConnected(connection);
                    }
                } catch (MqttException e) {
                    ApmsLogger.error("[[ onSuccess ]] " + e.toString());
                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                if (exception != null) {
                    ApmsLogger.warn("[[ onFailure ]] currentUri:" + client.getCurrentServerURI() + " " + exception.toString());
                } else {
                    ApmsLogger.warn("[[ onFailure ]] currentUri:" + client.getCurrentServerURI());
                }
                try {
                    // Blocks the client's callback thread for 2 seconds before the failure is
                    // handled.
                    Thread.sleep( 2000 );
                } catch( final Exception e ){
                }

                ApmsLogger.debug("[[ onFailure ]] currentCnt(" + retryCount + ")");

                // retryCount alternates: a first failure sets it to 1 and the next resets it to 0.
                // Both branches call closeClient(), which does nothing unless the client is
                // connected, and no reconnect is started here.
                if (1 > retryCount) {
                    retryCount++;

                    try {
                        closeClient();
                    } catch (Exception e) {
                        ApmsLogger.warn( "[[ onFailure ]] retryConnect: " + e.getMessage());
                    }

                } else {
                    try {
                        retryCount = 0;
                        closeClient();
                    } catch (Exception e2) {
                        ApmsLogger.warn(e2.getMessage());
                    }

                }
            }
        };

        private MqttCallback mqttCallback = new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                // Only logs; nothing here reconnects.
                if (cause != null) {
                    ApmsLogger.warn("[[ connectionLost ]]" + cause.toString());
                } else {
                    ApmsLogger.warn("[[ connectionLost ]]");
                }

            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {

                if (message == null) {
                    ApmsLogger.warn("[[ messageArrived ]] message is empty");
                    return;
                } else if (message.getPayload() == null ) {
                    ApmsLogger.warn("[[ messageArrived ]] message payload is empty");
                    return;
                }

                // Decoded with the platform default charset.
                String payload = new String(message.getPayload());

                // An explicit intent, so the payload goes as a string extra to the PushReceiver
                // component named here.
                Intent intent = new Intent(context, PushReceiver.class);
                intent.setAction("org.mosquitto.android.mqtt.MSGRECVD");
                intent.putExtra("org.mosquitto.android.mqtt.MSG", payload);
                context.sendBroadcast(intent);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        };
    }
}
