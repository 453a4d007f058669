/*
 * Logs each broadcast it receives, adding the action when there is one, and keeps a reference to
 * the latest intent in lastIntent.
 */
package com.valtarel.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valtarel.sdk.common.util.ApmsLogger;

public class NotificationReceiver extends BroadcastReceiver {

    private Intent lastIntent;

    @Override
    public void onReceive(Context context, Intent intent) {

        lastIntent = intent;

        StringBuilder sb = new StringBuilder();
        sb.append("[NotificationReceiver] onReceive()");

        // A null or empty action is left out of the log line.
        if (!TextUtils.isEmpty(intent.getAction())) {
            sb.append(" action=" + intent.getAction());
        }

        ApmsLogger.info(sb.toString());
    }
}
