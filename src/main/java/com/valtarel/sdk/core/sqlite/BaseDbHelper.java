/*
 * Wraps one SQLiteOpenHelper, built on first use, behind four calls that callers use for queries
 * and writes. Each call goes through getDatabase, which builds the helper once under the object's
 * lock and forwards its create and upgrade callbacks to the subclass's abstract methods. Any
 * exception, including one raised while opening the file, is caught in the call that triggered it.
 */
package com.valtarel.sdk.core.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the SDK's databases. Subclasses set dbName and dbVersion after super(), so the file is
 * opened on first use, not here. A failed call is handed to onError and returns null or -1.
 */
public abstract class BaseDbHelper {

    /**
     * Read only when getDatabase first builds the helper, so a change after the first query or
     * write has no effect.
     */
    protected String dbName;
    protected int dbVersion;

    private final Context context;
    private SQLiteOpenHelper openHelper;

    public BaseDbHelper(Context context) {
        // Keeps the application context, so the helper does not hold on to an activity passed in.
        this.context = context.getApplicationContext();
    }

    protected abstract void onCreate(SQLiteDatabase db);

    protected abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    protected abstract void onError(Exception e);

    private synchronized SQLiteDatabase getDatabase() {
        if (openHelper == null) {
            // Built once and reused by every later call, so dbName and dbVersion must be set
            // before the first query or write.
            openHelper = new SQLiteOpenHelper(context, dbName, null, dbVersion) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    BaseDbHelper.this.onCreate(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    BaseDbHelper.this.onUpgrade(db, oldVersion, newVersion);
                }
            };
        }
        // Opening also runs onCreate for a new file or onUpgrade for an older version, inside the
        // caller's try block, so their failures reach onError too.
        return openHelper.getWritableDatabase();
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return getDatabase().rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            onError(e);
            // Callers must check for null before reading the cursor.
            return null;
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return getDatabase().insert(table, nullColumnHack, values);
        } catch (Exception e) {
            onError(e);
            return -1;
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return getDatabase().update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            onError(e);
            // -1 is kept apart from 0, which means no row matched.
            return -1;
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return getDatabase().delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            onError(e);
            return -1;
        }
    }
}
