/*
 * Holds one scraped order, its number, payment, local shipping, local tax and product lines, and
 * carries it between activities as a Parcelable. Gson fills the string fields from the bridge JSON
 * and the activity attaches the product list afterwards. The parcel constructor must read fields
 * in exactly the order writeToParcel writes them.
 */
package com.mibenia.ehanex.amazon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Order implements Parcelable {

    // 주문번호
    private String prod_order_no;
    // 결제금액
    private String prod_pay;
    // 현지배송비
    private String prod_shipping;
    // 현지세금
    private String prod_tax;
    // 주문상품(OrderProd) 리스트
    private ArrayList<OrderProd> arrOrderProd;

    protected Order(Parcel in) {
        prod_order_no = in.readString();
        prod_pay = in.readString();
        prod_shipping = in.readString();
        prod_tax = in.readString();
        // createTypedArrayList pairs with writeTypedList below and rebuilds each item through
        // OrderProd.CREATOR; a null list written there reads back as null.
        arrOrderProd = in.createTypedArrayList(OrderProd.CREATOR);
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    public ArrayList<OrderProd> getArrOrderProd() {

        return arrOrderProd;
    }

    public String getProd_order_no() {
        return prod_order_no;
    }

    public String getProd_pay() {
        return prod_pay;
    }

    public String getProd_shipping() {
        return prod_shipping;
    }

    public String getProd_tax() {
        return prod_tax;
    }

    public void setArrOrderProd(ArrayList<OrderProd> arrOrderProd) {
        this.arrOrderProd = arrOrderProd;
    }

    public void setProd_order_no(String prod_order_no) {
        this.prod_order_no = prod_order_no;
    }

    public void setProd_pay(String prod_pay) {
        this.prod_pay = prod_pay;
    }

    public void setProd_shipping(String prod_shipping) {
        this.prod_shipping = prod_shipping;
    }

    public void setProd_tax(String prod_tax) {
        this.prod_tax = prod_tax;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(prod_order_no);
        dest.writeString(prod_pay);
        dest.writeString(prod_shipping);
        dest.writeString(prod_tax);
        // Written last, so it must also be read last in the parcel constructor.
        dest.writeTypedList(arrOrderProd);
    }
}
