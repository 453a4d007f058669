package com.valtarel.sdk.data;

import android.os.Bundle;

/**
 * A push message read from the extras PushReceiver puts on its intents. Some values are kept under
 * two names, as the SDK's screens read them.
 */
public class PushMsg {

    /** Extra "i". */
    public String msgId;
    /** Extra "t": "T" text, "H" HTML, "L" link. */
    public String msgType;
    public String messageType;
    public String notiTitle;
    public String title;
    public String notiMsg;
    public String content;
    /** Extra "message": the popup's text, or for "H" and "L" its HTML or URL. */
    public String message;
    public String msg;
    public String richContent;
    /** Extra "notiImg". */
    public String imageUrl;
    public String popupFlag;
    /** Extra "d": the app's own JSON data. */
    public String data;

    /**
     * Extras that are absent leave their fields null; a null Bundle throws.
     */
    public PushMsg(Bundle extras) {
        msgId = extras.getString("i");
        // Each chained assignment stores one extra under all of its names, so the aliases start
        // equal. Changing one later leaves the others as they were.
        msgType = messageType = extras.getString("t");
        notiTitle = title = extras.getString("notiTitle");
        notiMsg = content = extras.getString("notiMsg");
        message = msg = richContent = extras.getString("message");
        imageUrl = extras.getString("notiImg");
        popupFlag = extras.getString("popupFlag");
        data = extras.getString("d");
    }
}
