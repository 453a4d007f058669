/*
 * Lets the user pick one receiver from a server-sent list and returns that receiver's details to
 * the calling activity as result extras. initViews sends the first-page request behind a loading
 * dialog. The reply arrives in onMessage, is parsed, and, when OrderUtil.isZeroValue accepts its
 * code, becomes a ReceiverAdapter bound to the list. Tapping a row's radio button records the
 * position and copies that row's fields into the activity. The right button then returns them with
 * RESULT_OK, or shows a toast if nothing was picked.
 */
package com.mibenia.ehanex.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherRcvActivity extends CommunicationBaseActivity implements OnClickListener {

	private ListView listView;
	private ReceiverAdapter adapter;

	/**
	 * Details of the row last tapped, written by the radio-button listener in
	 * ReceiverAdapter.getView and read only when the right button builds the result.
	 */
	private String name, nameEng, phone1, phone2, phone3, addr1, addr2, zipcode1, zipcode2;
	/**
	 * -1 means no row is chosen. requestReceivers resets it to -1, and getView compares it with
	 * each position to decide which radio is checked.
	 */
	private int selectedPosition = -1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRight:
			// The position, not the string fields, marks a current choice, because
			// requestReceivers resets only the position and the fields can still hold an earlier
			// tap.
			if (selectedPosition != -1) {
				Intent rtn = new Intent();
				rtn.putExtra("name", name);
				rtn.putExtra("nameEng", nameEng);
				rtn.putExtra("phone1", phone1);
				rtn.putExtra("phone2", phone2);
				rtn.putExtra("phone3", phone3);
				rtn.putExtra("addr1", addr1);
				rtn.putExtra("addr2", addr2);
				rtn.putExtra("zipcode1", zipcode1);
				rtn.putExtra("zipcode2", zipcode2);
				// RESULT_OK and the nine extras reach the caller only after finish closes this
				// screen.
				setResult(RESULT_OK, rtn);
				finish();
			} else {
				Toast.makeText(this, getString(R.string.select_rcv_info), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		register(this, false);

		super.onCreate(savedInstanceState);
	}

	private void setSelectedPosition(int p) {
		this.selectedPosition = p;
	}

	@Override
	public void onMessage(String message) {
		// A missing "code" or "data" key thrown from handleResult lands in the same catch as bad
		// JSON. The finally dismisses the dialog opened by requestReceivers whether parsing
		// succeeds or not.
		try {
			JSONObject jsonObject = new JSONObject(message);
			handleResult(jsonObject);
		} catch (JSONException e) {
			Log.e("Common", "onPostReceive JSONException: " + e.getMessage());
			Utils.showToastShort(this, getString(R.string.json_parse_exception));
		} finally {
			progressDialog.dismiss();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_other_receiver;
	}

	@Override
	protected void initViews() {
		((TextView) this.findViewById(R.id.tvTitle)).setText(getString(R.string.load_receiver));
		findViewById(R.id.btnRight).setOnClickListener(this);
		((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivServiceApplication);

		listView = (ListView) this.findViewById(R.id.listview);
		// Shows the loading dialog and sends the first-page request.
		requestReceivers();
	}

	@Override
	protected void prepareProgressDialog(String action) {
		// Only these two actions set a message. Any other action calls nothing, and U010305 is the
		// only one this screen sends.
		if (action.equals("U010307")) {
			super.prepareProgressDialog(getString(R.string.save_data));
		} else if (action.equals("U010305")) {
			super.prepareProgressDialog(getString(R.string.loading_page));
		}
	}

	private void requestReceivers() {
		prepareProgressDialog("U010305");
		// Sends the first-page request; no row counts as selected until one is clicked.
		initWebInterface(RequestBuilder.buildFirstPageRequest(this));

		setSelectedPosition(-1);
	}

	private void handleResult(JSONObject result) throws JSONException {
		// Any non-zero-valued code is treated as "no other receivers", and the right button is
		// hidden so nothing can be returned.
		if (OrderUtil.isZeroValue(result.getInt("code"))) {
			JSONObject data = result.getJSONObject("data");
			bindReceivers(data);
		} else {
			Utils.showToastShort(this, getString(R.string.no_other_rcv));
			findViewById(R.id.btnRight).setVisibility(View.GONE);
		}
	}

	private void bindReceivers(JSONObject data) {
		// Each successful reply builds a new adapter, replacing any earlier list.
		this.adapter = new ReceiverAdapter(this, data, R.layout.listitem_rcv_info);
		listView.setAdapter(adapter);
	}

	/**
	 * Keeps nine parallel lists, one per receiver field and indexed by row position. getCount
	 * reads only names, so every list must stay the same length.
	 */
	private class ReceiverAdapter extends BaseAdapter {

		private ArrayList<String> names;
		private ArrayList<String> namesEng;
		private ArrayList<String> phones1;
		private ArrayList<String> phones2;
		private ArrayList<String> phones3;
		private ArrayList<String> addrs1;
		private ArrayList<String> addrs2;
		private ArrayList<String> zipcodes1;
		private ArrayList<String> zipcodes2;
		private int layoutRes;
		private Context context;

		public ReceiverAdapter(Context context, JSONObject lists, int layoutRes) {
			this.context = context;
			this.layoutRes = layoutRes;

			names = new ArrayList<>();
			namesEng = new ArrayList<>();
			phones1 = new ArrayList<>();
			phones2 = new ArrayList<>();
			phones3 = new ArrayList<>();
			addrs1 = new ArrayList<>();
			addrs2 = new ArrayList<>();
			zipcodes1 = new ArrayList<>();
			zipcodes2 = new ArrayList<>();
			try {
				// On a missing key or a bad entry, the catch leaves the rows read so far. Every
				// field of a row is read before any list grows, so the lists stay equal in length.
				JSONArray data = lists.getJSONArray("list");
				for (int i = 0; i < data.length(); i++) {
					JSONObject item = data.getJSONObject(i);
					String nm = item.getString("rcv_nm_kor");
					String nmEng = item.getString("rcv_nm_eng");
					String p1 = item.getString("rcv_phone1");
					String p2 = item.getString("rcv_phone2");
					String p3 = item.getString("rcv_phone3");
					String a1 = item.getString("rcv_addr1");
					String a2 = item.getString("rcv_addr2");
					String z1 = item.getString("rcv_zipcode1");
					String z2 = item.getString("rcv_zipcode2");
					names.add(nm);
					namesEng.add(nmEng);
					phones1.add(p1);
					phones2.add(p2);
					phones3.add(p3);
					addrs1.add(a1);
					addrs2.add(a2);
					zipcodes1.add(z1);
					zipcodes2.add(z2);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public String getItem(int position) {
			// Only the name entry is returned; the other fields are read straight from the
			// parallel lists.
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// A row is inflated only when no recycled view is offered. Its child views are
				// cached in a ViewHolder tag so later binds skip findViewById.
				convertView = ((Activity) context).getLayoutInflater().inflate(layoutRes, null);
				holder = new ViewHolder();
				holder.radioButton = (RadioButton) convertView.findViewById(R.id.rb);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.nameEngView = (TextView) convertView.findViewById(R.id.nameEng);
				holder.phoneView = (TextView) convertView.findViewById(R.id.phone);
				holder.addrView = (TextView) convertView.findViewById(R.id.addr);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rebound on every call so a recycled row selects its current position
			holder.radioButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// notifyDataSetChanged rebinds every visible row, so getView unchecks the
					// previously selected radio and checks this one.
					setSelectedPosition(position);
					adapter.notifyDataSetChanged();
					name = names.get(position);
					nameEng = namesEng.get(position);
					phone1 = phones1.get(position);
					phone2 = phones2.get(position);
					phone3 = phones3.get(position);
					addr1 = addrs1.get(position);
					addr2 = addrs2.get(position);
					zipcode1 = zipcodes1.get(position);
					zipcode2 = zipcodes2.get(position);
				}
			});

			// The checked state is set on every bind because a recycled row may still show another
			// position's state.
			if (selectedPosition == position) {
				holder.radioButton.setChecked(true);
			} else {
				holder.radioButton.setChecked(false);
			}
			holder.nameView.setText(names.get(position));
			// The parts are joined with no separators. For example, name "A", English name "B" and
			// phones "010", "1234", "5678" show as "A", "(B)" and " / 01012345678", and the two
			// address parts are likewise run together.
			holder.nameEngView.setText("(" + namesEng.get(position) + ")");
			holder.phoneView.setText(" / " + phones1.get(position) + phones2.get(position) + phones3.get(position));
			holder.addrView.setText(addrs1.get(position) + addrs2.get(position));
			return convertView;
		}

		private class ViewHolder {

			TextView nameView;
			TextView nameEngView;
			TextView phoneView;
			TextView addrView;
			RadioButton radioButton;
		}
	}

}
