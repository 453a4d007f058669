/*
 * Shows an array of payment method names as list rows and reports the tapped row's index to an
 * OnMethodSelectedListener. Rows come from the given layout, which must contain tvName, and are
 * reused through a MethodViewHolder kept in the view tag. getItemId returns the position itself.
 */
package com.mibenia.ehanex.payment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibenia.ehanex.R;

public class PaymentMethodAdapter extends BaseAdapter {

    private Context context;
    private int layoutResId;
    /**
     * Held as passed; its length is the row count, and row n shows methodNames[n].
     */
    String[] methodNames;

    private OnMethodSelectedListener listener;
    public PaymentMethodAdapter(Context context, String[] methods, int layoutResource, OnMethodSelectedListener listener){
        this.context = context;
        layoutResId = layoutResource;
        methodNames = methods;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return methodNames.length;
    }

    @Override
    public String getItem(int position) {
        return methodNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        MethodViewHolder methodViewHolder;

        if (view == null) {
            // Requires an Activity context, since the context is cast to reach its layout
            // inflater.
            view = ((Activity) context).getLayoutInflater().inflate(layoutResId, null);

            methodViewHolder = new MethodViewHolder();
            methodViewHolder.nameView = (TextView)view.findViewById(R.id.tvName);

            view.setTag(methodViewHolder);
        } else {
            methodViewHolder = (MethodViewHolder)view.getTag();
        }

        // bound on every call so recycled rows report their current position
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMethodSelected(position);
            }
        });

        methodViewHolder.nameView.setText(methodNames[position]);

        return view;
    }

    public interface OnMethodSelectedListener {
        /**
         * Only the index is passed, so the listener must map it back to its own array of methods.
         */
        void onMethodSelected(int position);
    }
    private class MethodViewHolder {
        TextView nameView;
    }
}
