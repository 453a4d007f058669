/*
 * Holds a shop's auto-link flags and its list of QueryProdSet patterns, and moves as a Parcelable.
 * Both flag strings and the set list are written and read back in one fixed order.
 */
package com.mibenia.ehanex.amazon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Query implements Parcelable {

    // 앱에서 자동으로 주문정보를 연동할지 선택하는 변수Y = 연동함
    private String auto_prod_yn;
    // 앱에서 자동으로 배송정보를 연동할지 선택하는 변수Y = 연동함
    private String auto_track_yn;
    // 주문 패턴 리스트
    private ArrayList<QueryProdSet> arrQueryProdSet;

    public ArrayList<QueryProdSet> getQueryProdSet() {
        return arrQueryProdSet;
    }

    public void setArrQueryProdSet(ArrayList<QueryProdSet> arrQueryProdSet) {
        this.arrQueryProdSet = arrQueryProdSet;
    }

    public Query(Parcel in) {
        // Shares readFromParcel so construction and re-reading use the same field order.
        readFromParcel(in);
    }

    public static final Creator<Query> CREATOR = new Creator<Query>() {
        @Override
        public Query createFromParcel(Parcel in) {
            return new Query(in);
        }

        @Override
        public Query[] newArray(int size) {
            return new Query[size];
        }
    };

    public void readFromParcel(Parcel in) {
        auto_prod_yn = in.readString();
        auto_track_yn = in.readString();
        // Each set is rebuilt through QueryProdSet.CREATOR; this must match writeTypedList in
        // writeToParcel.
        arrQueryProdSet = in.createTypedArrayList(QueryProdSet.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(auto_prod_yn);
        dest.writeString(auto_track_yn);
        dest.writeTypedList(arrQueryProdSet);
    }
}
