/*
 * Turns incoming push broadcasts into stored message records, system notifications, optional
 * popups or toasts, and launcher badge counts. onReceive copies fields from a JSON MQTT payload
 * into the intent extras. It then either handles a badge action raised by this receiver's own
 * notification PendingIntents, or hands the message to loadImageThenNotify. That step drops the
 * message inside the do-not-disturb window; otherwise it fetches an optional image through Volley
 * and calls processIncomingMessage, which forwards the extras to the app's configured receiver,
 * rejects incomplete or already stored messages, and builds a notification in image or text style.
 * The image result travels through the isShowImage and mPushImage fields, the badge helpers rely
 * on onReceive setting prefStore first, and the persisted count lives under "pref_badge_count".
 */
package com.valtarel.sdk.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.valtarel.sdk.api.VolleyQueue;
import com.valtarel.sdk.common.util.ApmsLogger;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtils;
import com.valtarel.sdk.common.util.DeviceUtils;
import com.valtarel.sdk.common.util.PrefsStore;
import com.valtarel.sdk.common.util.PushSettings;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.db.PmsDatabase;
import com.valtarel.sdk.model.MessageRecord;
import com.valtarel.sdk.model.NotificationExtras;
import com.valtarel.sdk.view.ImageCache;
import com.valtarel.sdk.push.mqtt.RestartReceiver;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps per-instance state across asynchronous steps. The image result fields are written by the
 * Volley callback and read later, when the notification is built. The wake lock fields are reused
 * by every message that wakes the screen. Most methods are synchronized on the receiver instance.
 */
public class PushReceiver extends BroadcastReceiver {
    
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the receiver. It is only used to schedule the delayed wake lock release.
     */
    private final Handler handler = new Handler();
    /**
     * Replaced on every onReceive. The badge helpers called while building a notification read
     * this field, so onReceive must have run on this instance before any notification is shown.
     */
    private PrefsStore prefStore;
    private PowerManager powerManager;
    /**
     * Holds only the most recently created lock. Each wake-up path overwrites it, and
     * releaseWakeLock acts on whatever lock the field holds when it runs.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Set true only when Volley delivers a bitmap, and false on a download error. showNotification
     * reads it to choose the big-picture layout.
     */
    private boolean isShowImage = false;
    /**
     * Bitmap from the latest successful download, shown by showImageStyleNotification as the big
     * picture.
     */
    private Bitmap mPushImage;

    /**
     * Posted 30000 ms after a lock is acquired. The isHeld check keeps it from releasing a lock
     * that was never acquired or is already released; a reference-counted wake lock throws in that
     * case.
     */
    private final Runnable releaseWakeLock = new Runnable() {
        @Override
        public void run() {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    };

    /**
     * Entry point for every broadcast this receiver gets, including the badge actions it sends to
     * itself from notification taps and dismissals.
     */
    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        ApmsLogger.info("onReceive() -> " + intent.toString());

        prefStore = new PrefsStore(context);

        // Registration broadcasts are ignored entirely. Every other action goes through the
        // payload copy and then one of the two branches below.
        if (!intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            try {
                // When the intent has no MQTT message extra, message is null and the JSON parse
                // fails. The catch below only logs this, and the intent keeps its own extras,
                // which is how cloud messaging and badge intents pass through unchanged.
                String message = intent.getStringExtra("org.mosquitto.android.mqtt.MSG");
                ApmsLogger.info("onReceive() action : " + intent.getAction() + " message : " + message);

                JSONObject jsonBody = new JSONObject(message);
                // Each key is copied only when present, overwriting any extra of the same name.
                // getString turns non-string JSON values into their string form, so later readers
                // always see strings.
                if (jsonBody.has("i")) {
                    intent.putExtra("i", jsonBody.getString("i"));
                }
                if (jsonBody.has("notiTitle")) {
                    intent.putExtra("notiTitle", jsonBody.getString("notiTitle"));
                }
                if (jsonBody.has("t")) {
                    intent.putExtra("t", jsonBody.getString("t"));
                }
                if (jsonBody.has("notiMsg")) {
                    intent.putExtra("notiMsg", jsonBody.getString("notiMsg"));
                }
                if (jsonBody.has("message")) {
                    intent.putExtra("message", jsonBody.getString("message"));
                }
                if (jsonBody.has("sound")) {
                    intent.putExtra("sound", jsonBody.getString("sound"));
                }
                if (jsonBody.has("notiImg")) {
                    intent.putExtra("notiImg", jsonBody.getString("notiImg"));
                }
                if (jsonBody.has("d")) {
                    intent.putExtra("d", jsonBody.getString("d"));
                }
                if (jsonBody.has("popupFlag")) {
                    intent.putExtra("popupFlag", jsonBody.getString("popupFlag"));
                }
            } catch (Exception e) {
                ApmsLogger.error(e.getMessage());
            }

            // Badge types 1 and 2 come from createBadgePendingIntent, for a dismissal and a tap.
            // Types 3 and 4 carry their argument in "pushreceiver.badge.extra". Any other type,
            // including a missing one read as 0, matches no case and does nothing.
            if (intent.getAction().equals("pushreceiver.badge.action")) {
                switch (intent.getIntExtra("pushreceiver.badge.type", 0)) {
                case 4: {
                    // When allClear is true, every notification of the app is also cancelled
                    // before the badge is set to 0.
                    boolean allClear = intent.getBooleanExtra("pushreceiver.badge.extra", false);
                    resetBadge(context, prefStore, allClear);
                }
                    break;
                case 3: {
                    // Sets the badge to an explicit number; applyBadgeCount still forces 0 when
                    // launcher badges are disabled.
                    int badgeCount = intent.getIntExtra("pushreceiver.badge.extra", 0);
                    applyBadgeCount(context, prefStore, badgeCount);
                }
                    break;
                case 2: {
                    // A tap: the extras, notificationId included, are forwarded to the app's click
                    // receiver before the badge goes down by one.
                    broadcastToNotiReceiver(context, intent.getExtras());
                    decrementBadge(context, prefStore);
                }
                    break;
                case 1: {
                    // limits badge updates to 40 within a 5 second window
                    long oldTime = prefStore.getLong("pushreceiver.badge.type.time");
                    // A stored time of 0 means no window has started yet. Trace with all calls
                    // inside 5000 ms: the first call stores the time and count 1, and call k reads
                    // k-1 and decrements while that value is at most 40. Call 42 reads 41, so the
                    // badge is reset to 0 and a new window starts with count 0. The window start
                    // moves only on a reset, or when a call comes 5000 ms or more after it, so the
                    // window does not slide with each call.
                    long currentTime = new Date().getTime();
                    int countInTime = prefStore.getInt("pushreceiver.badge.update.countInTime");
                    if (oldTime == 0) {
                        prefStore.putLong("pushreceiver.badge.type.time", currentTime);
                        prefStore.putInt("pushreceiver.badge.update.countInTime", countInTime + 1);
                        decrementBadge(context, prefStore);
                    } else {
                        if ((currentTime - oldTime) < 5000) {
                            if (countInTime > 40) {
                                resetBadge(context, prefStore, false);
                                prefStore.putLong("pushreceiver.badge.type.time", currentTime);
                                prefStore.putInt("pushreceiver.badge.update.countInTime", 0);
                            } else {
                                decrementBadge(context, prefStore);
                                prefStore.putInt("pushreceiver.badge.update.countInTime", countInTime + 1);
                            }
                        } else {
                            decrementBadge(context, prefStore);
                            prefStore.putLong("pushreceiver.badge.type.time", currentTime);
                            prefStore.putInt("pushreceiver.badge.update.countInTime", 0);
                        }
                    }
                }
                    break;
                }
            } else {

                // These checks only change the log line. Any action other than registration and
                // the badge action, known or not, reaches loadImageThenNotify.
                if (intent.getAction().equals("org.mosquitto.android.mqtt.MSGRECVD")) {
                    ApmsLogger.info("onReceive:receive from private server");
                } else if (intent.getAction().equals("com.google.android.fcm.intent.RECEIVE")) {
                    ApmsLogger.info("onReceive:receive from FCM(GCM)");
                }
                
                loadImageThenNotify(context, intent);
            }
        }
    }

    /**
     * Runs once per message. When an image is requested, the rest of the work happens later in a
     * Volley callback, after onReceive has returned.
     */
    private synchronized void loadImageThenNotify(final Context context, final Intent intent) {
        /* check 방해금지용 시간 */
        Boolean isDND = isInDndWindow(DataKeyUtil.getValue(context, "etq_start"),
                DataKeyUtil.getValue(context, "etq_end"));
        ApmsLogger.info("DoNotDisturb is activated : " + isDND);

        // Inside the window built from the stored "etq_start" and "etq_end" values, the message is
        // dropped entirely: it is not forwarded to the app receiver, not stored and not shown.
        if (!isDND) {
            /* Push 받은 image Process */
            if (isImagePush(intent.getExtras())) {
                try {
                    // Clearing the queue's cache before each load makes Volley fetch the image
                    // again instead of reusing a cached response. A fresh ImageCache is also
                    // created for every message.
                    RequestQueue queue = VolleyQueue.getInstance().getQueue();
                    queue.getCache().clear();
                    ImageLoader imageLoader = new ImageLoader(queue, new ImageCache());

                    // ImageLoader can call onResponse once right away without a bitmap and again
                    // when the download finishes. The null-bitmap return below skips that first
                    // call, so only a call carrying a bitmap, or the error callback, moves on to
                    // processIncomingMessage.
                    imageLoader.get(intent.getStringExtra("notiImg"),
                            new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                    if (response == null) {
                                        ApmsLogger.error("response is null");
                                        return;
                                    }
                                    if (response.getBitmap() == null) {
                                        ApmsLogger.error("bitmap is null");
                                        return;
                                    }

                                    // Set before processIncomingMessage so that showNotification
                                    // picks the big-picture layout for this message.
                                    isShowImage = true;
                                    mPushImage = response.getBitmap();
                                    ApmsLogger.info("imageWidth:" + mPushImage.getWidth());

                                    processIncomingMessage(context, intent);
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    ApmsLogger.error("onErrorResponse:" + error.getMessage());

                                    // Forces the text layout, so the message still goes through
                                    // without its picture.
                                    isShowImage = false;
                                    processIncomingMessage(context, intent); // 이미지를 읽어 오지 못해도 메시지는 보여준다
                                }
                            });
                } catch (Exception e) {
                    ApmsLogger.error(e.getMessage());
                    processIncomingMessage(context, intent); // 이미지를 읽어 오다가 오류가 발생해도 메시지를 보여준다
                }
            } else {
                processIncomingMessage(context, intent); // 이미지가 들어오는 메시지가 아니면....
            }
        }
    }

    /**
     * Runs after the image step, inside the Volley callback when an image was requested. The order
     * is fixed: forward to the app receiver, check completeness, check for a duplicate, store,
     * then notify and possibly show a popup.
     */
    private synchronized void processIncomingMessage(Context context, Intent intent) { // 이미지를 받고 나서.. 처리하는 부분..
        /* Notification Process */
        Bundle extras = intent.getExtras();

        // The same id is stored in the extras. That way the app receiver, the popup and both badge
        // PendingIntents carry it, and it is also the id passed to notify.
        int notificationId = generateNotificationId();
        extras.putInt("notificationId", notificationId);

        // Parsed from the same bundle, which now also holds notificationId; its fields drive the
        // checks below.
        NotificationExtras notiExtras = new NotificationExtras(extras);
        ApmsLogger.info("onMessage pushMsg : " + notiExtras);
        
        /* Push Receiver Process */
        Intent innerIntent = null;
        // Every message that passes the do-not-disturb check is forwarded here, before the
        // completeness and duplicate checks. The app's receiver therefore also sees incomplete and
        // repeated messages.
        String pushReceiverAction = PushSettings.getPushReceiverAction(context);
        String pushReceiverClassName = PushSettings.getPushReceiverClass(context);

        ApmsLogger.info("PRO_PUSH_RECEIVER_CLASS " + pushReceiverClassName);
        // An explicit intent targets the configured class when it loads. If the name is null or
        // the class is not found, the fallback below sends the configured action, restricted to
        // this package.
        if (pushReceiverClassName != null) {
            try {
                @SuppressWarnings("rawtypes")
                Class pushReceiverClass = Class.forName(pushReceiverClassName);

                innerIntent = new Intent(context, pushReceiverClass).putExtras(extras);
                innerIntent.setAction(pushReceiverAction);
            } catch (ClassNotFoundException e) {
                ApmsLogger.error(e.getMessage());
            }
        }
        if (innerIntent == null) { // class not found 일 경우
            innerIntent = new Intent(pushReceiverAction).putExtras(extras);
            innerIntent.setPackage(context.getPackageName());
        }

        if(innerIntent != null) {
            // The package name is also added as a category. For the implicit fallback, a
            // receiver's intent filter must list that category too in order to match.
            innerIntent.addCategory(context.getPackageName());
            context.sendBroadcast(innerIntent); // 실제 Push 공통 처리 후 받고 싶은 정보의 receiver를 받게 되는 부분
        }
        
        // If any of these four fields is empty, the message is not for display: it is neither
        // stored nor shown. When both the MQTT and private flags are "Y", the screen may be woken
        // and RestartReceiver gets the MQTT.FORCE_START action.
        if (StringUtil.isEmpty(notiExtras.msgId) || StringUtil.isEmpty(notiExtras.notiTitle)
                || StringUtil.isEmpty(notiExtras.notiMsg) || StringUtil.isEmpty(notiExtras.msgType)) {
            ApmsLogger.info("msgId or notiTitle or notiMsg or msgType is null");
            if ("Y".equals(PushSettings.getMqttFlag(context)) && "Y".equals(PushSettings.getPrivateFlag(context))) {
                if (PushSettings.isScreenWakeupEnabled(context)) {
                    powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.SCREEN_DIM_WAKE_LOCK, "myapp:mywakelocktag");
                    // The lock is acquired only while the screen is off, and the handler releases
                    // it 30000 ms later. If the screen is already on, the new lock is created but
                    // never acquired.
                    if (!powerManager.isScreenOn()) {
                        wakeLock.acquire();
                        handler.postDelayed(releaseWakeLock, 30000);
                    }
                }
                
                Intent i = new Intent(context, RestartReceiver.class);
                i.setAction("MQTT.FORCE_START");
                context.sendBroadcast(i);
            }
            
            return;
        }
        
        /* check duplicated message */
        PmsDatabase pmsDatabase = PmsDatabase.getInstance(context);
        // Deduplicates on msgId. A stored record with the same id ends processing before anything
        // is saved or shown.
        MessageRecord preMessageRecord = pmsDatabase.getMessage(notiExtras.msgId);
        if (preMessageRecord != null && preMessageRecord.msgId.equals(notiExtras.msgId)) {
            ApmsLogger.info("already exist msg");
            return;
        }
        ApmsLogger.info("msg inserted");
        // The record is written before the notification flags are checked. A message that arrives
        // while notifications are off is still recorded, and is rejected as a duplicate if it
        // comes again. Only msgId comes from the message; the other fields are fixed starting
        // values.
        MessageRecord messageRecord = new MessageRecord();
        messageRecord.readYn = "N";
        messageRecord.delYn = "N";
        messageRecord.expireDate = "999999";
        messageRecord.pushCount = "0";
        messageRecord.msgId = notiExtras.msgId;
        pmsDatabase.insertMessage(messageRecord);

        ApmsLogger.info("NOTI FLAG : " + DataKeyUtil.getValue(context, "noti_flag"));
        // Either the general flag or the marketing flag at "Y" is enough to show the notification.
        // With both off, the message is stored but nothing is displayed.
        if ("Y".equals(DataKeyUtil.getValue(context, "noti_flag"))
                || "Y".equals(DataKeyUtil.getValue(context, "mkt_flag"))) {

            
            // Same wake-up rule as the branch above: only when the feature is enabled and the
            // screen is off, with release after 30000 ms.
            if (PushSettings.isScreenWakeupEnabled(context)) {
                powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.SCREEN_DIM_WAKE_LOCK, "myapp:tag");
                if (!powerManager.isScreenOn()) {
                    wakeLock.acquire();
                    handler.postDelayed(releaseWakeLock, 30000);
                }
            }
            
            ApmsLogger.info("version code :" + Build.VERSION.SDK_INT);
            
            // Posted before the popup decision, so a popup or toast always comes in addition to a
            // notification rather than instead of one.
            showNotification(context, extras, notificationId);

            /* check alert flag/show popup activity */
            ApmsLogger.info("ALERT FLAG : " + DataKeyUtil.getValue(context, "alert_flag"));
            ApmsLogger.info("NOT POPUP FLAG : " + notiExtras.popupFlag);

            // Needs both the message's own popup flag and the stored alert_flag at "Y".
            if ("Y".equals(notiExtras.popupFlag)
                    && "Y".equals(DataKeyUtil.getValue(context, "alert_flag"))) {
                showPopupActivity(context, extras);
            }
        }
    }

    /**
     * Builds a big-picture notification from mPushImage, which the image callback sets before this
     * runs. When the field is null, this only logs it and still posts.
     */
    @SuppressLint("NewApi")
    private synchronized void showImageStyleNotification(Context context, Bundle extras, int notificationId) {
        ApmsLogger.info("showNotificationImageStyle");

        NotificationExtras notiExtras = new NotificationExtras(extras);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A stored channel id is used when present, with "0" as the starting id when none has been
        // saved. resolveChannelId may replace it.
        String channelId = DataKeyUtil.getValue(context, "noti_channel_id");
        if (StringUtil.isEmpty(channelId)) {
            channelId = "0";
        }

        NotificationCompat.Builder mBuilder = null;
        // Channels exist from API 26, so only there is the id resolved and passed to the builder.
        // Earlier versions use the builder without a channel.
        if(Build.VERSION.SDK_INT > 25){
            String channelString = resolveChannelId(context, nm, channelId);
            mBuilder = new NotificationCompat.Builder(context, channelString);
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }

        // Request codes notificationId + 2 and notificationId + 1 keep the tap and dismiss
        // PendingIntents apart. For example, id 705032706 gives 705032708 for the tap and
        // 705032707 for the dismissal.
        mBuilder.setContentIntent(createBadgePendingIntent(context, extras, 2, notificationId));
        mBuilder.setDeleteIntent(createBadgePendingIntent(context, extras, 1, notificationId));
        mBuilder.setAutoCancel(true);

        // Titles containing HTML are shown as styled text. API 25 and up use the fromHtml overload
        // with a mode flag, older versions the single-argument one.
        if (StringUtil.containsHtml(notiExtras.notiTitle)) {
            if (Build.VERSION.SDK_INT > 24) {
                mBuilder.setContentTitle(Html.fromHtml(notiExtras.notiTitle, Html.FROM_HTML_MODE_LEGACY));
            } else {
                mBuilder.setContentTitle(Html.fromHtml(notiExtras.notiTitle));
            }
        } else {
            mBuilder.setContentTitle(notiExtras.notiTitle);
        }
        
        // A configured fixed content, when set, replaces the message in the collapsed text. The
        // expanded summary below always shows the message itself.
        String pushContent = StringUtil.isEmpty(PushSettings.getNotiContent(context)) ? notiExtras.notiMsg : PushSettings
                .getNotiContent(context);
        if (StringUtil.containsHtml(pushContent)) {
            if (Build.VERSION.SDK_INT > 24) {
                mBuilder.setContentText(Html.fromHtml(pushContent, Html.FROM_HTML_MODE_LEGACY));
            } else {
                mBuilder.setContentText(Html.fromHtml(pushContent));
            }
        } else {
            mBuilder.setContentText(pushContent);
        }
        // The expanded title and summary are set on the style separately from the collapsed title
        // and text above.
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(mBuilder);
        bigPictureStyle.bigPicture(mPushImage);

        if (StringUtil.containsHtml(notiExtras.notiTitle)) {
            if (Build.VERSION.SDK_INT > 24) {
                bigPictureStyle.setBigContentTitle(Html.fromHtml(notiExtras.notiTitle, Html.FROM_HTML_MODE_LEGACY));
            } else {
                bigPictureStyle.setBigContentTitle(Html.fromHtml(notiExtras.notiTitle));
            }
        } else {
            bigPictureStyle.setBigContentTitle(notiExtras.notiTitle);
        }
        
        if (StringUtil.containsHtml(notiExtras.notiMsg)) {
            if (Build.VERSION.SDK_INT > 24) {
                bigPictureStyle.setSummaryText(Html.fromHtml(notiExtras.notiMsg, Html.FROM_HTML_MODE_LEGACY));
            } else {
                bigPictureStyle.setSummaryText(Html.fromHtml(notiExtras.notiMsg));
            }
        } else {
            bigPictureStyle.setSummaryText(notiExtras.notiMsg);
        }

        mBuilder.setStyle(bigPictureStyle);
        // The ticker is the raw message; showGroupSummary later reads it back as this
        // notification's line in the summary's inbox.
        mBuilder.setTicker(notiExtras.notiMsg);
        mBuilder.setLights(0xff00ff00, 1000, 2000);
        mBuilder.setPriority(PushSettings.getNotificationPriority(context));

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Sound is set only in normal ringer mode, and only when ring_flag is "Y" or unset. A
        // positive resource id from settings becomes an android.resource URI; anything else gives
        // the default notification sound. From API 26 the channel's own sound applies instead.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            if ("Y".equals(DataKeyUtil.getValue(context, "ring_flag"))
                    || StringUtil.isEmpty(DataKeyUtil.getValue(context, "ring_flag"))) {
                try {
                    int notiSound = PushSettings.getNotiSound(context);
                    ApmsLogger.debug("notiSound : " + notiSound);
                    
                    if(notiSound > 0) {
                        mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSound));
                    } else {
                        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    }
                } catch (Exception e) {
                    ApmsLogger.error(e.getMessage());
                }
            } else {
                ApmsLogger.debug("ring flag N");
            }
        }

        int smallIcon = 0, largeIcon = 0;
        // From API 21, separate small and large icons and an accent color from settings are used.
        // Older versions use the large icon resource as the small icon and set no large icon.
        if (Build.VERSION.SDK_INT >= 21) {
            smallIcon = PushSettings.getIconResId(context);
            largeIcon = PushSettings.getLargeIconResId(context);
            mBuilder.setColor(Color.parseColor(PushSettings.getNotiBackColor(context)));
        } else {
            smallIcon = PushSettings.getLargeIconResId(context);
        }

        ApmsLogger.info("small icon :" + smallIcon);
        // Ids of 0 or below are skipped, so a missing icon setting leaves the builder without that
        // icon.
        if(smallIcon > 0) mBuilder.setSmallIcon(smallIcon);

        ApmsLogger.info("large icon :" + largeIcon);
        if(largeIcon > 0) mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));

        // As with the ring flag, an unset vibe_flag counts as enabled.
        if ("Y".equals(DataKeyUtil.getValue(context, "vibe_flag"))
                || StringUtil.isEmpty(DataKeyUtil.getValue(context, "vibe_flag"))) {
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        if(mPushImage == null) ApmsLogger.error("mPushImage is null");
            
        // When stacking is off, every earlier notification of the app, the group summary included,
        // is removed before this one is posted.
        if(!PushSettings.isNotificationStackable(context)) {
            nm.cancelAll();
        }
        
        // The summary is refreshed before this notification is posted, so its count does not
        // include the new one. With one notification showing, the summary is cancelled; it first
        // appears when a message arrives while two are already showing.
        if (PushSettings.isNotiGroupEnabled(context)) {
            if (Build.VERSION.SDK_INT >= 24) {
                mBuilder.setGroup("com.valtarel.sdk.notification_type");
                showGroupSummary(context, nm);
            }
        }
        
        // Incremented just before posting; the tap and dismiss PendingIntents later bring it down
        // again.
        incrementBadge(context, prefStore);

        nm.notify(notificationId, mBuilder.build());
    }

    private synchronized void showNotification(Context context, Bundle extras, int notificationId) {
        // Chooses the layout from the isShowImage flag left by the image step.
        ApmsLogger.info("showNotification");
        ApmsLogger.info("Push Image State ->" + isShowImage);
        if (isShowImage) {
            showImageStyleNotification(context, extras, notificationId);
        } else {
            showTextStyleNotification(context, extras, notificationId);
        }
    }

    /* create PendingIntent for receiving badge update event */
    private PendingIntent createBadgePendingIntent(Context context, Bundle bundle, int badgeType,
            int notificationId) {
        // Sends the message extras back to this receiver under the badge action, with badgeType 2
        // for a tap and 1 for a dismissal. FLAG_UPDATE_CURRENT replaces the extras of an existing
        // PendingIntent with the same request code. FLAG_IMMUTABLE stops the holder from filling
        // in or changing the intent.
        Intent innerIntent = new Intent(context, PushReceiver.class);
        innerIntent.setAction("pushreceiver.badge.action");
        innerIntent.putExtras(bundle);
        innerIntent.putExtra("pushreceiver.badge.type", badgeType);

        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, notificationId + badgeType,
                innerIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return deleteIntent;
    }

    /**
     * Uses the same routing as the push forward in processIncomingMessage: an explicit class when
     * it loads, otherwise the configured action limited to this package. Here no package category
     * is added.
     */
    private void broadcastToNotiReceiver(Context context, Bundle bundle) {
        // send push noti item click broadcast
        String notiReceiverAction = PushSettings.getNotiReceiverAction(context);
        String notiReceiverClassName = PushSettings.getNotiReceiverClass(context);

        Intent innerIntent = null;
        if (notiReceiverClassName != null) {
            ApmsLogger.info("PRO_NOTI_RECEIVER_CLASS " + notiReceiverClassName);
            try {
                @SuppressWarnings("rawtypes")
                Class notiReceiverClass = Class.forName(notiReceiverClassName);

                innerIntent = new Intent(context, notiReceiverClass).putExtras(bundle);
                innerIntent.setAction(notiReceiverAction);
            } catch (ClassNotFoundException e) {
                ApmsLogger.error(e.getMessage());
            }
        }
        if (innerIntent == null) { // class not found 일 경우
            ApmsLogger.debug("innerIntent == null");
            innerIntent = new Intent(notiReceiverAction).putExtras(bundle);
            innerIntent.setPackage(context.getPackageName());
        }
                
        ApmsLogger.info("broadcastToPushNotiReceiver " + innerIntent.toString());
        
        context.sendBroadcast(innerIntent);
    }

    private void incrementBadge(Context context, PrefsStore prefs) {
        // Does nothing unless automatic badge updates are enabled. Otherwise the stored count, 0
        // if absent, goes up by one and is applied.
        if (PushSettings.isLauncherBadgeAutoUpdateEnabled(context)) {
            int badgeCount = prefs.getIntWithDefault("pref_badge_count", 0);
            badgeCount++;
            applyBadgeCount(context, prefs, badgeCount);
        }
    }

    private void decrementBadge(Context context, PrefsStore prefs) {
        // The count never drops below 0. A stored 0 stays 0 and is still applied and broadcast.
        if (PushSettings.isLauncherBadgeAutoUpdateEnabled(context)) {
            int badgeCount = prefs.getIntWithDefault("pref_badge_count", 0);
            if (badgeCount > 0) {
                badgeCount--;
            }
            applyBadgeCount(context, prefs, badgeCount);
        }
    }

    private void resetBadge(Context context, PrefsStore prefs, boolean allClear) {
        // With allClear, every notification the app has posted is removed. The badge is then set
        // to 0 whether or not automatic updates are enabled.
        if(allClear) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
        
        applyBadgeCount(context, prefs, 0);
    }

    /**
     * Persists the count and announces it through the BADGE_COUNT_UPDATE broadcast, naming the
     * app's launch activity so a launcher can place the badge. With launcher badges disabled, 0 is
     * stored and sent whatever was asked.
     */
    private void applyBadgeCount(Context context, PrefsStore prefs, int badgeCount) {

        if (!PushSettings.isLauncherBadgeEnabled(context)) {
            ApmsLogger.info("LauncherBadge is not enabled");
            badgeCount = 0;
        }
        
        prefs.putInt("pref_badge_count", badgeCount);
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        // Without a launch intent the count is still stored, but no broadcast is sent.
        if (launchIntent != null) {
            ComponentName componentName = launchIntent.getComponent();
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count_package_name", componentName.getPackageName());
            intent.putExtra("badge_count_class_name", componentName.getClassName());
            intent.putExtra("badge_count", badgeCount);
            
            ApmsLogger.debug("badge : " + badgeCount + " package : " + componentName.getPackageName() + " class : " + componentName.getClassName());
            context.sendBroadcast(new Intent(intent));
        }
    }

    /**
     * Text counterpart of showImageStyleNotification. It shares the same channel, PendingIntent,
     * sound, icon, vibration, stacking, grouping and badge steps.
     */
    @SuppressLint("InlinedApi")
    private synchronized void showTextStyleNotification(Context context, Bundle extras, int notificationId) {
        ApmsLogger.info("showNotificationTextStyle");

        NotificationExtras pmsNotificationExtras = new NotificationExtras(extras);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        String channelId = DataKeyUtil.getValue(context, "noti_channel_id");
        if (StringUtil.isEmpty(channelId)) {
            channelId = "0";
        }
        
        NotificationCompat.Builder builder = null;
        if(Build.VERSION.SDK_INT > 25){
            String channelString = resolveChannelId(context, notificationManager, channelId);
            builder = new NotificationCompat.Builder(context, channelString);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        
        builder.setContentIntent(createBadgePendingIntent(context, extras, 2, notificationId));
        builder.setDeleteIntent(createBadgePendingIntent(context, extras, 1, notificationId));
        builder.setAutoCancel(true);

        // In big-text mode the expanded view shows the title and full message, and the collapsed
        // text may use the configured fixed content.
        if (PushSettings.isBigTextMode(context)) {
            NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle(builder);
            if (StringUtil.containsHtml(pmsNotificationExtras.notiTitle)) {
                if (Build.VERSION.SDK_INT > 24) {
                    notiStyle.setBigContentTitle(Html.fromHtml(pmsNotificationExtras.notiTitle, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    notiStyle.setBigContentTitle(Html.fromHtml(pmsNotificationExtras.notiTitle));
                }
            } else {
                notiStyle.setBigContentTitle(pmsNotificationExtras.notiTitle);
            }

            if (StringUtil.containsHtml(pmsNotificationExtras.notiMsg)) {
                if (Build.VERSION.SDK_INT > 24) {
                    notiStyle.bigText(Html.fromHtml(pmsNotificationExtras.notiMsg, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    notiStyle.bigText(Html.fromHtml(pmsNotificationExtras.notiMsg));
                }
            } else {
                notiStyle.bigText(pmsNotificationExtras.notiMsg);
            }
            
            String pushContent = StringUtil.isEmpty(PushSettings.getNotiContent(context)) ? pmsNotificationExtras.notiMsg : PushSettings
                    .getNotiContent(context);
            if (StringUtil.containsHtml(pushContent)) {
                if (Build.VERSION.SDK_INT > 24) {
                    builder.setContentText(Html.fromHtml(pushContent, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    builder.setContentText(Html.fromHtml(pushContent));
                }
            } else {
                builder.setContentText(pushContent);
            }
            builder.setStyle(notiStyle);
        } else {
            // The plain layout ignores the configured fixed content and always shows the message.
            String pushContent = pmsNotificationExtras.notiMsg;
            if (StringUtil.containsHtml(pushContent)) {
                if (Build.VERSION.SDK_INT > 24) {
                    builder.setContentText(Html.fromHtml(pushContent, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    builder.setContentText(Html.fromHtml(pushContent));
                }
            } else {
                builder.setContentText(pushContent);
            }
        }
        if (StringUtil.containsHtml(pmsNotificationExtras.notiTitle)) {
            if (Build.VERSION.SDK_INT > 24) {
                builder.setContentTitle(Html.fromHtml(pmsNotificationExtras.notiTitle, Html.FROM_HTML_MODE_LEGACY));
            } else {
                builder.setContentTitle(Html.fromHtml(pmsNotificationExtras.notiTitle));
            }
        } else {
            builder.setContentTitle(pmsNotificationExtras.notiTitle);
        }
        builder.setTicker(pmsNotificationExtras.notiMsg);


        builder.setLights(1, 1000, 2000);
        builder.setPriority(PushSettings.getNotificationPriority(context));

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            if ("Y".equals(DataKeyUtil.getValue(context, "ring_flag"))
                    || StringUtil.isEmpty(DataKeyUtil.getValue(context, "ring_flag"))) {
                try {
                    int notiSound = PushSettings.getNotiSound(context);
                    ApmsLogger.debug("notiSound : " + notiSound);
                    
                    if(notiSound > 0) {
                        builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSound));
                    } else {
                        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    }
                } catch (Exception e) {
                    ApmsLogger.error(e.getMessage());
                }
            } else {
                ApmsLogger.debug("ring flag N");
            }
        }
        
        int smallIcon = 0, largeIcon = 0;
        if (Build.VERSION.SDK_INT >= 21) {
            smallIcon = PushSettings.getIconResId(context);
            largeIcon = PushSettings.getLargeIconResId(context);
            builder.setColor(Color.parseColor(PushSettings.getNotiBackColor(context)));
        } else {
            smallIcon = PushSettings.getLargeIconResId(context);
        }
        
        ApmsLogger.info("small icon :" + smallIcon);
        if(smallIcon > 0) builder.setSmallIcon(smallIcon);
        
        ApmsLogger.info("large icon :" + largeIcon);
        if(largeIcon > 0) builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        
        if ("Y".equals(DataKeyUtil.getValue(context, "vibe_flag"))
                || StringUtil.isEmpty(DataKeyUtil.getValue(context, "vibe_flag"))) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        if(!PushSettings.isNotificationStackable(context)) {
            notificationManager.cancelAll();
        }

        if (PushSettings.isNotiGroupEnabled(context)) {
            if (Build.VERSION.SDK_INT >= 24) {
                builder.setGroup("com.valtarel.sdk.notification_type");
                showGroupSummary(context, notificationManager);
            }
        }
        incrementBadge(context, prefStore);
        notificationManager.notify(notificationId, builder.build());
    }
    
    /**
     * Returns true only when the device is not locked and the foreground package looks like a home
     * screen or lock screen, or is this app. showPopupActivity uses it to hold popups back while
     * another app is in front.
     */
    @SuppressLint("DefaultLocale")
    private boolean isUnlockedOnLauncher(Context context) {
        boolean unlocked = false;
        boolean deviceLocked = false;
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // isKeyguardLocked is used from API 28, and inKeyguardRestrictedInputMode before it, to
        // decide whether the keyguard is showing.
        if (Build.VERSION.SDK_INT >= 28) {
            if (keyguardManager.isKeyguardLocked()) {
                ApmsLogger.debug("screen is locked");
                deviceLocked = true;
            } else {
                ApmsLogger.debug("screen is unlocked");
                deviceLocked = false;
            }
        } else {
            if (keyguardManager.inKeyguardRestrictedInputMode()) {
                ApmsLogger.debug("screen is locked");
                deviceLocked = true;
            } else {
                ApmsLogger.debug("screen is unlocked");
                deviceLocked = false;
            }
        }

        if (deviceLocked == false) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String pkg = null;
            // From API 21, the foreground process is found through the processState field read by
            // reflection. The first process with foreground importance and a processState of 2 is
            // taken. Older versions read the top activity of the first running task.
            if (Build.VERSION.SDK_INT > 20) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
                Field field = null;
                try {
                    field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
                } catch (NoSuchFieldException e) {
                    ApmsLogger.error(e.getMessage());
                }
                ActivityManager.RunningAppProcessInfo foregroundApp = null;
                for (ActivityManager.RunningAppProcessInfo app : appProcesses) {
                    if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        Integer state = null;
                        try {
                            state = field.getInt(app);
                        } catch (IllegalAccessException e) {
                            ApmsLogger.error(e.getMessage());
                        } catch (IllegalArgumentException e) {
                            ApmsLogger.error(e.getMessage());
                        }
                        if (state != null && state == 2) {
                            foregroundApp = app;
                            break;
                        }
                    }
                }
                pkg = foregroundApp.processName;
            } else {
                String topPackageName;
                topPackageName = am.getRunningTasks(10).get(0).topActivity.getPackageName();
                pkg = topPackageName;
            }
            ApmsLogger.error("TOP Activity : " + pkg);

            // Counts as a home or lock screen when the lowercased name contains "launcher" or
            // "locker", equals one of three fixed package names, or is this app's own package.
            if (pkg.toLowerCase().indexOf("launcher") != -1 || pkg.toLowerCase().indexOf("locker") != -1
                    || pkg.equals("com.google.android.googlequicksearchbox") || pkg.equals("com.cashslide")
                    || pkg.equals("com.kakao.home") || pkg.equals(context.getPackageName())) {
                unlocked = true;
            }

        }
        return unlocked;
    }

    /**
     * With isNotiOrPopup on, messages of type "T" become a short toast instead of an activity.
     * Otherwise the configured popup activity is started, or PushPopupActivity when that class
     * cannot be loaded. Any exception is logged and swallowed.
     */
    private synchronized void showPopupActivity(Context context, Bundle extras) {
        try {
            NotificationExtras pmsNotiExtras = new NotificationExtras(extras);
            boolean flag = PushSettings.isNotiOrPopup(context);
            if (flag && pmsNotiExtras.msgType.equals("T")) {
                Toast.makeText(context, pmsNotiExtras.notiMsg, Toast.LENGTH_SHORT).show();
            } else {
                String pushPopupActivity = PushSettings.getPushPopupActivity(context);

                // An empty popup setting disables the popup entirely; the fallback class applies
                // only to a name that fails to load.
                if (StringUtil.isEmpty(pushPopupActivity)) {
                    return;
                }

                Class<?> popupActivityClass;
                try {
                    popupActivityClass = Class.forName(pushPopupActivity);
                } catch (ClassNotFoundException e) {
                    ApmsLogger.error(e.getMessage());
                    popupActivityClass = PushPopupActivity.class;
                }
                ApmsLogger.info("pushPopupActivity :" + pushPopupActivity);

                Intent popupIntent = new Intent(context, popupActivityClass);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
                // context. NO_HISTORY keeps the popup out of the back stack once the user leaves
                // it.
                popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                popupIntent.putExtras(extras);

                // With isPopupActivity on, the popup appears only when isUnlockedOnLauncher
                // agrees; otherwise it is started unconditionally.
                if (PushSettings.isPopupActivity(context)) {
                    if (isUnlockedOnLauncher(context)) {
                        context.startActivity(popupIntent);
                    }
                } else {
                    context.startActivity(popupIntent);
                }
            }
        } catch (Exception e) {
            ApmsLogger.error(e.getMessage());
        }
    }

    /**
     * True only on Jelly Bean or later, with a notiImg value that is non-empty and contains "http"
     * anywhere. Every other case, a null bundle included, throws here, is logged, and returns
     * false.
     */
    private boolean isImagePush(Bundle extras) {
        try {
            if (!DeviceUtils.isJellyBeanOrLater()) {
                throw new Exception("wrong os version");
            }

            String imageUrl = extras.getString("notiImg");
            ApmsLogger.info("notiImg:" + imageUrl);
            if (imageUrl == null || "".equals(imageUrl) || imageUrl.indexOf("http") == -1) {
                throw new Exception("no image type");
            }

            return true;
        } catch (Exception e) {
            ApmsLogger.error("isImagePush:" + e.getMessage());
        }

        return false;
    }

    /**
     * Formats the current local time as HHmm, so 21:05 becomes "2105", and lets DateUtils decide
     * whether it falls within the stored start and end strings.
     */
    private boolean isInDndWindow(String startTime, String endTime) {

        Date today = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        String strToday = sdf.format(today);

        return DateUtils.isInDoNotDisturbTime(startTime, endTime, strToday);
    }

    /**
     * Keeps a single summary notification, id 30000, for the grouped notifications. The
     * notification builders call it only on API 24 and up.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void showGroupSummary(Context context, NotificationManager sysNM) {

        StatusBarNotification[] notiArray = sysNM.getActiveNotifications();
        // Example: three notifications plus the summary give 4 − 1 = 3, which is above 1, so the
        // summary is rebuilt. A single notification cancels the summary.
        int notiCount = notiArray.length;

        // 30000 is the id of the group summary itself
        for (StatusBarNotification noti : notiArray) {
            if (noti.getId() == 30000) {
                notiCount--;
            }
        }
        
        if (notiCount > 1) {
            String channelId = DataKeyUtil.getValue(context, "noti_channel_id");
            if (StringUtil.isEmpty(channelId)) {
                channelId = "0";
            }
            
            NotificationCompat.Builder summaryBuilder = null;
            // Unlike the other builders, the summary uses a channel only when the app's target SDK
            // is also above 25.
            if(Build.VERSION.SDK_INT > 25 && PushSettings.getTargetSdkVersion(context) > 25){
                String channelString = resolveChannelId(context, sysNM, channelId);
                summaryBuilder = new NotificationCompat.Builder(context, channelString);
            } else {
                summaryBuilder = new NotificationCompat.Builder(context);
            }

            // Uses minimum priority and a fixed text under the app label. The inbox lists one line
            // per grouped notification, taken from its ticker text.
            summaryBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
            summaryBuilder.setContentTitle(PushSettings.getAppLabel(context));
            summaryBuilder.setContentText("새로운 메시지가 있습니다");
            summaryBuilder.setGroup("com.valtarel.sdk.notification_type");
            summaryBuilder.setGroupSummary(true);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            for (StatusBarNotification statusBarNotification : notiArray) {
                if (statusBarNotification.getId() != 30000) {
                    inboxStyle.addLine(statusBarNotification.getNotification().tickerText);
                }
            }

            summaryBuilder.setStyle(inboxStyle);

            int smallIcon = 0, largeIcon = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                smallIcon = PushSettings.getIconResId(context);
                largeIcon = PushSettings.getLargeIconResId(context);
                String backgroundColor = PushSettings.getNotiBackColor(context);
                // The color is parsed only when a background color is configured.
                if(backgroundColor != null) {
                    summaryBuilder.setColor(Color.parseColor(backgroundColor));    
                } 
            } else {
                smallIcon = PushSettings.getLargeIconResId(context);
            }
            
            ApmsLogger.info("small icon :" + smallIcon);
            if(smallIcon > 0) summaryBuilder.setSmallIcon(smallIcon);
            
            ApmsLogger.info("large icon :" + largeIcon);
            if(largeIcon > 0) summaryBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));

            // Posting under the same id replaces any earlier summary rather than adding a second
            // one.
            sysNM.notify(30000, summaryBuilder.build());
        } else {
            sysNM.cancel(30000);
        }
    }

    /**
     * The modulo keeps the result non-negative and within int range. For example, 5,000,000,000 ms
     * gives 5,000,000,000 − 2 × 2,147,483,647 = 705,032,706. Two messages in the same millisecond
     * get the same id, and the second notification replaces the first.
     */
    public int generateNotificationId() {
        return (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
    }

    /**
     * Returns the channel id to use, creating or rebuilding the channel so its badge, sound and
     * vibration follow the settings. Android lets an app change only the name and description of
     * an existing channel, so a mismatch is fixed by creating a channel under a new id.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private String resolveChannelId(Context context, NotificationManager nm, String currentChannel) {
        NotificationChannel currentNotificationChannel = nm.getNotificationChannel(currentChannel);
        
        boolean isShowBadge = PushSettings.isNotiOBadge(context);
        // Here only an explicit "Y" turns sound and vibration on, whereas the notification
        // builders also treat an unset flag as on.
        boolean isPlaySound = "Y".equals(DataKeyUtil.getValue(context, "ring_flag"));
        boolean isEnableVibe = "Y".equals(DataKeyUtil.getValue(context, "vibe_flag"));
        int inputImportance = PushSettings.getNotificationImportance(context);
        
        ApmsLogger.debug("AppSetting isShowBadge " + isShowBadge + " isPlaySound " + isPlaySound + " isEnableVibe " + isEnableVibe + " importance " + inputImportance);

        // No channel with this id yet: one is created from the current settings, and the id is
        // returned unchanged.
        if (currentNotificationChannel == null) {
            ApmsLogger.debug("notification initialized");
            
            NotificationChannel notificationChanel = new NotificationChannel(currentChannel, PushSettings.getNotificationChannelName(context), inputImportance);
            notificationChanel.setShowBadge(isShowBadge);
            notificationChanel.setDescription(PushSettings.getNotificationChannelDescription(context));
            notificationChanel.enableVibration(isEnableVibe);
            notificationChanel.enableLights(true);
            notificationChanel.setLightColor(1);
            notificationChanel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if(isEnableVibe) notificationChanel.setVibrationPattern(new long[]{1000,1000});

            // A positive resource id from settings becomes the channel sound; zero or less throws
            // into the catch, which picks the default notification sound. With sound off, the
            // channel is created silent.
            if (isPlaySound) {
                Uri soundInput;
                try {
                    int notiSound = PushSettings.getNotiSound(context);
                    if (notiSound > 0){
                        soundInput = Uri.parse("android.resource://" + context.getPackageName() + "/"
                                + notiSound);
                        ApmsLogger.debug("notiSound " + notiSound + " uri " + soundInput.toString());
                    } else {
                        throw new Exception("default ringtone is set");
                    }
                } catch (Exception e) {
                    soundInput = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ApmsLogger.error(e.getMessage());
                }
                
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

                notificationChanel.setSound(soundInput, audioAttributes);
                ApmsLogger.debug("setChannelSound ring with initialize notichannel");
            } else {
                notificationChanel.setSound(null, null);
                ApmsLogger.debug("setChannelSound muted with initialize notichannel");
            }
            nm.createNotificationChannel(notificationChanel);
            
            return currentChannel;
        } else {
            ApmsLogger.debug("notification is exist");

            // Name and description are refreshed on the existing channel; re-registering it
            // applies those two changes.
            currentNotificationChannel.setName(PushSettings.getNotificationChannelName(context));
            currentNotificationChannel.setDescription(PushSettings.getNotificationChannelDescription(context));
            
            // When settings let the user change the channel, it is kept as it is apart from name
            // and description, and no comparison is made.
            if(PushSettings.canModifyChannelByUser(context)) {
                nm.createNotificationChannel(currentNotificationChannel);
                return currentChannel;
            } else {
                boolean isShowBadgeOfChannel = currentNotificationChannel.canShowBadge();
                boolean isEnableVibeOfChannel = currentNotificationChannel.shouldVibrate();
                
                boolean isPlaySoundOfChannel = false;
                boolean isPlaySoundOfSetting = false;
                
                // For a channel that has a sound, the expected URI is built as at creation.
                // isPlaySoundOfSetting ends true when the channel's URI differs, for example a
                // channel with the default sound after a custom resource id was configured.
                if(currentNotificationChannel.getSound() != null) {
                    isPlaySoundOfChannel = true;
                    
                    int notiSound = PushSettings.getNotiSound(context);
                    Uri soundInput;
                    if (notiSound > 0){
                        soundInput = Uri.parse("android.resource://" + context.getPackageName() + "/"
                                + notiSound);
                    } else {
                        soundInput = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    }
                    ApmsLogger.debug("channel : " + currentNotificationChannel.getSound().toString() + " set : " + soundInput.toString());
                    if(!currentNotificationChannel.getSound().toString().equals(soundInput.toString())) {
                        isPlaySoundOfSetting = true;
                    }
                }
                
                String isShowBadgeOfChannelStr = isShowBadgeOfChannel ? "Y" : "N";
                String isPlaySoundOfChannelStr = isPlaySoundOfChannel ? "Y" : "N";
                String isEnableVibeOfChannelStr = isEnableVibeOfChannel ? "Y" : "N";

                ApmsLogger.debug("ChannelSetting isShowBadge " + isShowBadgeOfChannelStr + " isPlaySound " + isPlaySoundOfChannelStr + " isEnableVibe " + isEnableVibeOfChannelStr);
                
                // Any difference leads to a rebuild. For example, ring_flag "Y" with a silent
                // channel compares true against false.
                if((isShowBadge != isShowBadgeOfChannel) || (isPlaySound != isPlaySoundOfChannel) || (isEnableVibe != isEnableVibeOfChannel) || (isPlaySoundOfSetting)) {
                    ApmsLogger.debug("notification setting is not matched");
                    
                    //기존 설정 초기화
                    List<NotificationChannel> list = nm.getNotificationChannels();
                    // Every channel and channel group of the app is deleted, not only the current
                    // one, before the replacement is created.
                    for (NotificationChannel notificationChannel : list) {
                        nm.deleteNotificationChannel(notificationChannel.getId());
                    }
                    List<NotificationChannelGroup> groups = nm.getNotificationChannelGroups();
                    for (NotificationChannelGroup ncg : groups) {
                        nm.deleteNotificationChannelGroup(ncg.getId());
                    }
                    
                    // The new id is the old numeric id plus one, so "0" becomes "1" and "7"
                    // becomes "8". A non-numeric id parses as 0 and yields "1".
                    int idOfString = 0;
                    try {
                        idOfString = Integer.parseInt(currentChannel);
                    } catch (Exception e) {
                        ApmsLogger.debug("currentChannel parsing " + e.getMessage());
                    }
                    idOfString++;
                    String newchannelString = "" + idOfString;
                    ApmsLogger.debug("newchannelString : " + newchannelString);
                    
                    // The replacement repeats the creation settings of the first branch under the
                    // new id.
                    NotificationChannel notificationChanel = new NotificationChannel(newchannelString, PushSettings.getNotificationChannelName(context), inputImportance);
                    notificationChanel.enableLights(true);
                    notificationChanel.setDescription(PushSettings.getNotificationChannelDescription(context));
                    notificationChanel.setShowBadge(isShowBadge);
                    notificationChanel.enableVibration(isEnableVibe);
                    notificationChanel.setLightColor(1);
                    notificationChanel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    if(isEnableVibe) notificationChanel.setVibrationPattern(new long[]{1000,1000});
                    
                    if (isPlaySound) {
                        Uri soundInput;
                        try {
                            int notiSound = PushSettings.getNotiSound(context);
                            if (notiSound > 0){
                                soundInput = Uri.parse("android.resource://" + context.getPackageName() + "/"
                                        + notiSound);
                                ApmsLogger.debug("notiSound " + notiSound + " uri " + soundInput.toString());
                            } else {
                                throw new Exception("default ringtone is set");
                            }
                        } catch (Exception e) {
                            soundInput = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            ApmsLogger.error(e.getMessage());
                        }
                        
                        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();

                        notificationChanel.setSound(soundInput, audioAttributes);
                        ApmsLogger.debug("setChannelSound ring with initialize notichannel");
                    } else {
                        notificationChanel.setSound(null, null);
                        ApmsLogger.debug("setChannelSound muted with initialize notichannel");
                    }
    
                    // The new id is saved under noti_channel_id, so later notifications and the
                    // next call start from it.
                    DataKeyUtil.setValue(context, "noti_channel_id", newchannelString);
                    nm.createNotificationChannel(notificationChanel);
    
                    return newchannelString;
                } else {
                    // Settings match, so the channel is re-registered with its refreshed name and
                    // description, and the same id is returned.
                    nm.createNotificationChannel(currentNotificationChannel);
                    return currentChannel;
                }
            }
        }
    }
}
