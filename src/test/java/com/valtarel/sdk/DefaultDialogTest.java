/*
 * Drives a popup push through the SDK's FCM service under Robolectric and checks the dialog
 * activity it starts. setUp calls resetSdk before each test and takes the application as the
 * context for the key store. The test registers a token, turns notifications on, names
 * DefaultDialog as the popup activity and sets both button labels in that store. It then delivers
 * a push built by SdkTestSupport. The started intent is built into the dialog, whose title and
 * content come from the push and whose buttons come from the stored labels.
 */
package com.valtarel.sdk;

import static com.valtarel.sdk.SdkTestSupport.push;
import static com.valtarel.sdk.SdkTestSupport.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.PushSettings;
import com.valtarel.sdk.push.FCMPushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultDialogTest {

    private Application context;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aPopupPushOpensTheDialogWithTitleContentAndTwoButtons() {
        FCMPushService service = Robolectric.setupService(FCMPushService.class);
        // The service is given a token before the push arrives.
        service.onNewToken("fcm-token");
        DataKeyUtil.setValue(context, "noti_flag", "Y");
        DataKeyUtil.setValue(context, "push_popup_activity", DefaultDialog.class.getName());
        DataKeyUtil.setValue(context, "leftButtonText", "Close");
        DataKeyUtil.setValue(context, "rightButtonText", "Open");
        // The push uses the project id that the SDK itself reports, so the two match; 3001
        // reappears in the expected content text.
        receive(service, push(PushSettings.getGcmProjectId(context), "3001", "Y"));

        // The service starts the popup from the application, so the start is recorded on the
        // application's shadow and not on an activity's.
        Intent started = shadowOf(context).getNextStartedActivity();
        DefaultDialog dialog = Robolectric.buildActivity(DefaultDialog.class, started).setup().get();
        assertEquals("Parcel shipped", ((TextView) dialog.findViewById(ViewIds.dialog_textview_title)).getText().toString());
        assertEquals("Your parcel 3001 has left the warehouse.",
                ((TextView) dialog.findViewById(ViewIds.dialog_textview_content)).getText().toString());
        Button left = dialog.findViewById(ViewIds.dialog_button_left);
        Button right = dialog.findViewById(ViewIds.dialog_button_right);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals("Close", left.getText().toString());
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("Open", right.getText().toString());

        // Clicking the left button closes the popup by finishing the activity.
        left.performClick();
        assertTrue(dialog.isFinishing());
    }
}
