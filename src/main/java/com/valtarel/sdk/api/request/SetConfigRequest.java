/*
 * Sends notification and message settings to the "setConfig.m" endpoint and, on success, copies
 * the values echoed in the response into DataKeyUtil storage. sendConfig may store some values
 * locally before the request. It then builds the body with buildConfigJson and passes every result
 * to the caller's callback. The client comes from ApiClient.getInstance in the constructor.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.ApiClient;
import com.valtarel.sdk.api.ApiClient.ApiCallback;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.PushSettings;

import org.json.JSONObject;

public class SetConfigRequest {

    // apiclient
    private ApiClient apiClient;

    private Context context;

    public SetConfigRequest(Context con) {
        context = con;
        apiClient = ApiClient.getInstance(context);

        // The log store is requested but not kept.
        apiClient.getLogStore();
    }

    /**
     * Returns null when a put throws, and sendConfig then passes that null as the request body.
     */
    public JSONObject buildConfigJson(String msgFlag,
                                      String notiFlag,
                                      String blankKey,
                                      String etqStart,
                                      String secondBlankKey) {
        JSONObject json = null;
        try {
            json = new JSONObject();

            json.put("msgFlag", msgFlag);
            json.put("notiFlag", notiFlag);
            json.put("", blankKey);
            json.put("etqStart", etqStart);
            json.put("", secondBlankKey);

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * send config data.
     */
    public void sendConfig(String msgFlag, String notiFlag, String blankKey, String etqStart, String secondBlankKey, final ApiCallback callback) {
        try {
            /* blank flag set */
            String aDenyFlag = PushSettings.getAppDenyFlag(context);
            // Values are stored locally only when the app deny flag is empty and at least one of
            // notiFlag or blankKey is empty. E.g. deny flag "" with notiFlag "" writes both keys
            // before any response arrives.
            if ("".equals(aDenyFlag) && ("".equals(notiFlag) || "".equals(blankKey))) {

                DataKeyUtil.setValue(context, "noti_flag", notiFlag);
                DataKeyUtil.setValue(context, "", blankKey);
            }
            // The body is built synchronously here, before the callback can run.
            apiClient.request("setConfig.m",
                    buildConfigJson(msgFlag, notiFlag, blankKey, etqStart, secondBlankKey), new ApiCallback() {
                        @Override
                        public void onResult(String code, JSONObject data) {
                            // Only a "000" result is saved; the caller's callback below runs for
                            // every result.
                            if ("000".equals(code)) {
                                saveConfig(data);
                            }

                            if (callback != null)
                                callback.onResult(code, data);

                        }
                    });
        } catch (Exception ex) {
            // Exceptions while building or starting the request are printed, and the caller's
            // callback is not invoked.
            ex.printStackTrace();
        }


    }

    /**
     * Writes the five response fields in order. A missing field makes getString throw, which
     * leaves the earlier keys already written and returns false.
     */
    private boolean saveConfig(JSONObject json) {

        try {
            DataKeyUtil.setValue(context, "msg_flag", json.getString("msgFlag"));
            DataKeyUtil.setValue(context, "noti_flag", json.getString("notiFlag"));
            DataKeyUtil.setValue(context, "", json.getString(""));
            DataKeyUtil.setValue(context, "etq_start", json.getString("etqStart"));
            DataKeyUtil.setValue(context, "", json.getString(""));

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

}
