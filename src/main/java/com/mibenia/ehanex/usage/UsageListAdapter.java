/*
 * Backs a list view with one ArrayList of Usage. The list only grows through setItems and only
 * empties through clear, and each change calls notifyDataSetChanged so the view redraws. getView
 * reuses a recycled row when one is given and refills every text and the check box from the Usage
 * at that position. No display state from a row's earlier item therefore remains.
 */
package com.mibenia.ehanex.usage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.vo.Usage;

import java.util.ArrayList;

/**
 * Rows of the usage list: application number and date, products, center and status. Pages are
 * appended by setItems; clear empties the list for a new search. Each row's check box reports to
 * the given listener, with the row's Usage as its tag.
 */
public class UsageListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final CompoundButton.OnCheckedChangeListener checkListener;
    private final ArrayList<Usage> items = new ArrayList<>();

    public UsageListAdapter(Context context, CompoundButton.OnCheckedChangeListener checkListener) {
        this.inflater = LayoutInflater.from(context);
        this.checkListener = checkListener;
    }

    /**
     * Appends rather than replaces, so passing the same page twice shows its rows twice. An empty
     * list adds nothing but still triggers a redraw.
     */
    public void setItems(ArrayList<Usage> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and are not tied to any one
        // Usage.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.listitem_usage, parent, false);
        Usage usage = items.get(position);

        ((TextView) view.findViewById(R.id.tvUsageNo)).setText(usage.getEdiGrpSno() + "  " + usage.getOrdDate());
        ((TextView) view.findViewById(R.id.tvUsageProduct)).setText(usage.getProdNm());
        ((TextView) view.findViewById(R.id.tvUsageStatus)).setText(usage.getBoundNm() + "  " + usage.getReqStatusNm());

        CheckBox check = view.findViewById(R.id.chkUsage);
        // The listener is detached before the reset so that unchecking a recycled row does not
        // report a change for the Usage it showed before. Every row is drawn unchecked, so a check
        // is not kept once its row scrolls away and is redrawn.
        check.setOnCheckedChangeListener(null);
        check.setChecked(false);
        // The tag is set before the listener is attached, so the callback can read this row's
        // Usage from the check box.
        check.setTag(usage);
        check.setOnCheckedChangeListener(checkListener);
        return view;
    }
}
