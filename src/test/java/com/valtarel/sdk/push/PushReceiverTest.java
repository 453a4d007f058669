package com.valtarel.sdk.push;

import static com.valtarel.sdk.SdkTestSupport.push;
import static com.valtarel.sdk.SdkTestSupport.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.push.CustomPushPopupActivity;
import com.valtarel.sdk.ApmsSdk;
import com.valtarel.sdk.SdkTestSupport;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.PrefsStore;
import com.valtarel.sdk.common.util.PushSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        service = Robolectric.setupService(FCMPushService.class);
        service.onNewToken("fcm-token");
        sender = PushSettings.getGcmProjectId(context);
        DataKeyUtil.setValue(context, "noti_flag", "Y");
    }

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

        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(CustomPushPopupActivity.class.getName(), started.getComponent().getClassName());
        CustomPushPopupActivity popup = Robolectric.buildActivity(CustomPushPopupActivity.class, started).setup().get();
        assertEquals("Parcel shipped", ((TextView) popup.findViewById(R.id.pms_push_title)).getText().toString());
        assertEquals("Your parcel 2001 has left the warehouse.",
                ((TextView) popup.findViewById(R.id.pms_txt_msg)).getText().toString());
    }

    @Test
    public void withTheAlertFlagOffNoPopupOpens() {
        ApmsSdk.getInstance(context).setAlertFlag(false);
        receive(service, push(sender, "2002", "Y"));

        assertNotNull(shown("2002"));
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void tappingForwardsTheExtrasAndDismissingLowersTheBadge() throws Exception {
        DataKeyUtil.setValue(context, "launcher_badge_enabled", "Y");
        DataKeyUtil.setValue(context, "launcher_badge_auto_update_enabled", "Y");
        receive(service, push(sender, "2003", "N"));
        receive(service, push(sender, "2004", "N"));
        assertEquals(2, new PrefsStore(context).getInt("pref_badge_count"));

        shown("2003").contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent forwarded = lastBroadcast(PushSettings.getNotiReceiverAction(context));
        assertEquals("2003", forwarded.getStringExtra("i"));
        assertEquals("{\"l\":\"1|2003\"}", forwarded.getStringExtra("d"));
        assertEquals(1, new PrefsStore(context).getInt("pref_badge_count"));

        shown("2004").deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new PrefsStore(context).getInt("pref_badge_count"));
        assertEquals(0, lastBroadcast("android.intent.action.BADGE_COUNT_UPDATE").getIntExtra("badge_count", -1));
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no broadcast " + action);
    }
}
