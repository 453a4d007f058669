/*
 * Holds one site's scraping configuration: its url, two string path lists, one QueryProd selector
 * per order field, and lists of selectors for tracking carrier and tracking number.
 * AmazonQueryManager.findSetByUrl fills it through the setters, and the fetch methods read its
 * selectors back into JavaScript. It implements Parcelable so it can be flattened into a Parcel
 * and rebuilt. That only works while writeToParcel and readFromParcel handle the fields in the
 * same order with matching Parcel calls.
 */
package com.mibenia.ehanex.amazon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class QueryProdSet implements Parcelable {
    private String name;
    private String url;
    private ArrayList<String> order_detail_path;
    private ArrayList<String> track_path;
    /**
     * In fetchOrder the number of elements matching this selector sets how many products are read.
     */
    private QueryProd order_count;
    private QueryProd prod_name;
    private QueryProd prod_quantity;
    private QueryProd prod_price;
    private QueryProd prod_order_no;
    private QueryProd prod_shipping;
    private QueryProd prod_tax;
    private QueryProd prod_pay;
    private QueryProd prod_image;
    /**
     * fetchTrackCarrier runs one script for each entry.
     */
    private ArrayList<QueryProd> arr_track_carrier;
    private ArrayList<QueryProd> arr_track_no;

    public QueryProdSet() {}

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<String> getOrder_detail_path() {
        return order_detail_path;
    }

    public ArrayList<String> getTrack_path () {
        return track_path;
    }

    public QueryProd getOrder_count() {
        return order_count;
    }

    public QueryProd getProd_name() {
        return prod_name;
    }

    public QueryProd getProd_quantity() {
        return prod_quantity;
    }

    public QueryProd getProd_price() {
        return prod_price;
    }

    public QueryProd getProd_order_no() {
        return prod_order_no;
    }

    public QueryProd getProd_shipping() {
        return prod_shipping;
    }

    public QueryProd getProd_tax() {
        return prod_tax;
    }

    public QueryProd getProd_pay() {
        return prod_pay;
    }

    public QueryProd getProd_image() {
        return prod_image;
    }

    public ArrayList<QueryProd> getTrack_carrier() {
        return arr_track_carrier;
    }

    public ArrayList<QueryProd> getTrack_no() {
        return arr_track_no;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOrder_detail_path(ArrayList<String> order_detail_path) {
        this.order_detail_path = order_detail_path;
    }

    public void setTrack_path(ArrayList<String> track_path) { this.track_path = track_path; }

    public void setOrder_count(QueryProd order_count) {
        this.order_count = order_count;
    }

    public void setProd_name(QueryProd prod_name) {
        this.prod_name = prod_name;
    }

    public void setProd_quantity(QueryProd prod_quantity) {
        this.prod_quantity = prod_quantity;
    }

    public void setProd_price(QueryProd prod_price) {
        this.prod_price = prod_price;
    }

    public void setProd_order_no(QueryProd prod_order_no) { this.prod_order_no = prod_order_no; }

    public void setProd_shipping(QueryProd prod_shipping) { this.prod_shipping = prod_shipping; }

    public void setProd_tax(QueryProd prod_tax) { this.prod_tax = prod_tax; }

    public void setProd_pay(QueryProd prod_pay) { this.prod_pay = prod_pay; }

    public void setProd_image(QueryProd prod_image) { this.prod_image = prod_image; }
    public void setTrack_carrier(ArrayList<QueryProd> arr_track_carrier) { this.arr_track_carrier = arr_track_carrier; }

    public void setTrack_no (ArrayList<QueryProd> arr_track_no) { this.arr_track_no = arr_track_no; }

    /**
     * Rebuilds every field from a parcel written by writeToParcel; CREATOR uses this constructor.
     */
    public QueryProdSet(Parcel parcel) {
        super();
        readFromParcel(parcel);
    }

    // Reads fields in the same order as writeToParcel writes them
    public void readFromParcel(Parcel in) {
        name = in.readString();
        url = in.readString();
        // createStringArrayList pairs with writeStringList. A list written as null comes back as
        // null.
        order_detail_path = in.createStringArrayList();
        track_path = in.createStringArrayList();

        // readValue pairs with writeValue, which stores a type tag, so a null field is restored as
        // null. The class loader is needed to recreate a Parcelable QueryProd. The cast throws
        // ClassCastException if a different type was written in this position.
        order_count = QueryProd.class.cast(in.readValue(QueryProd.class.getClassLoader()));
        prod_name = QueryProd.class.cast(in.readValue(QueryProd.class.getClassLoader()));
        prod_quantity = QueryProd.class.cast(in.readValue(QueryProd.class.getClassLoader()));
        prod_price = QueryProd.class.cast(in.readValue(QueryProd.class.getClassLoader()));
        prod_order_no = QueryProd.class.cast(in.readValue(QueryProd.class.getClassLoader()));
        prod_shipping = QueryProd.class.cast(in.readValue(QueryProd.class.getClassLoader()));
        prod_tax = QueryProd.class.cast(in.readValue(QueryProd.class.getClassLoader()));
        prod_pay = QueryProd.class.cast(in.readValue(QueryProd.class.getClassLoader()));
        prod_image = QueryProd.class.cast(in.readValue(QueryProd.class.getClassLoader()));
        // Needs QueryProd.CREATOR to rebuild each element. A null list written by writeTypedList
        // is read back as null.
        arr_track_carrier = in.createTypedArrayList(QueryProd.CREATOR);
        arr_track_no = in.createTypedArrayList(QueryProd.CREATOR);
    }

    /**
     * Required by the Parcelable contract. newArray returns an array of nulls of the requested
     * size.
     */
    public static final Creator<QueryProdSet> CREATOR = new Creator<QueryProdSet>() {
        @Override
        public QueryProdSet createFromParcel(Parcel in) {
            return new QueryProdSet(in);
        }

        @Override
        public QueryProdSet[] newArray(int size) {
            return new QueryProdSet[size];
        }
    };

    /**
     * Prints prod_name as three separate values (selector, index and multiplication), all labelled
     * prod_name. It dereferences prod_name, so prod_name must be set before calling or this throws
     * NullPointerException. The other QueryProd fields use their own toString.
     */
    @Override
    public String toString() {
        return "QueryProdSet{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", order_detail_path=" + order_detail_path +
                ", track_path=" + track_path +
                ", order_count=" + order_count +
                ", prod_name=" + prod_name.getSelector() +
                ", prod_name=" + prod_name.getIndex() +
                ", prod_name=" + prod_name.getMultiplication() +
                ", prod_quantity=" + prod_quantity +
                ", prod_price=" + prod_price +
                ", prod_order_no=" + prod_order_no +
                ", prod_shipping=" + prod_shipping +
                ", prod_tax=" + prod_tax +
                ", prod_pay=" + prod_pay +
                ", prod_image=" + prod_image +
                ", arr_track_carrier=" + arr_track_carrier +
                ", arr_track_no=" + arr_track_no +
                '}';
    }

    /**
     * 0 declares that the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel has no field names, so this order is the format. For example, swapping the prod_tax
     * and prod_pay lines here without doing the same in readFromParcel would swap those two values
     * on read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeStringList(order_detail_path);
        dest.writeStringList(track_path);

        dest.writeValue(order_count);
        dest.writeValue(prod_name);
        dest.writeValue(prod_quantity);
        dest.writeValue(prod_price);
        dest.writeValue(prod_order_no);
        dest.writeValue(prod_shipping);
        dest.writeValue(prod_tax);
        dest.writeValue(prod_pay);
        dest.writeValue(prod_image);
        dest.writeTypedList(arr_track_carrier);
        dest.writeTypedList(arr_track_no);
    }
}
