package com.valtarel.sdk.model;

import android.database.Cursor;

/**
 * A row of TBL_DATA: one setting's key and value.
 */
public class KeyValueRecord {

    public String key;
    public String value;

    public KeyValueRecord() {
    }

    /**
     * Reads the current row; both columns must be selected, or this throws.
     */
    public KeyValueRecord(Cursor cursor) {
        key = cursor.getString(cursor.getColumnIndexOrThrow("KEY"));
        value = cursor.getString(cursor.getColumnIndexOrThrow("VALUE"));
    }
}
