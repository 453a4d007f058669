/*
 * Backs a single-choice list of group numbers. Each row shows a country name derived from
 * bound_gubun, the number, the product name, a transport label and a radio button.
 * selectedPosition holds the choice: a radio tap sets it, and so does addItems when a row matches
 * the given number. GroupNumberActivity reads it through getSelectedPosition when confirming.
 */
package com.mibenia.ehanex.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.vo.GroupNumberItem;

import java.util.ArrayList;

//**************************************************
// Group Number Adapter
//**************************************************

public class GroupNumberAdapter extends BaseAdapter
{
    private ViewHolder holder;
    private ArrayList<GroupNumberItem> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Neither clear nor addItems resets it, so it keeps its last value until a tap or a matching
     * number changes it.
     */
    private int selectedPosition = 0;           // Position of the selected group number

    public GroupNumberAdapter(Context context)
    {
        this.context = context;
        items = new ArrayList<GroupNumberItem>();
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void clearReferences()
    {
        holder = null;
        inflater = null;
        items = null;
        context = null;
    }
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    protected void finalize() throws Throwable
    {
        clearReferences();
        super.finalize();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        // The new holder is discarded at once for recycled views, which take the holder stored in
        // their tag instead.
        holder = new ViewHolder();
        if (view == null) {
            view = inflater.inflate(R.layout.listitem_group_number, parent, false);
            holder.rootLayout = (RelativeLayout) view.findViewById(R.id.rlView);
            holder.countryName = (TextView) view.findViewById(R.id.tvCountryName);
            holder.groupNumber = (TextView) view.findViewById(R.id.tvGroupNumber);
            holder.productName = (TextView) view.findViewById(R.id.tvProductName);
            holder.productName = (TextView) view.findViewById(R.id.tvProductName);
            holder.wayName = (TextView) view.findViewById(R.id.tvWayName);
            holder.radioButton = (RadioButton) view.findViewById(R.id.button);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.countryName.setText(OrderUtil.getCountryName(context, items.get(position).getBound_gubun()));
        holder.groupNumber.setText(items.get(position).getEdi_grp_sno());
        holder.productName.setText(items.get(position).getProd_nm());

        // The value "S" selects "해상"; any other value or null keeps "항공".
        String wayGubun = items.get(position).getVehicle();

        String txtWayGubun = "항공";
        if( wayGubun != null ) {
            txtWayGubun = "S".equals(wayGubun) ? "해상" : "항공";
        }

        holder.wayName.setText(txtWayGubun);
        // Checked state is set on every bind, so a recycled row never shows the previous item's
        // check.
        holder.radioButton.setChecked(position == selectedPosition ? true : false);
        // The row position travels in the tag, so the click listener knows which row was tapped.
        holder.radioButton.setTag(position);
        holder.radioButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Redrawing every row after changing the selection unchecks the radio button that
                // was previously selected.
                selectedPosition = (Integer)v.getTag();
                notifyDataSetChanged();
            }
        });
        return view;
    }

    public void addItems(ArrayList<GroupNumberItem> list, String gNum)
    {
        items.addAll(list);

        // All items are scanned, including earlier batches, and the last match wins; if nothing
        // matches, the selection stays. Example: when gNum equals the 24th loaded number,
        // selectedPosition becomes 23.
        for (int i = 0; i < items.size(); i++) {
            if (gNum != null && gNum.equals(items.get(i).getEdi_grp_sno())) {
                selectedPosition = i;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Only the rows are cleared; selectedPosition is left unchanged.
     */
    public void clear()
    {
        items.clear();
        notifyDataSetChanged();
    }

    private class ViewHolder {
        RelativeLayout rootLayout;
        TextView countryName, groupNumber, productName, wayName;
        RadioButton radioButton;
    }
}
