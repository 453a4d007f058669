/*
 * Sends purchase records ("purchase.m") and removes the ones the server accepted.
 * buildPurchaseBody reads queued rows from the local purchase table, passing the stored
 * "sender_count" to getPurchases, and keeps their ids in senderCodes. It appends the current
 * purchase when all three of its values are given. The body is {"sessionId": ..., "params":
 * [...]}. On code "000" clearSentSenders deletes exactly the rows whose ids were collected.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;
import android.database.Cursor;

import com.valtarel.sdk.api.ApiClient;
import com.valtarel.sdk.common.util.DataKeyUtil;
import com.valtarel.sdk.common.util.DateUtils;
import com.valtarel.sdk.common.util.StringUtil;
import com.valtarel.sdk.data.CartItem;
import com.valtarel.sdk.db.PmsDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APMS 구매 API 요청 클래스.
 *
 * <p>APMS 서버에 구매 API를 요청합니다.</p>
 */
public class PurchaseRequest {

    private ApiClient apiClient;
    private PmsDatabase messageDb;
    private Context context;
    /**
     * Ids of the stored rows included in the most recent body; it is replaced on every build, and
     * clearSentSenders deletes these rows.
     */
    String[] senderCodes = null;

    public PurchaseRequest(Context context) {
        this.context = context;
        this.apiClient = ApiClient.getInstance(context);
        this.messageDb = apiClient.getLogStore();
    }


    /**
     * 구매 API 요청 바디를 생성합니다.
     *
     * @param itemCode 물품코드
     * @param itemQuantity 수량
     * @param units 가격
     * @return 요청 바디 JSONObject
     */
    private JSONObject buildPurchaseBody(final String itemCode, final String itemQuantity, final String units) {
        JSONArray paramArray = new JSONArray();
        JSONObject paramsObj = new JSONObject();
        JSONObject purchaseObj = new JSONObject();
        try {
            // "sender_count" must hold an integer string; otherwise Integer.valueOf throws
            // NumberFormatException, which this JSONException catch does not handle, so purchase's
            // catch prints it and no request is sent.
            Cursor cursor = messageDb.getPurchases(Integer.valueOf(DataKeyUtil.getValue(context, "sender_count")));
            CartItem cart;
            // The cursor is walked by hand: moveToFirst, then one moveToNext after each row is
            // read, for getCount rows in total.
            cursor.moveToFirst();
            int cursorSize = cursor.getCount();
            senderCodes = new String[cursorSize];
            if (cursorSize > 0) {
                for (int i = 0; i < cursorSize; i++) {
                    cart = new CartItem(cursor);
                    purchaseObj = new JSONObject();
                    senderCodes[i] = cart.id;
                    purchaseObj.put("pTime", cart.createdTime);               //구매발생시간
                    purchaseObj.put("itemCode", cart.itemCode);         //물품코드
                    purchaseObj.put("itemQuantity", cart.itemQuantity); //수량
                    purchaseObj.put("units", cart.units);               //가격
                    paramArray.put(purchaseObj);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            // The new purchase is added only when itemCode, itemQuantity and units are all
            // non-empty; otherwise only stored rows are sent. For example, two stored rows plus a
            // complete new item give three params entries and two senderCodes.
            if (!StringUtil.isEmpty(itemCode) && !StringUtil.isEmpty(itemQuantity) && !StringUtil.isEmpty(units)) {
                purchaseObj = new JSONObject();
                purchaseObj.put("pTime", DateUtils.getCurrentDateTime());               //구매발생시간
                purchaseObj.put("itemCode", itemCode);          //물품코드
                purchaseObj.put("itemQuantity", itemQuantity);  //수량
                purchaseObj.put("units", units);                //가격
                paramArray.put(purchaseObj);
            }
            // The session id comes from the stored "session_id" value.
            paramsObj.put("sessionId", DataKeyUtil.getValue(context, "session_id"));  //세션ID
            paramsObj.put("params", paramArray);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return paramsObj;
    }

    /**
     * 구매 API 호출
     *
     * @param itemCode 물품코드
     * @param itemQuantity 수량
     * @param units 가격
     */
    public void purchase(final String itemCode, final String itemQuantity, final String units, final ApiClient.ApiCallback callback) {
        try {
            apiClient.request("purchase.m", buildPurchaseBody(itemCode, itemQuantity, units), new ApiClient.ApiCallback() {
                @Override
                public void onResult(String errorCode, JSONObject resultBody) {
                    if ("000".equals(errorCode)) {
                        clearSentSenders(resultBody);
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
     * 구매 응답 결과에서 전송 완료 senderCode를 DB에서 삭제합니다.
     *
     * @param dataObj 응답 JSONObject
     */
    private boolean clearSentSenders(JSONObject dataObj) {
        // Only rows collected from the database are deleted; the newly passed item was never
        // stored, so it has no row to remove.
        if (!StringUtil.isEmpty(senderCodes)) {
            for (int i = 0; i < senderCodes.length; i++) {
                messageDb.deletePurchase(senderCodes[i]);
            }
        }
        return true;
    }

}
