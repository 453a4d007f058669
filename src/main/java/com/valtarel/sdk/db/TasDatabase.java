/*
 * Holds a second single-instance SQLite helper with an event queue and a key/value table. Events
 * go in through insertEvent or insertEventValues and come back in full through queryEvents, whose
 * Cursor the caller must close. Any upgrade drops both tables and rebuilds them, so no stored rows
 * survive a version change.
 */
package com.valtarel.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarel.sdk.common.util.ApmsLogger;
import com.valtarel.sdk.core.sqlite.BaseDbHelper;
import com.valtarel.sdk.model.EventRecord;

public class TasDatabase extends BaseDbHelper {

    private static TasDatabase inst;

    /**
     * Created once on the first call; contexts passed on later calls are ignored.
     */
    public static TasDatabase getInstance(Context context) {
        if (inst == null) {
            inst = new TasDatabase(context);
        }
        return inst;
    }

    private TasDatabase(Context context) {
        super(context);
        dbName = "tas_1.0.db";
        dbVersion = 1;
    }

    @Override
    protected void onCreate(SQLiteDatabase db) {
        ApmsLogger.info("onDBCreate");

        db.execSQL("CREATE TABLE TBL_EVENT(" +
                " _id INTEGER PRIMARY KEY AUTOINCREMENT, KEY TEXT, VALUE TEXT );");
        db.execSQL("CREATE TABLE TBL_DATA_ID(" +
                " KEY TEXT, VALUE TEXT );");
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change is handled the same way, and the drops must come first because
        // onCreate's CREATE TABLE statements would fail on tables that already exist.
        ApmsLogger.info("onUpgrade:Upgrading database from version " + oldVersion + " to " + newVersion);

        // Drop existing tables
        db.execSQL("DROP TABLE IF EXISTS TBL_EVENT");
        db.execSQL("DROP TABLE IF EXISTS TBL_DATA_ID");

        // Create tables with the new schema
        onCreate(db);
    }

    @Override
    protected void onError(Exception e) {
        ApmsLogger.error("printError:" + e.getMessage());
        e.printStackTrace();
    }

    /**
     * Returns all events with no ORDER BY, so no order is promised; the caller must close the
     * cursor.
     */
    public Cursor queryEvents() {
        return rawQuery("SELECT * FROM TBL_EVENT", null);
    }

    public long insertEvent(EventRecord event) {
        ContentValues values = new ContentValues();
        values.put("KEY", event.key);
        values.put("VALUE", event.value);

        return insertEventValues(values);
    }

    public long insertEventValues(ContentValues values) {
        return insert("TBL_EVENT", null, values);
    }


}
