/*
 * Drives the app's login and logout under Robolectric and checks both sides of the push SDK: the
 * device record in the store behind standIn, and what the SDK keeps in PushSettings and
 * DataKeyUtil. setUp stores a fixed FCM token first, so each login certifies the device with the
 * token the first test compares. logInAndCertify is the entry point the tests share: it logs in,
 * then polls until the licence flag is written. The MQTT test starts a local Moquette broker,
 * retains a message on the app key's topic and points the SDK at the broker before logging in.
 */
package com.valtarel.sdk;

import static com.mibenia.ehanex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.Button;

import com.mibenia.ehanex.AppTestSupport;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.StandInTest;
import com.mibenia.ehanex.mypage.MyPageRainbowActivity;
import com.valtarel.sdk.api.request.LoginPmsRequest;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.PushSettings;
import com.valtarel.sdk.push.FCMPushService;

import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/** The SDK and its own server (the stand-in's push server) from the app's login, and MQTT push. */
@RunWith(RobolectricTestRunner.class)
public class PushServerTest extends StandInTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test so the token is already stored when the login certifies the device;
     * the first test expects exactly this token in the device record.
     */
    @Before
    public void setUp() throws Exception {
        // the token Firebase hands the device
        Robolectric.setupService(FCMPushService.class).onNewToken("fcm-device-token");
    }

    /**
     * Returns the live push section of the store, not a copy, so tests see devices added by the
     * login and can edit the app entry before it runs.
     */
    private JSONObject push() throws Exception {
        return standIn.store().data.getJSONObject("push");
    }

    private MyPageRainbowActivity logInAndCertify() throws Exception {
        MyPageRainbowActivity page = AppTestSupport.myPage("hong", "pass1234");
        // Polls instead of asserting at once, because the licence flag is empty until the SDK has
        // stored the certification answer.
        waitUntil(() -> !PushSettings.getLicenseFlag(context).isEmpty());
        return page;
    }

    @Test
    public void aLoginCertifiesTheDeviceAndTheLicenceAnswerRefusesTheRest() throws Exception {
        logInAndCertify();

        // Takes the first device record; the assertions below presume it is the one this login
        // certified.
        JSONObject device = push().getJSONArray("devices").getJSONObject(0);
        assertEquals("hong", device.getString("custId"));
        assertEquals("fcm-device-token", device.getString("pushToken"));
        // The ids the server issued for the device are the ones the SDK saved locally.
        assertEquals(device.getString("appUserId"), PushSettings.getAppUserId(context));
        assertEquals(device.getString("encKey"), PushSettings.getEncKey(context));
        // Going by the test's name, this licence answer is what makes the requests checked below
        // get refused.
        assertEquals("P", PushSettings.getLicenseFlag(context));
        // The do-not-disturb start the server sent reaches DataKeyUtil's etq_start key.
        assertEquals("2200", DataKeyUtil.getValue(context, "etq_start"));
        // the login's loginPms (and setConfig, collectLog) never left the device
        String[] code = new String[1];
        // The lambda stores the result code in a one-element array because it can only capture
        // effectively final locals. The assertion that follows relies on the callback having run
        // before loginPms returns.
        new LoginPmsRequest(context).loginPms("hong", null, (result, body) -> code[0] = result);
        assertEquals("906", code[0]);
        assertFalse(device.has("loginPms.m") || device.has("setConfig.m") || device.has("collectLog.m"));
    }

    @Test
    public void logoutEndsTheMembersPushLoginOnTheDevice() throws Exception {
        MyPageRainbowActivity page = logInAndCertify();
        // Opens the settings tab and idles the main looper so the tab's views, including rlLogout,
        // exist before they are clicked.
        page.findViewById(R.id.setting_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logout asks for confirmation, so the dialog's left button is clicked to complete it.
        page.findViewById(R.id.rlLogout).performClick();
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.left)).performClick();

        // Logout empties the customer id both in PushSettings and under the SDK's logined_cust_id
        // key.
        assertEquals("", PushSettings.getCustId(context));
        assertEquals("", DataKeyUtil.getValue(context, "logined_cust_id"));
        JSONObject device = push().getJSONArray("devices").getJSONObject(0);
        // No logoutPms request reached the device record, so on the server side it still names
        // hong.
        assertFalse(device.has("logoutPms.m"));
        assertEquals("hong", device.getString("custId"));
    }

    @Test
    public void aMessageFromTheMqttBrokerBecomesANotification() throws Exception {
        Server broker = new Server();
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        // Port 0 lets the OS choose a free port, which is read back through getPort below.
        // Persistence is off, so nothing carries over between runs.
        config.setProperty("port", "0");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        broker.startServer(config);
        // The finally block stops the broker even when an assertion fails, so its port and threads
        // don't outlive the test.
        try {
            // kept for whoever subscribes to the app's topic, whenever they do
            JSONObject message = new JSONObject().put("i", "3001").put("t", "T").put("notiTitle", "Parcel shipped")
                    .put("notiMsg", "Your parcel 3001 has left the warehouse.").put("popupFlag", "N");
            // The topic is the app's appKey from the store. The message is retained and sent at
            // AT_LEAST_ONCE, so a client that subscribes only after login still receives it.
            broker.internalPublish(MqttMessageBuilders.publish().topicName(push().getJSONObject("app").getString("appKey"))
                    .qos(MqttQoS.AT_LEAST_ONCE).retained(true)
                    .payload(Unpooled.copiedBuffer(message.toString(), StandardCharsets.UTF_8)).build(), "stand-in");
            // Turns MQTT on in the SDK and points it at the broker's real port; both are set
            // before the login runs.
            DataKeyUtil.setValue(context, "mqtt_flag", "Y");
            DataKeyUtil.setValue(context, "mqtt_server_tcp_url", "tcp://127.0.0.1:" + broker.getPort());
            // Moves the do-not-disturb window to start one hour from now and end two hours from
            // now, so the message falls outside it. For example, at 14:20 the window is 1520 to
            // 1620; at 23:30 it is 0030 to 0130, which still excludes 2330.
            SimpleDateFormat hhmm = new SimpleDateFormat("HHmm");
            long now = System.currentTimeMillis();
            push().getJSONObject("app").put("etqStart", hhmm.format(new Date(now + 3600000)))
                    .put("etqEnd", hhmm.format(new Date(now + 7200000)));

            // After the login, the retained message is expected to reach the SDK's MQTT client.
            logInAndCertify();

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Polls until some notification is posted, because delivery from the broker is
            // asynchronous.
            waitUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
            Notification shown = shadowOf(nm).getAllNotifications().get(0);
            // The notification's title and text come from the message's notiTitle and notiMsg
            // fields.
            assertEquals("Parcel shipped", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("Your parcel 3001 has left the warehouse.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        } finally {
            broker.stopServer();
        }
    }
}
