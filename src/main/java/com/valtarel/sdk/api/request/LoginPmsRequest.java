/*
 * Sends the customer login ("loginPms.m") and stores the settings the server returns. loginPms
 * records the customer id and wipes the local message tables when it differs from the last
 * logged-in one. It then posts a body from buildLoginBody. On code "000" saveLoginResult saves the
 * returned ETQ window and message, notification and marketing flags. The caller's callback always
 * receives the raw error code and body.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.ApiClient;
import com.valtarel.sdk.common.util.ApmsLogger;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtils;
import com.valtarel.sdk.common.util.PushSettings;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.data.CustomerRecord;
import com.valtarel.sdk.db.PmsDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APMS 로그인 API 요청 클래스.
 *
 * <p>APMS 서버에 고객 로그인 API를 요청합니다.</p>
 */
public class LoginPmsRequest {

    private ApiClient apiClient;
    private PmsDatabase messageDb;
    private Context context;

    public LoginPmsRequest(Context context) {
        this.context = context;
        this.apiClient = ApiClient.getInstance(context);
        this.messageDb = apiClient.getLogStore();
    }

    /**
     * 로그인 요청 파라미터 JSON을 생성합니다.
     *
     * @param custId 고객 번호
     * @param userData 사용자가 정의한 추가 데이터
     * @return 요청 파라미터 JSONObject
     */
    public JSONObject buildLoginBody(final String custId, final JSONObject userData) {

        try {
            JSONObject jsonData;
            jsonData = new JSONObject();
            jsonData.put("custId", custId);                     // 고객ID
            // 회원 로그인 유무 체크
            if (messageDb.isCustomerAbsent(PushSettings.getCustId(context))) {
                jsonData.put("loginCheck", "Y");
                CustomerRecord cust = new CustomerRecord();
                cust.custId = PushSettings.getCustId(context);
                cust.date = DateUtils.getCurrentDateTime();
                messageDb.insertCustomer(cust);
            } else {
                jsonData.put("loginCheck", "N");
            }
            if (userData != null) {
                jsonData.put("userData", userData);
            }
            return jsonData;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, so the request is then sent with a null body.
        return null;
    }

    /**
     * APMS 로그인 API 호출
     *
     * @param custId 고객 번호
     * @param userData 사용자가 정의한 추가 데이터
     */
    public void loginPms(final String custId, final JSONObject userData, final ApiClient.ApiCallback callback) {
        try {
            DataKeyUtil.setValue(context, "cust_id", custId);
            // The new id is compared with "logined_cust_id", which saveLoginResult and
            // DeviceCertRequest update on success, so switching customers clears the message
            // tables before the request goes out.
            if (!custId.equals(DataKeyUtil.getValue(context, "logined_cust_id"))) {
                ApmsLogger.info("LoginPms:new user");
                messageDb.clearTables();
            }

            apiClient.request("loginPms.m", buildLoginBody(custId, userData), new ApiClient.ApiCallback() {
                @Override
                public void onResult(String errorCode, JSONObject resultBody) {
                    if ("000".equals(errorCode)) {
                        saveLoginResult(resultBody);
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
     * 로그인 응답 결과를 파싱하여 데이터를 저장합니다.
     *
     * @param dataObj 응답 JSONObject
     */
    private boolean saveLoginResult(JSONObject dataObj) {

        // "logined_cust_id" is updated before the body is parsed, so even a body missing the keys
        // below marks the customer as logged in.
        if (!StringUtil.isEmpty(PushSettings.getCustId(context))) {
            DataKeyUtil.setValue(context, "logined_cust_id", PushSettings.getCustId(context));
        }
        try {

            // A missing key throws at that point, leaving the earlier keys saved and the later
            // ones unchanged; the method returns true either way.
            DataKeyUtil.setValue(context, "etq_start", dataObj.getString("etqStart"));      // ETQ 운영시작시간
            DataKeyUtil.setValue(context, "etq_end", dataObj.getString("etqEnd"));          // ETQ 운영종료시간
            DataKeyUtil.setValue(context, "msg_flag", dataObj.getString("msgFlag"));        // MSG_FLAG
            DataKeyUtil.setValue(context, "noti_flag", dataObj.getString("notiFlag"));      // NOTI_FLAG
            DataKeyUtil.setValue(context, "mkt_flag", dataObj.getString("mktFlag"));        // MKT_FLAG

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

}
