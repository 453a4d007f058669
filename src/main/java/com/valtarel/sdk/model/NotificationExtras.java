package com.valtarel.sdk.model;

import android.os.Bundle;

import com.valtarel.sdk.data.PushMsg;

/**
 * The name PushReceiver, FCMPushService, DefaultDialog and the app's push classes use for
 * {@link PushMsg}.
 */
public class NotificationExtras extends PushMsg {

    /**
     * Adds nothing; every field comes from PushMsg reading the extras.
     */
    public NotificationExtras(Bundle extras) {
        super(extras);
    }
}
