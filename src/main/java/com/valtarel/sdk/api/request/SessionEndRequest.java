/*
 * Reports the end of an app session. endSession first checks a stored start flag. It then builds a
 * JSON payload of device details plus start, end and elapsed time, and hands it to Tracking under
 * the event name "ssEnd". On a "000" result code the stored session flags and start time are
 * reset, and the caller's callback receives every result. The start time string and the system
 * start timestamp are read from the PrefsStore that ApiClient supplies, as written elsewhere.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.ApiClient;
import com.valtarel.sdk.api.ApiClient.ApiCallback;
import com.valtarel.sdk.common.util.ApmsLogger;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtils;
import com.valtarel.sdk.common.util.DeviceUtils;
import com.valtarel.sdk.common.util.PrefsStore;
import com.valtarel.sdk.common.util.PushSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionEndRequest {

    // apiclient
    private ApiClient apiClient;

    private Context context;

    private PrefsStore prefs;

    public SessionEndRequest(Context con) {
        context = con;
        // Client obtained through ApiClient.getInstance; it also supplies the pref store read by
        // buildEndParams.
        apiClient = ApiClient.getInstance(context);

        // The returned log store is not kept here; only the pref store on the next line is used.
        apiClient.getLogStore();
        prefs = apiClient.getPrefStore();
    }

    /**
     * Returns null if any put throws JSONException, and that null is handed on to the tracker
     * unchanged.
     */
    private JSONObject buildEndParams(Long now) {
        JSONObject params = new JSONObject();

        try {
            String startTm = prefs.getString("pref_start_time");
            String endTm = DateUtils.formatTimestamp(now);

            long systemStart = prefs.getLong("pref_system_start_time");
            // Elapsed milliseconds since the stored system start, converted to seconds; e.g.
            // now=125,700 and start=5,000 give 120.7.
            double durTime = (double) (now - systemStart) / 1000;

            // The cast truncates toward zero, so 120.7 becomes 120; it is sent below as a string.
            Long durSeconds = (long) durTime;

            // [device, appKey, appVersion, endTime, durSeconds, startTime, jailBreak]
            params.put("device", DeviceUtils.getDeviceModel());
            params.put("appKey", PushSettings.getAppKey(context));
            params.put("appVersion", DeviceUtils.getAppVersionName(context));
            params.put("endTime", endTm);
            params.put("durSeconds", "" + durSeconds);
            params.put("startTime", startTm);
            params.put("jailBreak", DeviceUtils.isRooted());
            return params;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;


    }

    /* send */
    public void endSession(final ApiCallback callback) {
        try {

            // Logs the start flag value at error level before it is checked.
            ApmsLogger.error(DataKeyUtil.getValue(context, "session_start_falg"));
            // Sending only proceeds while the stored start flag equals the empty string; any other
            // value returns with no request and no callback.
            if(!("".equals(DataKeyUtil.getValue(context, "session_start_falg")))) {
                return;
            }

            Long currentTime = System.currentTimeMillis();
            Tracking tracker = new Tracking(context);

            // The payload uses the same timestamp taken just above, so endTime and durSeconds
            // agree.
            tracker.track("ssEnd", buildEndParams(currentTime), new ApiCallback() {
                @Override
                public void onResult(String code, JSONObject data) {
                    if ("000".equals(code)) {
                        // Only a "000" code resets the flags; on other codes they stay as they
                        // were.
                        clearSessionFlags(data);
                    }
                    // The caller is told of every result, success or not, after any reset.
                    if (callback != null)
                        callback.onResult(code, data);
                }
            });

        } catch (Exception ex) {
            // Exceptions thrown while starting the request are printed and are not reported to the
            // callback.
            ex.printStackTrace();
        }
    }

    /**
     * Resets both session flags and the stored start time to empty strings; the response body is
     * ignored and true is always returned.
     */
    private boolean clearSessionFlags(JSONObject json) {
        DataKeyUtil.setValue(context, "session_start_falg", "");
        DataKeyUtil.setValue(context, "session_end_falg", "");
        prefs.putString("pref_start_time", "");
        return true;
    }
}
