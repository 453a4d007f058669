/*
 * Stores and reads single string values by key in the PmsDatabase key-value table, which the
 * settings code uses as its persistent store. Null arguments are logged and ignored, never thrown.
 * Reads answer "" whenever nothing can be read.
 */
package com.valtarel.sdk.common.util;

import android.content.Context;
import android.database.Cursor;

import com.valtarel.sdk.db.PmsDatabase;
import com.valtarel.sdk.model.KeyValueRecord;

public class DataKeyUtil {

    public static void setValue(Context c, String key, String value) {
        if (c == null) {
            ApmsLogger.error("[DataKeyUtil] context cannot be null");
            return;
        }

        if (key == null) {
            ApmsLogger.error("[DataKeyUtil] key cannot be null");
            return;
        }

        if (value == null) {
            ApmsLogger.error("[DataKeyUtil] value cannot be null");
            return;
        }
        PmsDatabase pmsDb = PmsDatabase.getInstance(c);
        // An existing key is read back first, so the row is rewritten only when the new value
        // differs. An equal value causes no write.
        if (pmsDb.countData(key) > 0) {
            Cursor cursor = pmsDb.queryData(key);
            cursor.moveToFirst();
            KeyValueRecord record = new KeyValueRecord(cursor);
            if (!value.equals(record.value)) {
            	pmsDb.putData(key, value);
            }
            
            if (cursor != null && !cursor.isClosed()) {
    			cursor.close();
    		}
            
        } else {
            // No row exists for this key yet, so a new record is inserted instead of updated.
            KeyValueRecord record = new KeyValueRecord();
            record.key = key;
            record.value = value;
            pmsDb.insertKeyValue(record);
        }
    }

    public static String getValue(Context c, String key) {
        if (c == null) {
            ApmsLogger.error("[DataKeyUtil] context cannot be null");
            return "";
        }

        if (key == null) {
            ApmsLogger.error("[DataKeyUtil] key cannot be null");
            return "";
        }

        PmsDatabase pmsDb = PmsDatabase.getInstance(c);
        Cursor cursor = pmsDb.queryData(key);

        if(cursor == null) {
			ApmsLogger.error("[DataKeyUtil] getDBKey: Cursor null");
			return "";
		}

		// Any exception while reading the first row returns "". The finally block still closes the
		// cursor.
		try {
			cursor.moveToFirst();
			KeyValueRecord record = new KeyValueRecord(cursor);
			return record.value;
		} catch(Exception e) {
			return "";
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
    }
}
