package com.valtarel.sdk.h;

import android.os.Bundle;

/**
 * The name the app's push classes use for {@link com.valtarel.sdk.data.PushMsg}.
 */
public class NotificationExtras extends com.valtarel.sdk.model.NotificationExtras {

    public NotificationExtras(Bundle extras) {
        super(extras);
    }
}
