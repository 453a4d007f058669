/*
 * Feeds pushes built by SdkTestSupport to a real FCMPushService under Robolectric, then checks
 * what it stores in PmsDatabase and posts to the NotificationManager. setUp resets the SDK
 * singletons, registers a token, reads the sender id the SDK expects and sets noti_flag to Y. By
 * default, therefore, a push from sender is both stored and shown. Each test then changes one
 * condition: a repeated message id, another sender, both flags off, or a do-not-disturb window
 * around the current time.
 */
package com.valtarel.sdk.push;

import static com.valtarel.sdk.SdkTestSupport.push;
import static com.valtarel.sdk.SdkTestSupport.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.valtarel.sdk.SdkTestSupport;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.PushSettings;
import com.valtarel.sdk.db.PmsDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FCMPushServiceTest {

    private Context context;
    private FCMPushService service;
    private String sender;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        context = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(FCMPushService.class);
        service.onNewToken("fcm-token");
        // Pushes must come from the SDK's stored GCM project id; SdkTestSupport.push puts that id
        // in the message's from field.
        sender = PushSettings.getGcmProjectId(context);
        // as the device certification stores it
        DataKeyUtil.setValue(context, "noti_flag", "Y");
    }

    private List<Notification> shownNotifications() {
        // Reads the notifications through Robolectric's shadow, which keeps every notification
        // posted so far in this test.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void aPushFromTheSenderIsStoredOnceAndNotified() {
        receive(service, push(sender, "1001", "N"));
        // The same message id arrives twice. One row and one notification show that the second
        // copy is dropped.
        receive(service, push(sender, "1001", "N"));

        assertEquals(1, PmsDatabase.getInstance(context).countRows("TBL_MSG"));
        // A newly received message is stored as unread.
        assertEquals("N", PmsDatabase.getInstance(context).getMessage("1001").readYn);
        List<Notification> shown = shownNotifications();
        assertEquals(1, shown.size());
        assertEquals("Parcel shipped", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your parcel 1001 has left the warehouse.",
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aPushFromAnotherSenderIsDropped() {
        // 999999 is any sender other than the project id.
        receive(service, push("999999", "1002", "N"));

        assertNull(PmsDatabase.getInstance(context).getMessage("1002"));
        assertEquals(0, shownNotifications().size());
    }

    @Test
    public void theNotificationOrMarketingFlagMustBeOnToNotify() {
        DataKeyUtil.setValue(context, "noti_flag", "N");
        DataKeyUtil.setValue(context, "mkt_flag", "N");
        receive(service, push(sender, "1003", "N"));
        // With both flags N the message is still stored; only the notification is held back.
        assertNotNull(PmsDatabase.getInstance(context).getMessage("1003"));
        assertEquals(0, shownNotifications().size());

        DataKeyUtil.setValue(context, "mkt_flag", "Y");
        receive(service, push(sender, "1004", "N"));
        // mkt_flag Y alone is enough to notify, even with noti_flag still N.
        assertEquals(1, shownNotifications().size());
    }

    @Test
    public void aPushInTheDoNotDisturbWindowIsNeitherStoredNorShown() {
        SimpleDateFormat hhmm = new SimpleDateFormat("HHmm");
        long now = System.currentTimeMillis();
        // A window from one hour before now to one hour after always contains now. For example, at
        // 14:20 it is 1320 to 1520; at 23:30 it is 2230 to 0030, which crosses midnight.
        DataKeyUtil.setValue(context, "etq_start", hhmm.format(new Date(now - 3600000)));
        DataKeyUtil.setValue(context, "etq_end", hhmm.format(new Date(now + 3600000)));
        receive(service, push(sender, "1005", "N"));

        // Unlike the flags case, a push inside the window is not stored either.
        assertNull(PmsDatabase.getInstance(context).getMessage("1005"));
        assertEquals(0, shownNotifications().size());
    }
}
