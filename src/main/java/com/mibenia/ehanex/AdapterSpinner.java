/*
 * Supplies a spinner with one text row per entry of items, each row tinted by the color string at
 * the same index, and builds drop-down rows the same way as closed ones. A row layout is inflated
 * only when no recycled view is offered, and a ViewHolder rides in that view's tag. The colors
 * array must be at least as long as items.
 */
package com.mibenia.ehanex;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class AdapterSpinner extends BaseAdapter{

	String[] items ;
	String[] colors ;
	Context context ;

	public AdapterSpinner(Context context, String[] items, String[] colors)
	{
		this.items = items ;
		this.colors = colors ;
		this.context = context ;
	}
	@Override
	public int getCount() {

		return items.length;
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {

		return getView(position, convertView, parent) ;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids follow list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View newView ;
		ViewHolder holder ;

		if(convertView == null)
		{
			holder = new ViewHolder() ;

			LayoutInflater layoutInflater =
					(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
			newView = layoutInflater.inflate(R.layout.spinner_getview, parent, false) ;
			newView.setTag(holder) ;
		}
		else
		{
			holder = (ViewHolder) convertView.getTag() ;
			newView = convertView ;
		}

		// The label is looked up on every call, recycled view or not, and kept in the holder.
		holder.label = (TextView)newView.findViewById(R.id.spinnerText) ;

		holder.label.setText(items[position]) ;
		// Only strings containing '#' reach Color.parseColor; any other value falls back to black,
		// so "#FF0000" gives red while "red" gives black.
		if(colors[position].contains("#"))
		holder.label.setTextColor(Color.parseColor(colors[position])) ;
		else
			holder.label.setTextColor(Color.parseColor("#000000")) ;

		return newView ;
	}

	private static class ViewHolder
	{
		TextView label ;
	}
}
