/*
 * A started service that reacts to a start, force-start or boot action carried in the intent's
 * "intentAction" extra. On those actions, if the screen is off, it wakes the screen and lets the
 * wake lock go 30 seconds later through a delayed handler message. Each start also checks that an
 * app user id is stored, and the service stops itself when there is none. Every path returns
 * START_NOT_STICKY, binding returns null, and onDestroy cancels the pending close timer of the
 * MqttManager connection.
 */
package com.valtarel.sdk.push.mqtt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.valtarel.sdk.common.util.ApmsLogger;
import com.valtarel.sdk.common.util.PushSettings;

import java.net.URI;
import java.net.URISyntaxException;

@Deprecated
public class MQTTService extends Service {
    /**
     * Runs on the looper of the thread that creates the service. Message 34590 releases the wake
     * lock from a posted runnable, then drops any other pending 34590 messages, so several starts
     * inside 30 seconds end in one release.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 34590) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (wakeLock != null && wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                    }
                });
                removeMessages(34590);
            }
        }
    };
    private Intent serviceIntent;
    private URI serverUri;
    private PowerManager.WakeLock wakeLock;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        ApmsLogger.info( "onCreate()" );
        super.onCreate() ;
        try {
            // A parse failure is only logged; serverUri stays null and onStartCommand tries again.
            serverUri = new URI( PushSettings.getMqttServerUrl(getApplicationContext()) );
        } catch (URISyntaxException e) {
            ApmsLogger.error(e.getMessage());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // getExistingInstance() returns null when MqttManager was never created; the exception
            // that follows is swallowed by the empty catch.
            if( MqttManager.getExistingInstance().getConnection() != null ){
                MqttManager.getExistingInstance().getConnection().cancelClose();
            }
        } catch(Exception e){};
        ApmsLogger.info( "onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ApmsLogger.info( "onStartCommand()" );
        try {

            if (serverUri == null ) {
                serverUri = new URI( PushSettings.getMqttServerUrl(getApplicationContext()) );
            }
            ApmsLogger.info("(MQTT) serverUrl: " + PushSettings.getMqttServerUrl(getApplicationContext()) );

            // A null intent comes from a system restart; nothing is done then.
            if (intent == null) {
                return START_NOT_STICKY;
            } else{
                this.serviceIntent = intent;
            }
            String receivedAction = intent.getStringExtra( "intentAction" );
            ApmsLogger.info( "receivedAction : " + receivedAction );

            if ("MQTT.START".equals( receivedAction ) ||
                    "MQTT.FORCE_START".equals( receivedAction ) || Intent.ACTION_BOOT_COMPLETED.equals( receivedAction )) {

                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:mywakelocktag");
                Boolean isScreenOn = powerManager.isScreenOn();
                // The lock is acquired only while the screen is off, and the delayed release is
                // queued only in that case.
                if (!isScreenOn) {
                    wakeLock.acquire();
                    // release the wake lock after 30 seconds
                    handler.sendEmptyMessageDelayed( 34590, 30 * 1000);
                }
            }

                // A stored app user id is the normal case. Without one, the service stops itself
                // using the intent it was started with.
                if (!TextUtils.isEmpty( PushSettings.getAppUserId(getApplicationContext()) ) ) {
                    return START_NOT_STICKY;
                }else{
                    try {
                        ApmsLogger.warn("AppUserId is null, Please DeviceCert first");
                        stopService(this.serviceIntent);
                    }catch(Exception e){};
                }
        } catch(Exception e){
            ApmsLogger.error(e.getMessage());
        }

        return START_NOT_STICKY;
    }
}
