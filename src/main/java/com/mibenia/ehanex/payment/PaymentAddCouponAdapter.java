/*
 * Supplies one list row per promotion and shows the promotion name in each row. Tapping a row
 * passes that promotion's id, name and rep-use flag to the listener given by the caller. The
 * layout passed in must contain a TextView with id tvName. The context must be an Activity,
 * because getView casts it to get a LayoutInflater. The constructor keeps the caller's list
 * itself, so the adapter shares it with the caller.
 */
package com.mibenia.ehanex.payment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.vo.MyRepPromoInfo;

import java.util.ArrayList;

public class PaymentAddCouponAdapter extends BaseAdapter {

    private Context context;

    private AddCouponSelectListener listener;

    private int layoutResId;

    ArrayList<MyRepPromoInfo> promoList;

    public static interface AddCouponSelectListener {
        void onCouponSelected(String promoId, String promoTitle, String repUseYn);
    }

    /**
     * Stored on each row with setTag, so a recycled row reuses the found view and skips
     * findViewById.
     */
    private class ViewHolder {
        TextView nameView;
    }

    public PaymentAddCouponAdapter(Context context, ArrayList<MyRepPromoInfo> promoList, int layoutResId, final AddCouponSelectListener listener) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.promoList = promoList;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.promoList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, null);
            vh = new ViewHolder();
            vh.nameView = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.nameView.setText(this.promoList.get(position).getPromotionNm());

        // A new listener is set on every bind and replaces the one from the row's earlier
        // position, so a recycled row reports the promotion it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The list is read when the click happens, so the entry at that position at that
                // moment is the one reported.
                MyRepPromoInfo promo = PaymentAddCouponAdapter.this.promoList.get(position);

                listener.onCouponSelected(promo.getPromotionId(),
                        promo.getPromotionNm(),
                        promo.getRepUseYn());
            }
        });


        return convertView;
    }

    @Override
    public MyRepPromoInfo getItem(int position) {
        return this.promoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an id does not stay with an item when the list
        // changes.
        return position;
    }
}
