/*
 * Sends one tracking event for an action on an AsyncTask background thread to an endpoint built
 * from the server URL and image name in ConfigUtils. buildPayload assembles session, channel,
 * screen, user and device fields plus the serialized event data. For "view" actions it also adds
 * current and previous page info and saves the current page for the next view. A non-"000"
 * response stores the payload in TasDatabase as an EventRecord keyed by the action. Every response
 * is passed to the caller through publishProgress and onProgressUpdate.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.valtarel.sdk.api.ApiClient;
import com.valtarel.sdk.api.ApiClient.ApiCallback;
import com.valtarel.sdk.common.util.ConfigUtils;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DeviceUtils;
import com.valtarel.sdk.common.util.PushSettings;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.db.TasDatabase;
import com.valtarel.sdk.model.EventRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class Tracking {

	private Context context;
	private ApiClient apiService;
	private TasDatabase store;

	public Tracking(Context context) {
		this.context = context;
		apiService = ApiClient.getInstance(context);
		apiService.getLogStore();
		store = TasDatabase.getInstance(context);
	}

	private JSONObject buildPayload(final String action, final JSONObject eventData) {
		try {
			JSONObject request = new JSONObject();
			request.put("sid", "tas");
			request.put("p", "a");
			request.put("ts", String.valueOf(System.currentTimeMillis()));
			request.put("t", action);
			request.put("maId", PushSettings.getUniqueId(context));
			request.put("ssId", ConfigUtils.getSessionId());
			// Entries 0 and 1 of the returned array are sent as "cw" and "ch".
			int[] screenSize = DeviceUtils.getScreenSize(context);
			request.put("cw", String.valueOf(screenSize[0]));
			request.put("ch", String.valueOf(screenSize[1]));
			request.put("key", ConfigUtils.getChannelKey(context));
			request.put("userId", DataKeyUtil.getValue(context, "user_id"));

			JSONObject device = new JSONObject();
			// A failed device field is only logged; the fields put before it are still sent.
			try {
				device.put("appVer", DeviceUtils.getAppVersionName(context));
				device.put("os", "Android " + DeviceUtils.getOsVersion());
				device.put("device", DeviceUtils.getDeviceModel());
				device.put("carrierName", ConfigUtils.getNetworkOperatorName(context));
				device.put("locale", ConfigUtils.getLocaleTag(context));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// "system" and "data" are sent as JSON strings, not nested objects; a null eventData
			// throws NullPointerException, caught in doInBackground, ending the task with false.
			request.put("system", device.toString());
			request.put("data", eventData.toString());

			if ("view".equals(action)) {
				JSONObject pageInfo = new JSONObject();
				JSONObject currPage = new JSONObject();
				// getString throws JSONException when "pageName" is absent, so the whole payload
				// becomes null and nothing is sent.
				currPage.put("pathname", eventData.getString("pageName"));
				currPage.put("timestamp", System.currentTimeMillis());

				String lastPageStr = DataKeyUtil.getValue(context, "page_view_last");
				// The first view, with no saved page, reports an empty lastPage object.
				JSONObject lastPage = StringUtil.isEmpty(lastPageStr) ? new JSONObject() : new JSONObject(lastPageStr);
				pageInfo.put("currPage", currPage);
				pageInfo.put("lastPage", lastPage);
				pageInfo.put("pagename", eventData.getString("pageName"));
				pageInfo.put("pagetitle", eventData.getString("pageName"));
				pageInfo.put("hostname", "app://" + context.getPackageName());
				if (!StringUtil.isEmpty(DataKeyUtil.getValue(context, "push_msg_id"))) {
					pageInfo.put("inflowId", DataKeyUtil.getValue(context, "push_msg_id"));
				}
				// Saved before the request goes out, so this page is the next view's lastPage even
				// if the send fails.
				DataKeyUtil.setValue(context, "page_view_last", currPage.toString());
				request.put("pageInfo", pageInfo.toString());
			}
			return request;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void track(final String action, final JSONObject eventData, final ApiCallback callback) {
		new AsyncTask<String, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				try {
					String endpoint = ConfigUtils.getServerUrl(context) + ConfigUtils.getImageName(context);
					Cursor cursor = store.queryEvents();
					try {
						cursor.moveToFirst();
						if (cursor.getCount() > 0) {
							for (int i = 0; i < cursor.getCount(); i++) {
								new EventRecord(cursor);
								cursor.moveToNext();
							}
						}
					} finally {
						// The finally block closes the cursor even if reading a record throws.
						cursor.close();
					}

					// A null payload from buildPayload ends the task without sending a request.
					// Each call keeps its own payload, which its failure callback stores.
					final JSONObject payload = buildPayload(action, eventData);
					if (payload == null) {
						return false;
					}
					apiService.request(endpoint, payload, new ApiCallback() {
						@Override
						public void onResult(String code, JSONObject body) {
							if ("000".equals(code)) {
								handleResponse(body);
							} else {
								// keep the failed event for a later retry
								EventRecord evt = new EventRecord();
								evt.key = action;
								evt.value = payload.toString();
								store.insertEvent(evt);
							}
							// Hands code and body to onProgressUpdate, which runs the caller's
							// callback on the UI thread.
							publishProgress(code, body);
						}
					});
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				if (callback != null) {
					// values arrive in publishProgress order: result code first, response body
					// second.
					callback.onResult((String) values[0], (JSONObject) values[1]);
				}
			}
		}.execute();
	}

	private boolean handleResponse(JSONObject response) {
		return false;
	}
}
