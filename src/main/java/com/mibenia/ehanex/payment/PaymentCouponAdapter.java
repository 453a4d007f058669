/*
 * Turns a list of promotion entries into rows that show each promotion name and reports a tapped
 * row to an OnCouponSelectedListener. Rows are inflated from the given layout, which must contain
 * tvName, and reused through a CouponViewHolder kept in the view tag.
 */
package com.mibenia.ehanex.payment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.vo.MyPromoInfo;

import java.util.ArrayList;

public class PaymentCouponAdapter extends BaseAdapter {

    private Context context;
    private int layoutResId;
    /**
     * Held by reference as passed in, so getCount and getView always read the caller's current
     * list.
     */
    ArrayList<MyPromoInfo> promoList;


    private OnCouponSelectedListener listener;
    public PaymentCouponAdapter(Context context, ArrayList<MyPromoInfo> couponList, int layoutResource, OnCouponSelectedListener listener){
        this.context = context;
        layoutResId = layoutResource;
        promoList = couponList;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return promoList.size();
    }

    @Override
    public MyPromoInfo getItem(int position) {
        return promoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        CouponViewHolder couponViewHolder;

        if (view == null) {
            // The context is cast to Activity to reach its layout inflater, so the adapter must be
            // built with an Activity.
            view = ((Activity) context).getLayoutInflater().inflate(layoutResId, null);

            couponViewHolder = new CouponViewHolder();
            couponViewHolder.nameView = (TextView)view.findViewById(R.id.tvName);

            view.setTag(couponViewHolder);
        } else {
            couponViewHolder = (CouponViewHolder)view.getTag();
        }

        couponViewHolder.nameView.setText(promoList.get(position).getPromotionNm());
        // A fresh listener is set on each bind so a reused row reports the entry at its current
        // position; the entry is read from the list when the tap happens.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPromoInfo promoInfo = promoList.get(position);
                listener.onCouponSelected(promoInfo.getPromotionId(),promoInfo.getPromotionNm(),promoInfo.getEventCd(),promoInfo.getRepUseYn(),promoInfo.getCouponCreateGubun());
            }
        });

        return view;
    }

    public interface OnCouponSelectedListener {
        /**
         * Receives the promotion id, name, event code, repUseYn and couponCreateGubun of the
         * tapped entry, in that order.
         */
        void onCouponSelected(String promoId, String promoName, String eventCd, String repUseYn, String couponCreateGubun);
    }
    private class CouponViewHolder {
        TextView nameView;
    }
}
