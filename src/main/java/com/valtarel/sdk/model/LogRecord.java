/*
 * Copies one TBL_LOGS row from a cursor into public string fields, one column per field.
 */
package com.valtarel.sdk.model;

import android.database.Cursor;

/**
 * A row of TBL_LOGS: an API call log (flag "A") or a private log (flag "P").
 */
public class LogRecord {

    public String date;
    public String time;
    public String logTypeFlag;
    public String api;
    public String param;
    public String result;
    public String privateLog;

    public LogRecord() {
    }

    /**
     * Each of the seven columns is looked up with getColumnIndexOrThrow, so a query that left one
     * out throws IllegalArgumentException; the cursor's current row is read and its position is
     * not moved.
     */
    public LogRecord(Cursor cursor) {
        date = cursor.getString(cursor.getColumnIndexOrThrow("_DATE"));
        time = cursor.getString(cursor.getColumnIndexOrThrow("_TIME"));
        logTypeFlag = cursor.getString(cursor.getColumnIndexOrThrow("LOG_TYPE_FLAG"));
        api = cursor.getString(cursor.getColumnIndexOrThrow("API"));
        param = cursor.getString(cursor.getColumnIndexOrThrow("PARAM"));
        result = cursor.getString(cursor.getColumnIndexOrThrow("RESULT"));
        privateLog = cursor.getString(cursor.getColumnIndexOrThrow("PRIVATELOG"));
    }
}
