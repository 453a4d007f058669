package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric, the crash reporting set-up, which no registry serves: it sets up nothing,
 * so no report leaves the app.
 */
public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
