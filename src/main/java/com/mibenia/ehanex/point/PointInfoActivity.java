/*
 * Shows the point balance and its history. Setup requests a summary, and the response fills the
 * balance text. When the response has a list, its Point records load into the ListView through the
 * inner adapter, which colours and signs each amount by its type. The charge and code-registration
 * buttons open their screens with request 1001. Any RESULT_OK from those screens is passed on to
 * this screen's caller and triggers a fresh load.
 */
package com.mibenia.ehanex.point;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.vo.Point;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 마이 페이지 - 내 포인트 - 포인트 확인 클래스
 *
 */
public class PointInfoActivity extends CommunicationBaseActivity implements View.OnClickListener {

	/**
	 * loadPoints replaces this with an empty list before each request, so a reload does not add
	 * duplicates.
	 */
	private ArrayList<Point> points; // 포인트 데이터 리스트
	
	private ListView pointList;
	private TextView myPointText;

	private PointAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.point_info;
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.point_use);
		findViewById(R.id.btnRight).setVisibility(View.GONE);
		((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivMyPage);

		myPointText = (TextView) findViewById(R.id.mypoint);
		findViewById(R.id.detail).setOnClickListener(this);
		findViewById(R.id.btnCharge).setOnClickListener(this);
		findViewById(R.id.btnRegister).setOnClickListener(this);

		pointList = (ListView) findViewById(R.id.listview);
		loadPoints();
	}
	
	/**
	 * 포인트 내역을 조회합니다.
	 */
	private void loadPoints() {
		points = new ArrayList<Point>();
		prepareProgressDialog(getString(R.string.checking_point));
		String postData = RequestBuilder.buildReturnSummaryRequest(this);
		initWebInterface(postData);
	}
	
	/**
	 * 리스트에 아이템을 적재합니다.
	 */
	private void setupAdapter() {
		// A new adapter is created on each load and receives a copy of the records.
		adapter = new PointAdapter(PointInfoActivity.this);
		adapter.setItems(points);
		pointList.setAdapter(adapter);
	}
	
	private class PointAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		private ViewHolder holder;
		
		/**
		 * The adapter's own list. setItems copies into it, so later changes to the activity's list
		 * are not shown until setItems runs again.
		 */
		private ArrayList<Point> points = new ArrayList<Point>();
		
		public PointAdapter(Context context) {
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void setItems(ArrayList<Point> points) {
			this.points.clear();
			this.points.addAll(points);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return points.size();
		}

		@Override
		public Object getItem(int position) {
			return points.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A holder is stored as a tag only on newly inflated rows; recycled rows take the
			// stored holder instead.
			holder = new ViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_point, parent, false);
				holder.poiTypeText = (TextView) convertView.findViewById(R.id.tvPoiType);
				holder.amountText = (TextView) convertView.findViewById(R.id.tvBaseAmt);
				holder.baseDateText = (TextView) convertView.findViewById(R.id.tvBaseYmdh);
				holder.validUntilText = (TextView) convertView.findViewById(R.id.tvValidLtYmdh);
				holder.descText = (TextView) convertView.findViewById(R.id.tvBaseDesc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String poiType = points.get(position).getPoiType();
			holder.poiTypeText.setText(poiType);
			// The row shows the untrimmed type, but the comparison uses the trimmed one, so
			// surrounding spaces in the response still match.
			poiType = poiType.trim();
			String amt = points.get(position).getBaseAmt();
			
			// Give entries are red with "+" before the formatted amount, and use entries are blue
			// with "-"; a type matching neither leaves the amount view as it was.
			if (poiType.equals(getString(R.string.poi_type_give))) {
				holder.amountText.setTextColor(Color.parseColor("#e90000"));
				holder.amountText.setText("+" + Utils.formatLong(amt));
			} else if (poiType.equals(getString(R.string.poi_type_use))) {
				holder.amountText.setTextColor(Color.parseColor("#14b9d6"));
				holder.amountText.setText("-" + Utils.formatLong(amt));
			}
			holder.baseDateText.setText(points.get(position).getBaseYmdh());
			// The validity label string is put directly in front of the raw date from the record.
			holder.validUntilText.setText(getString(R.string.valid_ymd) + points.get(position).getValidLtYmdh());
			holder.descText.setText(points.get(position).getBaseDesc());
			return convertView;
		}
		
		private class ViewHolder {
			TextView poiTypeText;
			TextView amountText;
			TextView baseDateText;
			TextView validUntilText;
			TextView descText;
		}

	}

	@Override
	public void onRequestFail() {
		// A failed request shows a toast and leaves the screen open.
		Utils.showToastShort(PointInfoActivity.this, getString(R.string.fail_loading_page));
	}

	@Override
	public void onMessage(String message) {
		try {
			JSONObject jsonObject = new JSONObject(message);
			// When OrderUtil.showResultError returns true the data is read; otherwise the screen
			// closes.
			if (OrderUtil.showResultError(this, jsonObject.getInt("code"))) {
				JSONObject data = jsonObject.getJSONObject("data");
				
				if (data.getString("my_point") != null) {
					myPointText.setText(Utils.formatLong(data.getString("my_point")));
				} else {
					myPointText.setText("0");
				}
				
				// isNull is true for a null or absent "list", and then no adapter is set, though
				// the balance is still shown.
				if (!data.isNull("list")) {
			        JSONArray array = data.getJSONArray("list"); 
			        Gson gson = new Gson();
			        
					for (int i = 0; i < array.length(); i++) {
						Point point = gson.fromJson(array.get(i).toString(), Point.class);
						points.add(point);
					}
					setupAdapter();
				}
			} else {
				finish();
			}
		} catch (JSONException e) {
			LogUtil.error("Common", "onPostReceive JSONException");
			Utils.showToastShort(this, getString(R.string.json_parse_exception));
		} finally {
			// The finally block closes the progress dialog whatever the outcome.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// requestCode is not checked, so a RESULT_OK from either the charge screen or the
		// registration screen reloads the balance and history.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			
			loadPoints();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCharge:
			Intent intent = new Intent(PointInfoActivity.this, PointChargeActivity.class);
			startActivityForResult(intent, 1001);
			break;
		case R.id.btnRegister:
			intent = new Intent(PointInfoActivity.this, PointCodeRegActivity.class);
			// The displayed balance is formatted text, so Utils.stripCurrency removes the currency
			// part before the registration screen receives it and formats it again.
			String amt = myPointText.getText().toString();
			intent.putExtra("my_point", Utils.stripCurrency(this, amt));
			startActivityForResult(intent, 1001);
			break;
		case R.id.detail:
			intent = new Intent(PointInfoActivity.this, PointPrecautionsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		register(PointInfoActivity.this, false);
		super.onCreate(savedInstanceState);
	}

}
