package com.valtarel.sdk.data;

import android.database.Cursor;

/**
 * The name PurchaseRequest uses for {@link com.valtarel.sdk.model.CartItem}.
 */
public class CartItem extends com.valtarel.sdk.model.CartItem {

    /**
     * Reads the cursor's current row, so the cursor must already be positioned on it.
     */
    public CartItem(Cursor cursor) {
        super(cursor);
    }
}
