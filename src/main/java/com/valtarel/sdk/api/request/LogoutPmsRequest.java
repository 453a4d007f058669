/*
 * Logs the customer out ("logoutPms.m"). The local state is cleared before the request: the
 * customer id and "logined_cust_id" are emptied, "max_user_msg_id" is reset to "-1" and the
 * message tables are wiped. The local logout therefore holds even if the server call fails. The
 * request body is empty, and the caller's callback receives the raw result.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.ApiClient;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.PushSettings;
import com.valtarel.sdk.db.PmsDatabase;

import org.json.JSONObject;

public class LogoutPmsRequest {

    private ApiClient apiClient;
    private PmsDatabase messageDb;
    private Context context;


    public LogoutPmsRequest(Context context) {
        this.context = context;
        this.apiClient = ApiClient.getInstance(context);
        this.messageDb = apiClient.getLogStore();
    }


    /**
     * APMS 로그아웃 API 호출
     */
    public void logoutPms(final ApiClient.ApiCallback callback) {

        try {
            PushSettings.setCustId(context, "");
            DataKeyUtil.setValue(context, "logined_cust_id", "");
            DataKeyUtil.setValue(context, "max_user_msg_id", "-1");
            messageDb.clearTables();

            // The server is told about the logout only after the local state has already been
            // reset.
            apiClient.request("logoutPms.m", new JSONObject(), new ApiClient.ApiCallback() {
                @Override
                public void onResult(String errorCode, JSONObject resultBody) {
                    if ("000".equals(errorCode)) {
                        handleLogoutResult(resultBody);
                    }
                    if (callback != null) {
                        callback.onResult(errorCode, resultBody);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 로그아웃 응답 결과를 처리합니다.
     *
     * @param dataObj 응답 JSONObject
     */
    private boolean handleLogoutResult(JSONObject dataObj) {
        return true;
    }

}
