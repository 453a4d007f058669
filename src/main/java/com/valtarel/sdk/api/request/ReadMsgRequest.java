package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.api.ApiClient;
import com.valtarel.sdk.data.MessageRecord;
import com.valtarel.sdk.db.PmsDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * APMS 메시지 읽음 처리 API 요청 클래스.
 *
 * <p>APMS 서버에 메시지 읽음 처리 API를 요청합니다.</p>
 */
public class ReadMsgRequest {

    private ApiClient apiClient;
    private Context context;

    public ReadMsgRequest(Context context) {
        this.context = context;
        this.apiClient = ApiClient.getInstance(context);
        this.apiClient.getLogStore();
    }

    /**
     * 메시지 읽음 요청 파라미터 JSON을 생성합니다.
     *
     * @param readArray 읽음 처리할 메시지 배열
     * @return 요청 파라미터 JSONObject
     */
    public JSONObject buildReadBody(final JSONArray readArray) {
        JSONObject jsonData = null;
        // Builds a MessageRecord and discards it; the request body contains only the array passed
        // in.
        new MessageRecord(context);
        try {
            jsonData = new JSONObject();
            // 메시지 읽음상태 전송
            jsonData.put("reads", readArray);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonData;
    }

    /**
     * 메시지 읽음 API 호출
     *
     * @param readArray 읽음 처리할 메시지 배열
     */
    public void sendReadMessages(final JSONArray readArray, final ApiClient.ApiCallback callback) {

        try {

            JSONObject readLog = buildReadBody(readArray);

            apiClient.request("readMsg.m", readLog, new ApiClient.ApiCallback() {
                @Override
                public void onResult(String errorCode, JSONObject resultBody) {
                    if ("000".equals(errorCode)) {
                        // 성공: 읽음처리 반영
                        PmsDatabase messageDb = PmsDatabase.getInstance(context);
                        for (int i = 0; i < readArray.length(); i++) {
                            try {
                                // Each entry must be a JSON object with msgId. Plain string
                                // entries throw here, are logged and skipped, and the rest of the
                                // array is still marked read.
                                JSONObject obj = readArray.getJSONObject(i);
                                String msgId = obj.getString("msgId");
                                messageDb.markMessageRead(msgId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        onReadResult(resultBody);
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
     * API 응답 결과를 처리합니다.
     *
     * @param dataObj 응답 JSONObject
     */
    private boolean onReadResult(JSONObject dataObj) {
        return true;
    }
}
