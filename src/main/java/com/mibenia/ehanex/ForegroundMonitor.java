package com.mibenia.ehanex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mibenia.ehanex.base.LogUtil;

/**
 * Follows whether one of the app's screens is in front, so that the log shows when the app goes
 * to the background and comes back (a card payment hands over to the card company's app and
 * returns).
 */
public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ForegroundMonitor";

    /**
     * The number of the app's activities between onStart and onStop. A value of 0 means no screen
     * of the app is visible.
     */
    private int startedActivities;

    /**
     * Each call registers a separate monitor, so installing twice logs every change twice.
     */
    public static void install(Application application) {
        application.registerActivityLifecycleCallbacks(new ForegroundMonitor());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Logs only the step from 0 to 1. Moving between the app's own screens logs nothing,
        // because the next screen starts before the last one stops.
        if (startedActivities++ == 0) {
            LogUtil.debug(TAG, "foreground: " + activity.getLocalClassName());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Logs only when the last started activity stops.
        if (--startedActivities == 0) {
            LogUtil.debug(TAG, "background: " + activity.getLocalClassName());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
