/*
 * Shows contact items as list rows: each row gets a reply-state icon, a title and a registration
 * date. Items only accumulate through addItems, which appends and refreshes the list. Inflated
 * rows are reused through a holder stored in the view's tag.
 */
package com.mibenia.ehanex.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.vo.ContactViewItem;

import java.util.ArrayList;

public class ContactViewAdapter extends BaseAdapter {
    /**
     * Reassigned on every getView call, so it only ever refers to the holder of the row bound most
     * recently.
     */
    private ViewHolder holder;
    private ArrayList<ContactViewItem> items;
    private LayoutInflater inflater;
    private Context context;

    public ContactViewAdapter(Context context) {
        this.context = context;
        items = new ArrayList<ContactViewItem>();
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Drops every reference the adapter holds; called only from finalize.
     */
    private void clearReferences() {
        holder = null;
        inflater = null;
        items = null;
        context = null;
    }

    @Override
    protected void finalize() throws Throwable {
        clearReferences();
        super.finalize();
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
        // Ids are just positions, so they change if items are ever inserted before a row.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A fresh holder is built on each call, but for a recycled view it is replaced at once by
        // the holder stored in that view's tag.
        holder = new ViewHolder();

        if (view == null) {
            view = inflater.inflate(R.layout.listitem_contact_view, parent, false);
            holder.qaView = (TextView) view.findViewById(R.id.tvContactQA);
            holder.subjectView = (TextView) view.findViewById(R.id.tvSubject);
            holder.dateView = (TextView) view.findViewById(R.id.tvDate);
            holder.imageView = (ImageView) view.findViewById(R.id.ivImage);
            // Storing the holder in the tag lets later calls skip the findViewById lookups for
            // this view.
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Only the exact value "N" selects ico_board02; any other reply value selects ico_board03,
        // and a null value would throw here.
        if(items.get(position).getReply_gb().equals("N")){
            holder.qaView.setBackgroundResource(R.drawable.ico_board02);
        }else{
            holder.qaView.setBackgroundResource(R.drawable.ico_board03);
        }

        // Title and date are set on every bind, so a recycled row never keeps text from its
        // previous item.
        holder.subjectView.setText(items.get(position).getTitle());
        holder.dateView.setText(items.get(position).getReg_date());

        return view;
    }

    /**
     * Appends without checking for duplicates; the notify call makes the attached list re-read
     * getCount and redraw.
     */
    public void addItems(ArrayList<ContactViewItem> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        public TextView qaView, subjectView, dateView;
        public ImageView imageView;
    }

}
