/*
 * Binds a list of saved drafts to rows with check boxes. The adapter keeps the caller's list
 * itself, so checking a row writes the checked flag straight into that TempApplication, where the
 * caller reads it.
 */
package com.mibenia.ehanex.service;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.vo.TempApplication;

import java.util.ArrayList;

/**
 * Rows of the saved drafts: a check box (the draft's checked flag, which delete and load read),
 * the application number with its last change, and the products.
 */
public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.ViewHolder> {
    private final ArrayList<TempApplication> items;

    public OrderListAdapter(ArrayList<TempApplication> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_temp_application, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final TempApplication item = items.get(position);
        // The number and the last change share one line, separated by two spaces.
        holder.number.setText(item.getEdi_grp_sno() + "  " + item.getUpd_ymdh());
        holder.product.setText(item.getProd_nm());
        // Clearing the listener first keeps setChecked on a reused holder from writing this row's
        // state into the item the holder showed before.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(item.isChecked());
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                item.setChecked(checked);
            }
        });
        // A tap anywhere on the row toggles the box, which fires the listener and updates the
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.check.toggle();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the three views of one row so binding does not look them up again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final TextView number;
        final TextView product;

        ViewHolder(View view) {
            super(view);
            check = view.findViewById(R.id.chkTempApplication);
            number = view.findViewById(R.id.tvTempApplicationNo);
            product = view.findViewById(R.id.tvTempApplicationProduct);
        }
    }
}
