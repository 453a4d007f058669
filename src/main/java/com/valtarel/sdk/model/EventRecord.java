package com.valtarel.sdk.model;

import android.database.Cursor;

/**
 * A row of TBL_EVENT: a tracking event kept for a later retry, its type under key and its payload
 * under value.
 */
public class EventRecord {

    public String key;
    public String value;

    public EventRecord() {
    }

    /**
     * Reads the current row. KEY and VALUE must be among the query's columns, or this throws.
     */
    public EventRecord(Cursor cursor) {
        key = cursor.getString(cursor.getColumnIndexOrThrow("KEY"));
        value = cursor.getString(cursor.getColumnIndexOrThrow("VALUE"));
    }
}
