package com.mibenia.ehanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/**
 * The start (README): runs the launcher in Robolectric against the stand-in server, follows the
 * screens it opens until start-up has settled, and prints what the last one shows. Not part of
 * the test suite; run it with mvn -q test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIn standIn = AppTestSupport.startStandIn();
        try {
            AppTestSupport.grantStartPermissions();
            Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
            // A screen has settled when it has opened no other within five seconds.
            for (Activity next; ; screen = next) {
                Activity current = screen;
                // The lambda takes current because screen is reassigned each turn and so is not
                // effectively final.
                AppTestSupport.settle(() -> shadowOf(current).peekNextStartedActivity() != null, 5000);
                // Null when the screen started nothing, which ends the walk; screen then holds the
                // last screen.
                next = AppTestSupport.startNext(current);
                if (next == null) {
                    break;
                }
            }
            System.out.println("Screen: " + screen.getClass().getName());
            System.out.println("Shows:" + AppTestSupport.screenText(screen));
        } finally {
            // Stops the server and clears its properties even when a screen throws.
            AppTestSupport.stopStandIn(standIn);
        }
    }
}
