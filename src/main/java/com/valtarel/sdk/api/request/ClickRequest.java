/*
 * Wraps a caller-supplied JSON array of click data under the "clicks" key and posts it to the
 * "clickMsg.m" endpoint. The caller's callback gets every result code and response. On code "000"
 * the onSent hook runs first, but it only returns true because no stored rows are involved.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.ApiClient;
import com.valtarel.sdk.api.ApiClient.ApiCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClickRequest {

    private ApiClient api;

    public ClickRequest(Context context) {
        this.api = ApiClient.getInstance(context);
        api.getLogStore();
    }

    public JSONObject buildClickBody(JSONArray clickData) {
        try {
            JSONObject body = new JSONObject();
            body.put("clicks", clickData);
            return body;
        } catch (Exception e) {
            e.printStackTrace();
            // A null returned here is passed unchanged as the body to api.request in sendClicks.
            return null;
        }
    }

    public void sendClicks(JSONArray clickData, final ApiCallback callback) {
        try {
            JSONObject body = buildClickBody(clickData);
            api.request("clickMsg.m", body, new ApiCallback() {
                @Override
                public void onResult(String code, JSONObject resp) {
                    if ("000".equals(code)) {
                        onSent(resp);
                    }
                    // The callback is optional and is invoked for success and failure codes alike.
                    if (callback != null) {
                        callback.onResult(code, resp);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean onSent(JSONObject resp) {
        return true;
    }
}
