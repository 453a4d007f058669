package com.mibenia.ehanex.amazon;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One product of an order read from a shop page: the JsBridge's "prod" entries (name, quantity,
 * price, image), filled by Gson and handed back inside the Parcelable Order.
 */
public class OrderProd implements Parcelable {
    private String name;
    private String quantity;
    private String price;
    private String image;

    /**
     * Reads the four strings in the same order writeToParcel writes them. If the two orders
     * differ, the fields come back swapped.
     */
    protected OrderProd(Parcel in) {
        name = in.readString();
        quantity = in.readString();
        price = in.readString();
        image = in.readString();
    }

    /**
     * Parcelable needs this to rebuild an OrderProd, or an array of them, from a Parcel.
     */
    public static final Creator<OrderProd> CREATOR = new Creator<OrderProd>() {
        @Override
        public OrderProd createFromParcel(Parcel in) {
            return new OrderProd(in);
        }

        @Override
        public OrderProd[] newArray(int size) {
            return new OrderProd[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(quantity);
        dest.writeString(price);
        dest.writeString(image);
    }
}
