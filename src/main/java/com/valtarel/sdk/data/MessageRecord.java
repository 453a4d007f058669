package com.valtarel.sdk.data;

import android.content.Context;

/**
 * The name ReadMsgRequest uses for {@link com.valtarel.sdk.model.MessageRecord}.
 */
public class MessageRecord extends com.valtarel.sdk.model.MessageRecord {

    /**
     * Calls the no-argument super constructor, so every field starts null.
     */
    public MessageRecord(Context context) {
    }
}
