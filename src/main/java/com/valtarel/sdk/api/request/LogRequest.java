/*
 * Builds a log upload from the local store for consecutive days starting at startDate and posts it
 * to "collectLog.m". There are two passes: API rows ("A") become a per-day array of
 * time/api/param/result objects. Private rows ("P") are grouped by the first two characters of
 * their time, each group keeping its last ten characters of text, plus an "S" entry listing, per
 * group, the private log with the longest gap before it. After a "000" response, purgeOldLogs
 * deletes the stored days from the saved "yesterday" date onward and moves that marker to today.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;
import android.database.Cursor;

import com.valtarel.sdk.api.ApiClient;
import com.valtarel.sdk.api.ApiClient.ApiCallback;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtils;
import com.valtarel.sdk.db.PmsDatabase;
import com.valtarel.sdk.model.LogRecord;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogRequest {

	private Context context;
	private ApiClient api;
	private PmsDatabase store;

	public LogRequest(Context ctx) {
		this.context = ctx;
		this.api = ApiClient.getInstance(ctx);
		this.store = api.getLogStore();
	}

	public JSONObject buildLogs(String startDate) {
		try {
			// Pass 0 fills "apiLogs", pass 1 fills "privateLogs"; both walk the same days.
			int LOGTYPE_API = 0;
			int LOGTYPE_PRIVATE = 1;

			HashMap<String, Long> hashmap = new HashMap<String, Long>();
			JSONObject buildRequest = new JSONObject();
			String requestKey = "";
			String today = DateUtils.getCurrentDate();
			String date = startDate;

			// The inner loop reads dateDiff days from startDate, e.g. 3 reads startDate and the
			// two following days.
			long dateDiff = DateUtils.getDaysBetween(startDate, today);
			// Set on any row of either type, even one its flag skips; if still false, null is
			// returned and sendLogs sends nothing.
			Boolean isLogExist =false;

			for (int j = LOGTYPE_API; j <= LOGTYPE_PRIVATE; j++) {
				JSONObject dailyData = new JSONObject();
				JSONObject childJSON = new JSONObject();
				JSONArray childArray = new JSONArray();

				StringBuilder totalTapEvent = new StringBuilder(1024);
				StringBuilder maxTapEventKey = new StringBuilder(1024);

				// Seeds per pass: "000000" is the previous time for the first row's gap, "-1"
				// marks no previous private log, "00" is the opening group prefix.
				String apiLogTime = "000000";
				String keyFirstCol = "-1";
				String tempTapEvent = "00";

				int timeCnt = 0;
				Cursor logCursor = null;

				for (int k = 0; k < dateDiff; k++) {
					if (j == LOGTYPE_API) {
						logCursor = store.queryLogs("A", date);
						requestKey = "apiLogs";
					} else if (j == LOGTYPE_PRIVATE) {
						logCursor = store.queryLogs("P", date);
						requestKey = "privateLogs";
					}
					while (logCursor.moveToNext()) {
						isLogExist=true;
						LogRecord logRecord = new LogRecord(logCursor);

						// The enabling flag is re-read for every row, so a disabled type
						// contributes rows to the cursor but nothing to the body.
						if ("A".equals(logRecord.logTypeFlag) && "Y".equals(DataKeyUtil.getValue(context, "api_log_flag"))) { // 전송 API Log serialize
							childJSON.put("time", logRecord.time);
							childJSON.put("api", logRecord.api);
							childJSON.put("param", logRecord.param);
							childJSON.put("result", logRecord.result);
							childArray.put(childJSON);
							childJSON = new JSONObject();
						} else if ("P".equals(logRecord.logTypeFlag) && "Y".equals(DataKeyUtil.getValue(context, "private_log_flag"))) {
							String logTime = logRecord.time;
							String tapEvent = logTime.substring(0, 2);
							// Gap in seconds between the previous row's time and this row's time
							// on the current date, credited to the previous row's private log.
							long linear = DateUtils.getSecondsBetween(apiLogTime, logTime, date);

							// Same prefix: the text accumulates and the gap is credited only once
							// a previous private log exists.
							if (tapEvent.equals(tempTapEvent)) {
								totalTapEvent.append(logRecord.privateLog);
								if (!keyFirstCol.equals("-1")) {
									putMax(hashmap, linear, keyFirstCol);
								}

							} else {
								// Prefix changed: the finished group is stored under its prefix,
								// trimmed to its last ten characters, e.g. "abcdefghijkl" becomes
								// "cdefghijkl". Its longest-gap key is appended with "|". A new
								// group then starts from this row.
								String eventStr = totalTapEvent.toString();
								if (eventStr.length() >= 10) {
									eventStr = eventStr.substring(eventStr.length() - 10, eventStr.length());
								}
								//마지막 tapevent 키 추가
								putMax(hashmap, linear, keyFirstCol);
								childJSON.put(tempTapEvent, eventStr);
								totalTapEvent.delete(0, totalTapEvent.length());
								totalTapEvent.append(logRecord.privateLog);
								maxTapEventKey.append(maxKey(hashmap)+"|");
								hashmap.clear();
							}

							// On the row where timeCnt reaches the cursor's last index, the open
							// group is closed the same way and "S" is written without its trailing
							// "|", e.g. "x|y|" becomes "x|y".
							if (logCursor.getCount() - 1 == timeCnt) {
								String eventStr = totalTapEvent.toString();
								if (eventStr.length() >= 10) {
									eventStr = eventStr.substring(eventStr.length() - 10, eventStr.length());
								}

								//S 에 준비
								maxTapEventKey.append(maxKey(hashmap)+"|");
								childJSON.put(tempTapEvent, eventStr);
								childJSON.put("S", maxTapEventKey.toString().substring(0,maxTapEventKey.length()-1));
							}
							// This row becomes the previous row for the next gap, key and prefix
							// comparison.
							keyFirstCol = logRecord.privateLog;
							timeCnt = timeCnt + 1;
							apiLogTime = logTime;
							tempTapEvent = tapEvent;
						}
					}


					logCursor.close();
					// API rows are stored per day as an array, private rows as an object keyed by
					// prefix; the date then advances one day.
					if (j == LOGTYPE_API) { // 날짜별 JSON 어레이 생성
						dailyData.put(date, childArray);
						childArray = new JSONArray();
						date = DateUtils.getNextDay(date);
					} else if (j == LOGTYPE_PRIVATE){
						dailyData.put(date, childJSON);
						childJSON = new JSONObject();
						date = DateUtils.getNextDay(date);
					}
				}
				buildRequest.put(requestKey, dailyData);
				// Resets the date so the private pass starts from the same first day.
				date = startDate;
			}
			if (!isLogExist) return null;
			return buildRequest;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void sendLogs(String startDate, final ApiCallback callback) {
		try {
			JSONObject collectData = buildLogs(startDate);
			if (collectData == null) {
				return;
			}
			api.request("collectLog.m", collectData, new ApiCallback() {
				@Override
				public void onResult(String resultCode, JSONObject result) {
					if ("000".equals(resultCode)) {
						purgeOldLogs(result);
					}
					if (callback != null) {
						callback.onResult(resultCode, result);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes one day at a time from the saved "yesterday" date for diff days, then stores today
	 * as the new marker and sets "oneday_log" to "Y". Any exception returns false, which sendLogs
	 * ignores.
	 */
	private boolean purgeOldLogs(JSONObject result) {
		try {
			String yesterday = DataKeyUtil.getValue(context, "yesterday");
			String today = DateUtils.getCurrentDate();
			long diff = DateUtils.getDaysBetween(yesterday, today);
			for (int i = 0; i < diff; i++) {
				store.deleteLogsByDate(yesterday);
				yesterday = DateUtils.getNextDay(yesterday);
			}
			DataKeyUtil.setValue(context, "yesterday", DateUtils.getCurrentDate());
			DataKeyUtil.setValue(context, "oneday_log", "Y");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the key with the largest value; "<=" lets a later key in iteration order win a tie.
	 * An empty map, or one with only negative values, yields "".
	 */
	private String maxKey(HashMap<String, Long> hashmap) {
		Iterator keys = hashmap.keySet().iterator();
		long max = 0;
		String maxKey = "";
		while (keys.hasNext()) {
			String key = (String)keys.next();
			long value = hashmap.get(key);
			if (max <= value) {
				max = value;
				maxKey = key;
			}
		}
		return maxKey;
	}

	/**
	 * Keeps the largest gap seen per key, e.g. a stored 30 and a new 12 leaves 30.
	 */
	private void putMax(HashMap<String, Long> hashmap, long linear, String keyFirstCol) {
		if (hashmap.containsKey(keyFirstCol)) {
			long memLinear = Long.valueOf(hashmap.get(keyFirstCol)).longValue();
			if (linear < memLinear) {
				linear = memLinear;
			}
		}
		hashmap.put(keyFirstCol, linear);
	}
}
