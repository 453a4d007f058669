/*
 * Sends the cart to the "cart.m" endpoint as one JSON body holding the session id and a "params"
 * array. The array has every stored cart row for the configured sender count, plus one new item
 * when both its code and quantity are given. buildParams records the ids of the stored rows in
 * itemIds. On result code "000" the callback passes to deleteSent, which removes exactly those
 * rows, so buildParams must run before the response arrives.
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
import com.valtarel.sdk.model.CartItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartRequest {

	private Context context;
	private ApiClient api;
	private PmsDatabase store;
	/**
	 * Written by buildParams and read by deleteSent; a second addCartItem before the first
	 * response replaces the ids the first response will delete.
	 */
	String[] itemIds = null;

	public CartRequest(Context ctx) {
		this.context = ctx;
		this.api = ApiClient.getInstance(ctx);
		this.store = api.getLogStore();
	}

	private JSONObject buildParams(String itemCode, String quantity) {
		JSONArray params = new JSONArray();
		JSONObject body = new JSONObject();
		JSONObject item = new JSONObject();
		try {
			// A non-numeric "sender_count" throws NumberFormatException, which this catch does not
			// handle; it reaches addCartItem's catch and no request is sent.
			int senderCount = Integer.valueOf(DataKeyUtil.getValue(context, "sender_count")).intValue();
			Cursor cursor = store.getCartItems(senderCount);
			cursor.moveToFirst();
			int size = cursor.getCount();
			itemIds = new String[size];
			if (size > 0) {
				for(int i = 0; i < size; i++) {
					CartItem cart = new CartItem(cursor);
					itemIds[i] = cart.id;
					item.put("cTime", cart.createdTime);
					item.put("itemCode", cart.itemCode);
					item.put("itemQuantity", cart.itemQuantity);
					params.put(item);
					// A fresh object per row keeps array elements distinct; after the loop this
					// empty object is reused for the optional new item.
					item = new JSONObject();
					cursor.moveToNext();
				}
			}
			cursor.close();
			// If either value is empty, the request carries only the stored rows.
			if (!StringUtil.isEmpty(itemCode) && !StringUtil.isEmpty(quantity)) {
				item.put("cTime", DateUtils.getCurrentDateTime());
				item.put("itemCode", itemCode);
				item.put("itemQuantity", quantity);
				params.put(item);
			}
			body.put("sessionId", DataKeyUtil.getValue(context, "session_id"));
			body.put("params", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	public void addCartItem(String itemCode, String quantity, final ApiCallback callback) {
		try {
			api.request("cart.m", buildParams(itemCode, quantity), new ApiCallback() {
				@Override
				public void onResult(String resultCode, JSONObject result) {
					// Any other code keeps the stored rows so the next send includes them again;
					// the caller's callback runs for every code.
					if ("000".equals(resultCode)) {
						deleteSent(result);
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

	private boolean deleteSent(JSONObject result){
		// Deletes each id captured by the last buildParams; the result argument is not consulted
		// and true is always returned.
		if (!StringUtil.isEmpty(itemIds)) {
			for (int i=0; i < itemIds.length; i++) {
				store.deleteCartItem(itemIds[i]);
			}
		}
		return true;
	}

}
