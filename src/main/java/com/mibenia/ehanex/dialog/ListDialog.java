/*
 * A button dialog whose content area holds a ListView. The ListView is built in the constructor
 * around the given adapter, so the adapter and an item-click listener can be set before the dialog
 * is shown. initViews then adds it to the bound content area.
 */
package com.mibenia.ehanex.dialog;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class ListDialog extends ButtonDialog {
	protected ListView listView;
	protected BaseAdapter adapter;

	public ListDialog(Context context, BaseAdapter adapter) {
		super(context);
		this.adapter = adapter;

		// Building the list here, rather than in initViews, lets setOnItemClickListener work
		// before the dialog is shown.
		listView = new ListView(getContext());
		listView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	@Override
	protected void initViews() {
		super.initViews();

		// Can only run after super.initViews, because contentLayout is bound there.
		contentLayout.addView(listView);
	}

}
