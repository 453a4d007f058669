package com.valtarel.sdk.model;

import android.database.Cursor;

/**
 * A row of TBL_LOGIN_CHECK: a customer id and the time it was first certified.
 */
public class CustomerRecord {

    public String custId;
    public String date;

    public CustomerRecord() {
    }

    /**
     * Reads the current row; a missing CUST_ID or DATE column throws IllegalArgumentException.
     */
    public CustomerRecord(Cursor cursor) {
        custId = cursor.getString(cursor.getColumnIndexOrThrow("CUST_ID"));
        date = cursor.getString(cursor.getColumnIndexOrThrow("DATE"));
    }
}
