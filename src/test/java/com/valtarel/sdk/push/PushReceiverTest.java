/*
 * Checks how the push SDK's FCM service handles incoming messages under Robolectric: whether a
 * popup activity starts, what the posted notifications carry, what their tap and delete intents
 * broadcast, and how the stored badge count moves. Each test hands the service a RemoteMessage
 * built with the sender read in setUp. It then inspects started activities, notifications and
 * broadcasts through Robolectric shadows. setUp resets the SDK, gives the service a token and
 * stores noti_flag as Y before every test.
 */
package com.valtarel.sdk.push;

import static com.valtarel.sdk.SdkTestSupport.push;
import static com.valtarel.sdk.SdkTestSupport.pushData;
import static com.valtarel.sdk.SdkTestSupport.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.push.CustomPushPopupActivity;
import com.valtarel.sdk.ApmsSdk;
import com.valtarel.sdk.SdkTestSupport;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.PopupConfig;
import com.valtarel.sdk.common.util.PrefsStore;
import com.valtarel.sdk.common.util.PushSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private Application context;
    private FCMPushService service;
    private String sender;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        context = RuntimeEnvironment.getApplication();
        // The service is created through Robolectric so that it has a context, and it gets a token
        // before any message arrives.
        service = Robolectric.setupService(FCMPushService.class);
        service.onNewToken("fcm-token");
        sender = PushSettings.getGcmProjectId(context);
        DataKeyUtil.setValue(context, "noti_flag", "Y");
    }

    /**
     * Returns the first posted notification whose text contains the message id, which each test's
     * message body includes, or null when none matches.
     */
    private Notification shown(String msgId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(nm).getAllNotifications()) {
            if (notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(msgId)) {
                return notification;
            }
        }
        return null;
    }

    @Test
    public void aPopupPushOpensTheConfiguredPopupShowingTheMessage() {
        receive(service, push(sender, "2001", "Y"));

        // A popup push starts the app's CustomPushPopupActivity from the application context; the
        // recorded intent is then used to build that popup.
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(CustomPushPopupActivity.class.getName(), started.getComponent().getClassName());
        CustomPushPopupActivity popup = Robolectric.buildActivity(CustomPushPopupActivity.class, started).setup().get();
        assertEquals("Parcel shipped", ((TextView) popup.findViewById(R.id.pms_push_title)).getText().toString());
        assertEquals("Your parcel 2001 has left the warehouse.",
                ((TextView) popup.findViewById(R.id.pms_txt_msg)).getText().toString());
    }

    @Test
    public void aPushArrivingInTheOpenPopupIsTheOneItsDetailButtonForwards() {
        receive(service, push(sender, "2009", "Y"));
        ActivityController<CustomPushPopupActivity> popup = Robolectric.buildActivity(CustomPushPopupActivity.class,
                shadowOf(context).getNextStartedActivity()).setup();
        receive(service, push(sender, "2010", "Y"));
        // newIntent hands the second push to the popup that is already open. Its detail button
        // must then forward 2010, the newer message, not the one it opened with.
        popup.newIntent(shadowOf(context).getNextStartedActivity());

        popup.get().findViewById(R.id.pms_btn_detail).performClick();
        assertEquals("2010", lastBroadcast(PushSettings.getNotiReceiverAction(context)).getStringExtra("i"));
    }

    @Test
    public void withTheAlertFlagOffNoPopupOpens() {
        // With the alert flag off, the notification is still posted, but no activity starts.
        ApmsSdk.getInstance(context).setAlertFlag(false);
        receive(service, push(sender, "2002", "Y"));

        assertNotNull(shown("2002"));
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void tappingForwardsTheExtrasAndDismissingLowersTheBadge() throws Exception {
        DataKeyUtil.setValue(context, "launcher_badge_enabled", "Y");
        DataKeyUtil.setValue(context, "launcher_badge_auto_update_enabled", "Y");
        // The app's receiver marks the tapped message read, which certifies the device first; a
        // certification would clear the badge, which isn't what this test looks at.
        DataKeyUtil.setValue(context, "launcher_badge_auto_clear_enabled", "N");
        receive(service, push(sender, "2003", "N"));
        receive(service, push(sender, "2004", "N"));
        // With badge counting and auto update on, two pushes raise the stored count to 2.
        assertEquals(2, new PrefsStore(context).getInt("pref_badge_count"));

        // Sending the content intent acts as a tap. After the idle, the forwarded broadcast holds
        // the id in i and the link data in d, and the count drops to 1.
        shown("2003").contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent forwarded = lastBroadcast(PushSettings.getNotiReceiverAction(context));
        assertEquals("2003", forwarded.getStringExtra("i"));
        assertEquals("{\"l\":\"1|2003\"}", forwarded.getStringExtra("d"));
        assertEquals(1, new PrefsStore(context).getInt("pref_badge_count"));

        // Sending the delete intent acts as a dismissal. The count drops to 0, and a
        // BADGE_COUNT_UPDATE broadcast reports 0.
        shown("2004").deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new PrefsStore(context).getInt("pref_badge_count"));
        assertEquals(0, lastBroadcast("android.intent.action.BADGE_COUNT_UPDATE").getIntExtra("badge_count", -1));
    }

    @Test
    public void anImagePushShowsThePictureFetchedFromItsUrl() throws Exception {
        // The app's own large icon PNG is served, so the notification gets real image bytes to
        // decode.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/apms_noti_large_icon.png"));
        // Port 0 lets the system choose a free port, which is read back to build the image URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/parcel.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            Bundle data = pushData(sender, "2005", "N");
            data.putString("notiImg", "http://127.0.0.1:" + server.getAddress().getPort() + "/parcel.png");
            receive(service, new RemoteMessage(data));

            Notification notification = null;
            // Polls up to 100 times, about 250 ms per round, until a notification with the id
            // shows up.
            for (int i = 0; i < 100 && notification == null; i++) {
                // the fetch runs on Volley's threads; its answer comes back to the main looper
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                notification = shown("2005");
            }
            assertNotNull(notification);
            // The picture is in EXTRA_PICTURE, and the title is carried as EXTRA_TITLE_BIG.
            assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
            assertEquals("Parcel shipped", notification.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        } finally {
            // The server is stopped in finally, so the port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }

    /** Saves the app's rich popup layout as PushManager configures it, with its one button's tag. */
    private void saveRichPopupLook(String buttonTag) {
        PopupConfig config = new PopupConfig();
        config.init(context);
        config.setPackageName(context.getPackageName());
        config.setXmlAndDefaultFlag(true);
        config.setLayoutRichResIdByName("apms_rich_popup");
        config.setXmlRichButtonTypes("ImageView");
        config.setXmlRichButtonTagNames(buttonTag);
        // saveSettings stores the configured look, so a popup built afterwards reads it.
        config.saveSettings();
    }

    @Test
    public void anHtmlPushIsRenderedAsMarkupInTheSdkPopup() {
        saveRichPopupLook("button1");
        // push_popup_activity names the SDK's own PushPopupActivity instead of the app's custom
        // popup.
        DataKeyUtil.setValue(context, "push_popup_activity", PushPopupActivity.class.getName());
        Bundle data = pushData(sender, "2006", "Y");
        // With t set to H, the message text is expected to be rendered as markup.
        data.putString("t", "H");
        data.putString("message", "<p>Your parcel <b>2006</b> has left the warehouse.</p>");
        receive(service, new RemoteMessage(data));

        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(PushPopupActivity.class.getName(), started.getComponent().getClassName());
        PushPopupActivity popup = Robolectric.buildActivity(PushPopupActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) popup.getWindow().getDecorView().findViewWithTag("ContentWebView");
        // The content WebView gets the message through loadDataWithBaseURL, so no URL is ever
        // loaded.
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<p>Your parcel <b>2006</b>"));
    }

    @Test
    public void theSdkPopupOpensWithoutASavedLookOrWithAButtonTheLayoutLacks() {
        // The test has no assertion and passes as long as each popup builds without throwing. The
        // first has no saved look; the second has a look with button9, a tag the layout lacks.
        DataKeyUtil.setValue(context, "push_popup_activity", PushPopupActivity.class.getName());
        receive(service, push(sender, "2007", "Y"));
        Robolectric.buildActivity(PushPopupActivity.class, shadowOf(context).getNextStartedActivity()).setup();

        saveRichPopupLook("button9");
        Bundle data = pushData(sender, "2008", "Y");
        data.putString("t", "H");
        receive(service, new RemoteMessage(data));
        Robolectric.buildActivity(PushPopupActivity.class, shadowOf(context).getNextStartedActivity()).setup();
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        // Scans from the newest broadcast backwards so that the latest one with the action is
        // returned; if there is none, the test fails.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no broadcast " + action);
    }
}
