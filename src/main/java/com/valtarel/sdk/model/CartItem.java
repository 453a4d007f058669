package com.valtarel.sdk.model;

import android.database.Cursor;

/**
 * A row of TBL_CART or TBL_PURCHASE: an item code, its quantity and when it was added; a purchase
 * row also holds its price in units.
 */
public class CartItem {

    public String id;
    public String itemCode;
    public String itemQuantity;
    public String units;
    public String createdTime;

    public CartItem(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        itemCode = cursor.getString(cursor.getColumnIndexOrThrow("KEY"));
        itemQuantity = cursor.getString(cursor.getColumnIndexOrThrow("QUANTITY"));
        // A cursor without UNITS, such as a cart row, leaves units null. Every other column must
        // be present, or this throws.
        int unitsIndex = cursor.getColumnIndex("UNITS");
        units = unitsIndex < 0 ? null : cursor.getString(unitsIndex);
        createdTime = cursor.getString(cursor.getColumnIndexOrThrow("TIME"));
    }
}
