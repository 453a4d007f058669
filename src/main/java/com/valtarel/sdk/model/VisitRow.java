package com.valtarel.sdk.model;

import android.database.Cursor;

/**
 * A row of TBL_VISIT: a screen code and the time it was visited.
 */
public class VisitRow {

    public String id;
    public String visitCode;
    public String visitTime;

    /**
     * KEY holds the screen code and TIME the visit time. _id must be selected too, or this throws.
     */
    public VisitRow(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        visitCode = cursor.getString(cursor.getColumnIndexOrThrow("KEY"));
        visitTime = cursor.getString(cursor.getColumnIndexOrThrow("TIME"));
    }
}
