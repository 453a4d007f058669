package com.mibenia.ehanex;

import static com.mibenia.ehanex.AppTestSupport.grantStartPermissions;
import static com.mibenia.ehanex.AppTestSupport.screenText;
import static com.mibenia.ehanex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.mibenia.ehanex.dialog.MessageDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the launcher checks its version with the server and goes on to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends StandInTest {
    private JSONObject version() throws Exception {
        return standIn.store().data.getJSONObject("version");
    }

    @Test
    public void anUpToDateAppGoesOnToTheLoginScreen() throws Exception {
        grantStartPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The next activity is started only once the version answer arrives, so it is polled for
        // instead of being read right after setup.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Going on to the login screen also finishes the launcher.
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutPermissionsThePermissionScreenComesFirst() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Missing permissions lead to a start for result, which the shadow records apart from
        // plain starts, so the result queue is the one polled.
        waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PermissionPopupActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aForcedUpdateAsksForTheUpdateAndEndsWhenRefused() throws Exception {
        // Raising minimum as well as latest is what makes this an update the app must take before
        // going on.
        version().put("latest", 2).put("minimum", 2);
        grantStartPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertTrue(screenText(main).contains(main.getString(R.string.new_version)));
        // The right button refuses the update; the checks below show that refusing finishes the
        // launcher with no next activity.
        clickRight(ShadowDialog.getLatestDialog());
        assertTrue(main.isFinishing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aServiceThatMayNotRunShowsItsMessageAndEnds() throws Exception {
        // An avail_yn of N makes the app show the version record's own message instead of going
        // on.
        version().put("avail_yn", "N");
        grantStartPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertTrue(screenText(main).contains(version().getString("message")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Button) dialog.findViewById(R.id.left)).performClick();
        assertTrue(main.isFinishing());
    }

    /**
     * Fails the test with a plain assertion if the dialog has no right button, rather than with a
     * NullPointerException on the click.
     */
    private static void clickRight(Dialog dialog) {
        Button right = dialog.findViewById(R.id.right);
        assertNotNull(right);
        right.performClick();
    }
}
