/*
 * Uploads screen visits to the "visit.m" endpoint. buildVisitJson gathers recent visit rows from
 * the local PmsDatabase, optionally appends the current screen, and wraps them with the session
 * id. The ids of the rows read are kept in recordIds, so that when the server answers "000",
 * clearSentRecords deletes exactly those rows. recordIds is instance state overwritten on each
 * build, so an object holds only the ids of its latest build.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;
import android.database.Cursor;

import com.valtarel.sdk.api.ApiClient;
import com.valtarel.sdk.api.ApiClient.ApiCallback;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtils;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.db.PmsDatabase;
import com.valtarel.sdk.model.VisitRow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitRequest {

    private ApiClient apiClient;
    private PmsDatabase dbHelper;
    private Context context;
    /**
     * Ids of the rows placed in the last payload; filled by buildVisitJson and read by
     * clearSentRecords after a successful response.
     */
    String[] recordIds = null;

    public VisitRequest(Context con) {
        context = con;
        apiClient = ApiClient.getInstance(context);
        dbHelper  = apiClient.getLogStore();
    }

    private JSONObject buildVisitJson(String screenId) {

        JSONArray params = new JSONArray();
        JSONObject json = new JSONObject();
        JSONObject screen = new JSONObject();

        try {

            // sender_count limits how many stored rows are read. A non-numeric value throws
            // NumberFormatException, which the JSONException handler does not catch, so
            // sendVisit's handler stops the send.
            int value = Integer.valueOf(DataKeyUtil.getValue(context, "sender_count"));
            Cursor cur = dbHelper.getRecentVisits(value);

            cur.moveToFirst();
            int counts =cur.getCount();
            // Sized to the row count, so index i pairs with the i-th row.
            recordIds = new String[counts];

            if(cur.getCount() > 0) {
                for(int i= 0; i < counts; i ++) {
                    // Each VisitRow is read from the cursor's current position, which the
                    // moveToNext below advances.
                    VisitRow row = new VisitRow(cur);
                    recordIds[i] = row.id;

                    screen = new JSONObject();
                    screen.put("vTime", row.visitTime);
                    screen.put("vCode", row.visitCode);
                    params.put(screen);
                    cur.moveToNext();
                }

            }
            cur.close();

            // The current screen is appended after the stored rows and has no id, so it is never
            // deleted. E.g. 3 stored rows plus "main" give 4 entries and 3 ids.
            if(!(StringUtil.isEmpty(screenId))) {
                screen = new JSONObject();
                screen.put("vTime", DateUtils.getCurrentDateTime());
                screen.put("vCode", screenId);
                params.put(screen);
            }


            //[sessionId, params]
            json.put("sessionId", DataKeyUtil.getValue(context, "session_id"));
            json.put("params", params);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public void sendVisit(String screenId, final ApiCallback callback) {

        try {

            apiClient.request("visit.m", buildVisitJson(screenId), new ApiCallback() {
                @Override
                public void onResult(String code, JSONObject data) {

                    if ("000".equals(code)) {
                        // Deletion happens only on "000"; other results keep the rows in the
                        // database.
                        clearSentRecords(data);
                    }

                    if (callback != null) {
                        callback.onResult(code, data);
                    }

                }
            });
        } catch(Exception e) {
            // Exceptions here, including a bad sender_count, are printed and the callback is not
            // invoked.
            e.printStackTrace();
        }


    }

    /**
     * Deletes each id from the last build one by one; the response body is ignored and true is
     * always returned.
     */
    private boolean clearSentRecords(JSONObject json) {
        if (!(StringUtil.isEmpty(recordIds))) {
            for (int i = 0; i < recordIds.length; i++) {
                dbHelper.deleteVisit(recordIds[i]);
            }
        }
        return true;
    }
}
