/*
 * Keeps one app-wide SQLite helper for push messages, message groups, logs, key/value data, login
 * checks and cart, purchase and visit queues. Writers build ContentValues from model records and
 * pass them to the inherited insert, update and delete helpers. Readers either return an open
 * Cursor, which the caller then owns and must close, or read a single row or count and close the
 * cursor themselves in a finally block. Count and lookup methods turn read errors into 0, null or
 * true instead of rethrowing. onCreate lays down every table, while onUpgrade only adds the
 * login-check table.
 */
package com.valtarel.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtarel.sdk.common.util.ApmsLogger;
import com.valtarel.sdk.core.sqlite.BaseDbHelper;
import com.valtarel.sdk.model.CustomerRecord;
import com.valtarel.sdk.model.KeyValueRecord;
import com.valtarel.sdk.model.LogRecord;
import com.valtarel.sdk.model.MessageRecord;

public class PmsDatabase extends BaseDbHelper {
	/**
	 * Shared instance, created on the first getInstance call and then reused for the life of the
	 * process.
	 */
	private static PmsDatabase inst;

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static PmsDatabase getInstance(Context context) {
		if (inst == null) {
			inst = new PmsDatabase(context);
		}
		return inst;
	}

	private PmsDatabase(Context context) {
		super(context);
		dbName = "pms_3.0.db";
		dbVersion = 33;
	}

	@Override
	protected void onCreate(SQLiteDatabase db) {
		ApmsLogger.info("onDBCreate");
		// Nine tables are created here; TBL_DATA and TBL_LOGIN_CHECK have no key or unique
		// constraint, so the same KEY or CUST_ID can be stored more than once.
		db.execSQL("CREATE TABLE TBL_MSG_GRP(" +
				" _id INTEGER PRIMARY KEY AUTOINCREMENT," +
				" USER_MSG_ID INTEGER," +
				" MSG_GRP_NM TEXT," +
				" MSG_TEXT TEXT," +
				" MSG_GRP_CD TEXT," +
				" MSG_ID INTEGER," +
				" MSG_TYPE TEXT," +
				" NEW_MSG_CNT INTEGER DEFAULT 0," +
				" REG_DATE TEXT" +
				" );");

		db.execSQL("CREATE TABLE TBL_MSG(" +
				" _id INTEGER PRIMARY KEY AUTOINCREMENT," +
				" USER_MSG_ID INTEGER," +
				" MSG_GRP_NM TEXT," +

				" APP_LINK TEXT," +
				" ICON_NAME TEXT," +
				" MSG_ID INTEGER," +
				" PUSH_TITLE TEXT," +
				" PUSH_MSG TEXT," +
				" MSG_TEXT TEXT," +
				" MAP1 TEXT," +
				" MAP2 TEXT," +
				" MAP3 TEXT," +
				" MSG_TYPE TEXT," +
				" READ_YN TEXT," +
				" DEL_YN TEXT," +
				" EXPIRE_DATE TEXT," +
				" REG_DATE TEXT," +
				" MSG_GRP_CD TEXT" +
				" );");

		db.execSQL("CREATE TABLE TBL_LOGS("+
				"_ID INTEGER PRIMARY KEY AUTOINCREMENT,"+
				" _DATE TEXT,"+
				" _TIME TEXT,"+
				" LOG_TYPE_FLAG TEXT,"+
				" API TEXT,"+
				" PARAM TEXT,"+
				" RESULT TEXT,"+
				" PRIVATELOG TEXT"+
				" );");

		db.execSQL("CREATE TABLE TBL_DATA(" +
				" KEY TEXT, VALUE TEXT );");

		db.execSQL("CREATE TABLE TBL_EVENT(" +
				" _id INTEGER PRIMARY KEY AUTOINCREMENT, KEY TEXT, VALUE TEXT );");

		db.execSQL("CREATE TABLE TBL_VISIT(" +
				" _id INTEGER PRIMARY KEY AUTOINCREMENT, KEY TEXT, TIME TEXT );");

		db.execSQL("CREATE TABLE TBL_CART(" +
				" _id INTEGER PRIMARY KEY AUTOINCREMENT, KEY TEXT, QUANTITY TEXT, TIME TEXT );");

		db.execSQL("CREATE TABLE TBL_PURCHASE(" +
				" _id INTEGER PRIMARY KEY AUTOINCREMENT, KEY TEXT, QUANTITY TEXT, UNITS TEXT, TIME TEXT );");

		db.execSQL("CREATE TABLE TBL_LOGIN_CHECK( CUST_ID TEXT, DATE TEXT );");
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ApmsLogger.info("onUpgrade:Upgrading database from version " + oldVersion + " to " + newVersion);
		// Only the login-check table is added; every other table and the rows in it are kept as
		// they are.
		db.execSQL("CREATE TABLE TBL_LOGIN_CHECK( CUST_ID TEXT, DATE TEXT );");
	}

	@Override
	protected void onError(Exception e) {
		ApmsLogger.error("printError:" + e.getMessage());
		e.printStackTrace();
	}

	/**
	 * Empties message groups, messages and logs, but keeps key/value data, events, visits, cart,
	 * purchases and login checks.
	 */
	public void clearTables() {
		delete("TBL_MSG_GRP", null, null);
		delete("TBL_MSG", null, null);
		delete("TBL_LOGS", null, null);
	}

	/**
	 * Changes only rows that already hold this KEY, and every one of them if the key appears more
	 * than once; a key that was never inserted stays absent, so first-time values go through
	 * insertKeyValue or insertData.
	 */
	public long putData(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("VALUE", value);

		return update("TBL_DATA", values, "KEY=?", new String[] { key });
	}

	public Cursor queryData(String key) {
		String query = "SELECT *  FROM TBL_DATA WHERE KEY=?";

		// The caller owns the returned Cursor and must close it; String.valueOf turns a null key
		// into the text "null", which the query then matches literally.
		return rawQuery(query, new String[] { String.valueOf(key) });
	}

	/**
	 * COUNT yields one row even when nothing matches, so the usual result is the match count; any
	 * exception while reading, including one from a null cursor, gives 0, and the finally block
	 * still closes a live cursor.
	 */
	public int countData(String key) {
		String query = "SELECT COUNT(0) FROM TBL_DATA WHERE KEY=?";

		Cursor cur = rawQuery(query, new String[] { String.valueOf(key) });

		int count = 0;

		try {
			if (cur.moveToFirst()) {
				count = cur.getInt(0);
			}
		} catch (Exception e) {
			return 0;
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}
		return count;

	}



	/**
	 * True when no TBL_LOGIN_CHECK row has this CUST_ID, and also when the lookup fails.
	 */
	public Boolean isCustomerAbsent(String custId) {
		String table = "TBL_LOGIN_CHECK";
		return isKeyAbsentInTable(custId, table);
	}





	/**
	 * Returns logs of one type for one day, oldest first by _ID; the caller must close the cursor.
	 */
	public Cursor queryLogs(String type, String date) {
		String query = "SELECT *  FROM TBL_LOGS WHERE LOG_TYPE_FLAG=? AND _DATE=? ORDER BY _ID ASC ";
		return rawQuery(query, new String[] { String.valueOf(type), String.valueOf(date) });
	}

	/**
	 * Each MessageRecord field goes into its matching TBL_MSG column, while _id is filled by
	 * AUTOINCREMENT.
	 */
	public long insertMessage(MessageRecord mr) {
		ContentValues values = new ContentValues();
		values.put("USER_MSG_ID", mr.userMsgId);
		values.put("MSG_GRP_NM", mr.msgGrpNm);
		values.put("APP_LINK", mr.appLink);
		values.put("ICON_NAME", mr.iconName);
		values.put("MSG_ID", mr.msgId);
		values.put("PUSH_TITLE", mr.pushTitle);
		values.put("PUSH_MSG", mr.pushMsg);
		values.put("MSG_TEXT", mr.msgText);
		values.put("MAP1", mr.map1);
		values.put("MAP2", mr.map2);
		values.put("MAP3", mr.map3);
		values.put("MSG_TYPE", mr.msgType);
		values.put("DEL_YN", mr.delYn);
		values.put("READ_YN", mr.readYn);
		values.put("EXPIRE_DATE", mr.expireDate);
		values.put("REG_DATE", mr.regDate);
		values.put("MSG_GRP_CD", mr.msgGrpCd);

		return insertMessageRow(values);
	}

	public long insertMessageRow(ContentValues values) {
		return insert("TBL_MSG", null, values);
	}

	/**
	 * Only the first row is read when several share the MSG_ID; no match or any read error gives
	 * null.
	 */
	public MessageRecord getMessage(String messageId) {
		String query = "SELECT *  FROM TBL_MSG WHERE MSG_ID=?";

		MessageRecord lt = null;

		Cursor cur = rawQuery(query, new String[] { String.valueOf(messageId) });
		try {
			if (cur.moveToFirst()) {
				lt = new MessageRecord(cur);
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}
		return lt;
	}

	/**
	 * Marks every row with this MSG_ID as read by writing "Y" into READ_YN.
	 */
	public long markMessageRead(String messageId) {
		ContentValues values = new ContentValues();
		values.put("READ_YN", "Y");

		return update("TBL_MSG", values, "MSG_ID=?", new String[] { messageId });
	}

	/**
	 * The table name becomes part of the SQL text, so it must be the exact name of an existing
	 * table; an exception while reading the count returns 0.
	 */
	public int countRows(String table) {
		String query = "SELECT COUNT(0) FROM "+ table +" ;";

		Cursor cur = rawQuery(query, null);

		int count = 0;

		try {
			if (cur.moveToFirst()) {
				count = cur.getInt(0);
			}
		} catch (Exception e) {
			return 0;
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}
		return count;
	}


	public long insertKeyValue(KeyValueRecord record) {
		ContentValues values = new ContentValues();
		values.put("KEY", record.key);
		values.put("VALUE", record.value);

		return insertData(values);
	}

	public long insertData(ContentValues values) {
		return insert("TBL_DATA", null, values);
	}

	/**
	 * Flag "A" stores API, PARAM and RESULT, and flag "P" stores PRIVATELOG; any other flag, or
	 * null, saves only date, time and flag, leaving the other columns NULL.
	 */
	public long insertLog(LogRecord record) {
		ContentValues values = new ContentValues();
		values.put("_DATE", record.date);
		values.put("_TIME", record.time);
		values.put("LOG_TYPE_FLAG", record.logTypeFlag);
		if("A".equals(record.logTypeFlag)){
			values.put("API", record.api);
			values.put("PARAM", record.param);
			values.put("RESULT", record.result);
		}else if("P".equals(record.logTypeFlag)){
			values.put("PRIVATELOG", record.privateLog);
		}

		return insert("TBL_LOGS", null, values);
	}

	public long insertCustomer(CustomerRecord record) {
		return insertCustomerInto(record, "TBL_LOGIN_CHECK");
	}

	/**
	 * The target table must have CUST_ID and DATE columns, as TBL_LOGIN_CHECK does.
	 */
	public long insertCustomerInto(CustomerRecord customerRecord, String table) {
		ContentValues values = new ContentValues();
		values.put("CUST_ID", customerRecord.custId);
		values.put("DATE", customerRecord.date);

		return insertInto(values, table);
	}

	/**
	 * Reads each row as a CustomerRecord and reports whether none has a custId equal to key; for
	 * example, rows "a" and "b" with key "b" give false. The DATE ordering does not change the
	 * answer, but it does need the table to have a DATE column.
	 */
	public Boolean isKeyAbsentInTable(String key, String table) {

		String query = "SELECT * FROM "+ table+" ORDER BY DATE DESC ";
		Cursor cursor = rawQuery(query, null);

		// A missing cursor counts as absent.
		if (cursor == null) return Boolean.valueOf(true);
		try{
			// The loop advances the cursor after each pass, so every row is compared once.
			// With an empty table moveToFirst fails and the record read throws, so
			// the method returns true.
			cursor.moveToFirst();

			Boolean state = true;
			for(int i = 0; i < cursor.getCount(); i++) {
				CustomerRecord record = new CustomerRecord(cursor);
				// state only ever moves from true to false, so a single match anywhere decides the
				// result even though the loop runs to the end.
				if(record.custId.equals(key)) state = false;
				cursor.moveToNext();
			}
			return Boolean.valueOf(state);
		} catch (Exception e) {
			return Boolean.valueOf(true);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	public long insertInto(ContentValues values, String table) {
		return insert(table, null, values);
	}

	public long deleteLogsByDate(String date) {
		return delete("TBL_LOGS", "_DATE=?", new String[] { date });
	}

	/**
	 * Returns up to limit cart rows, oldest _id first; the caller closes the cursor, and rows can
	 * be removed one at a time with deleteCartItem using their _id as text.
	 */
	public Cursor getCartItems(int limit) {
		String query = "SELECT * FROM TBL_CART ORDER BY _id ASC LIMIT " + limit;
		return rawQuery(query, null);
	}

	public long deleteCartItem(String args) {
		return delete("TBL_CART", "_id= ?", new String[] { args });
	}

	/**
	 * Same as getCartItems but for TBL_PURCHASE, also oldest first.
	 */
	public Cursor getPurchases(int limit) {
		String query = "SELECT * FROM TBL_PURCHASE ORDER BY _id ASC LIMIT " + limit;
		return rawQuery(query, null);
	}

	public long deletePurchase(String args) {
		return delete("TBL_PURCHASE", "_id= ?", new String[] { args });
	}

	/**
	 * Unlike cart and purchase, visits come newest first, so a limit of 5 returns the five rows
	 * with the highest _id.
	 */
	public Cursor getRecentVisits(int limit) {
		String query = "SELECT * FROM TBL_VISIT ORDER BY _id DESC LIMIT " + limit;
		return rawQuery(query, null);
	}

	/**
	 * Deletes the row whose _id equals args; an id that matches nothing removes no row.
	 */
	public long deleteVisit(String args) {
		return delete("TBL_VISIT", "_id= ?", new String[] { args });
	}

}
