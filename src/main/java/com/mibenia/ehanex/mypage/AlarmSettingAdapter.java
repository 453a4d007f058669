/*
 * Backs a list with one row per string in labels, inflating listitem_alarm_setting for new rows
 * and reusing recycled rows through the ViewHolder stored as the row's tag, so each row's views
 * are looked up only once. Only the row text is set per position.
 */
package com.mibenia.ehanex.mypage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibenia.ehanex.R;

/**
 * Rows show one entry of labels each, the labels given when the adapter is made.
 */
public class AlarmSettingAdapter extends BaseAdapter {

	/**
	 * Must be non-null, since getCount, getItem and getView index it directly; positions run from
	 * 0 to labels.length - 1.
	 */
	private String[] labels = null;
	private LayoutInflater inflater = null;
	private ViewHolder holder;

	public AlarmSettingAdapter(Context context, String[] labels) {
		this.labels = labels;
		inflater = LayoutInflater.from(context);
	}

	private void clearReferences() {
		holder = null;
		inflater = null;
	}

	@Override
	protected void finalize() throws Throwable {
		clearReferences();
		super.finalize();
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int arg0) {
		return labels[arg0];
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids are stable only while labels is unchanged.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_alarm_setting, parent, false);

			holder.itemText = convertView.findViewById(R.id.tvItem);
			holder.onOffImage = convertView.findViewById(R.id.ivOnOff);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.itemText.setText(labels[position]);
		return convertView;
	}

	private class ViewHolder {
		private TextView itemText;
		private ImageView onOffImage;
	}
}
