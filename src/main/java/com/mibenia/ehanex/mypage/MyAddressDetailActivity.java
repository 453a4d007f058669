/*
 * Shows the address details of one center, chosen by the five-digit code in the "center" intent
 * extra. A WebInterface request is built from that code, and onMessage parses the JSON answer and
 * passes its code and data to showAddressDetail. showAddressDetail sets the title and adds rows to
 * detailInfoContainer: one fixed two-language table for "00006", or one key/value row per entry
 * for other centers. It ends by calling showDescription for the flag and the HTML text. The
 * centerCode field is shared state and must be set before showDescription runs, and one loading
 * dialog spans the request until success, failure or cancel.
 */
package com.mibenia.ehanex.mypage;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressDetailActivity extends CommunicationBaseActivity {

	/**
	 * Seven description blocks from the layout; showDescription shows only bodyLayout1 and hides
	 * the other six each time it runs.
	 */
	private LinearLayout bodyLayout1;
	private LinearLayout bodyLayout2;
	private LinearLayout bodyLayout3;
	private LinearLayout bodyLayout4;
	private LinearLayout bodyLayout5;
	private LinearLayout bodyLayout6;
	private LinearLayout bodyLayout7;
	private TextView bodyText1;
	
	private LinearLayout detailInfoContainer;
	private ImageView flagImage;
	
	//progress 관련 변수
	private ProgressDialog loadingDialog;
	private WebInterface centerRequest;
	/**
	 * Cancelling the dialog also calls cancel on the current request, so closing the spinner stops
	 * the request too. The null check covers a cancel before initViews has built the request.
	 */
	private DialogInterface.OnCancelListener loadingCancelListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			if(centerRequest!=null)
				centerRequest.cancel();
			
			loadingDialog.dismiss();
		}
	};
	
	/**
	 * Set from the intent in initViews and onNewIntent, and read by showDescription to pick the
	 * flag. If it is null, the String switch there throws NullPointerException.
	 */
	private String centerCode;
	
	/**
	 * A code outside 00001 to 00012 matches no case and keeps the flag's previous background. desc
	 * is rendered as HTML, so an empty string leaves the text blank.
	 */
	private void showDescription(String desc) {
		switch(centerCode) {
			case "00001":
				flagImage.setBackgroundResource(R.drawable.address_ca);
				break;
			case "00002":
				flagImage.setBackgroundResource(R.drawable.address_kr);
				break;
			case "00003":
				flagImage.setBackgroundResource(R.drawable.address_nj);
				break;
			case "00004":
				flagImage.setBackgroundResource(R.drawable.address_jp);
				break;
			case "00005":
				flagImage.setBackgroundResource(R.drawable.address_or);
				break;
			case "00006":
				flagImage.setBackgroundResource(R.drawable.address_hk);
				break;
			case "00007":
				flagImage.setBackgroundResource(R.drawable.address_ge);
				break;
			case "00008":
				flagImage.setBackgroundResource(R.drawable.address_uk);
				break;
			case "00009":
				flagImage.setBackgroundResource(R.drawable.address_de);
				break;
			case "00010":
				flagImage.setBackgroundResource(R.drawable.address_fr);
				break;
			case "00011":
				flagImage.setBackgroundResource(R.drawable.address_it);
				break;
			case "00012":
				flagImage.setBackgroundResource(R.drawable.address_ch);
				break;
		}
		bodyLayout1.setVisibility(View.VISIBLE);
		bodyLayout2.setVisibility(View.GONE);
		bodyLayout3.setVisibility(View.GONE);
		bodyLayout4.setVisibility(View.GONE);
		bodyLayout5.setVisibility(View.GONE);
		bodyLayout6.setVisibility(View.GONE);
		bodyLayout7.setVisibility(View.GONE);
		bodyText1.setText(Html.fromHtml(desc));
	}
	
	@Override
	protected void initViews() {
		
		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		findViewById(R.id.btnRight).setVisibility(View.GONE);
		
		CommonFooterDef commonFooterDef = (CommonFooterDef) findViewById(R.id.common_footer_def);
		commonFooterDef.setButtonOn(R.id.ivMyPage);
		
		bodyLayout1 = (LinearLayout) findViewById(R.id.llDescBody1);
		bodyLayout2 = (LinearLayout) findViewById(R.id.llDescBody2);
		bodyLayout3 = (LinearLayout) findViewById(R.id.llDescBody3);
		bodyLayout4 = (LinearLayout) findViewById(R.id.llDescBody4);
		bodyLayout5 = (LinearLayout) findViewById(R.id.llDescBody5);
		bodyLayout6 = (LinearLayout) findViewById(R.id.llDescBody6);
		bodyLayout7 = (LinearLayout) findViewById(R.id.llDescBody7);
		bodyText1 = (TextView) findViewById(R.id.descBody1);
		
		detailInfoContainer = (LinearLayout) findViewById(R.id.llCenterDetailInfo);
		flagImage = (ImageView) findViewById(R.id.ivFlag);
		
		//progress관련
		loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading_page));
        loadingDialog.setOnCancelListener(loadingCancelListener);
        // With outside touches ignored, only the back key cancels the dialog, which runs
        // loadingCancelListener.
        loadingDialog.setCanceledOnTouchOutside(false);
		
		// The same code feeds the request and, through the centerCode field, the flag choice. This
		// activity is passed to WebInterface as its third argument.
		centerCode = getIntent().getStringExtra("center");
		centerRequest = new WebInterface(this, RequestBuilder.buildCenterRequest(this, centerCode), this);
	}
	
	/**
	 * The loading dialog is shown when the request starts and hidden when it fails. onMessage
	 * dismisses it in its finally block.
	 */
	@Override
	public void onRequestFail() {
		loadingDialog.dismiss();
	}
	
	@Override
	public void onRequestStart() {
		loadingDialog.show();
	}
	
	@Override
	public void onBackPressed() {
		// CLEAR_TOP together with SINGLE_TOP reuses an existing MyPageRainbowActivity in the task
		// and clears the activities above it, instead of stacking a new copy. super then finishes
		// this screen.
		Intent intent = new Intent(this, MyPageRainbowActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// register is called before the base class's onCreate runs.
		register(this, false);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new center replaces the old one: its code for the flag, title and request, and its
		// rows and description once the answer comes.
		setIntent(intent);
		// Read back through getIntent after setIntent, so this value and the title in
		// showAddressDetail both come from the new intent.
		String center = getIntent().getStringExtra("center");
		centerCode = center;
		detailInfoContainer.removeAllViews();
		// Runs after centerCode is updated, so the flag matches the new center, and the empty text
		// blanks the old description until the answer arrives.
		showDescription("");
		centerRequest = new WebInterface(this, RequestBuilder.buildCenterRequest(this, center), this);
	}
	
	/**
	 * Returns early when OrderUtil.showResultError returns false for error_code. Rows are appended
	 * to detailInfoContainer, which a new center's intent clears first.
	 */
	private void showAddressDetail(String type, int error_code, JSONObject data) throws JSONException {
		if(!OrderUtil.showResultError(MyAddressDetailActivity.this, error_code)){
			return;
		}
		
		// The title follows the intent's center, while the branch and the colours below follow the
		// "center" field in data.
		String title = OrderUtil.getCountryName(this, getIntent().getStringExtra("center"))+getString(R.string.address_info);
		((TextView) findViewById(R.id.tvTitle)).setText(title);
		
		String desc = "";
		LinearLayout addressInfoTable = null;
		TextView labelTextView = null;
		
		JSONArray list = data.getJSONArray("list");
		// This local hides the field, so setCenterColor gets the server's value while
		// showDescription still uses the one from the intent.
		String centerCode = data.getString("center");
		if("00006".equals(centerCode)) {//홍콩센터
			// Hong Kong uses one fixed table with paired English and Chinese cells. Each code
			// fills its cell, and labelTextView marks the label cell of the group last seen.
			addressInfoTable = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_center_detail_hk, null);
			for(int i=0;i<list.length();i++) {
				JSONObject detail = (JSONObject)list.get(i);
				String code = detail.getString("code");
				String text = detail.getString("text");
	
				if(code.equals("NAME")) {
					labelTextView = addressInfoTable.findViewById(R.id.tvName);
					((TextView)addressInfoTable.findViewById(R.id.tvNameValue)).setText(text);
				}else if(code.equals("STREET ADDRESS 1-1")) {
					labelTextView = addressInfoTable.findViewById(R.id.tvStrAddr1);
					((TextView)addressInfoTable.findViewById(R.id.tvStrAddr1Eng)).setText(text);
				}else if(code.equals("STREET ADDRESS 1-2")) {
					((TextView)addressInfoTable.findViewById(R.id.tvStrAddr1Ch)).setText(text);
				}else if(code.equals("STREET ADDRESS 2")) {
					labelTextView = addressInfoTable.findViewById(R.id.tvStrAddr2);
					((TextView)addressInfoTable.findViewById(R.id.tvStrAddr2Value)).setText(text);
				}else if(code.equals("CITY 1")) {
					labelTextView = addressInfoTable.findViewById(R.id.tvCity);
					((TextView)addressInfoTable.findViewById(R.id.tvCityEng)).setText(text);
				}else if(code.equals("CITY 2")) {
					((TextView)addressInfoTable.findViewById(R.id.tvCityCh)).setText(text);
				}else if(code.equals("STATE 1")) {
					labelTextView = addressInfoTable.findViewById(R.id.tvState);
					((TextView)addressInfoTable.findViewById(R.id.tvStateEng)).setText(text);
				}else if(code.equals("STATE 2")) {
					((TextView)addressInfoTable.findViewById(R.id.tvStateCh)).setText(text);
				}else if(code.equals("ZIP CODE")) {
					labelTextView = addressInfoTable.findViewById(R.id.tvZipcode);
					((TextView)addressInfoTable.findViewById(R.id.tvZipcodeValue)).setText(text);
				}else if(code.equals("PHONE")) {
					labelTextView = addressInfoTable.findViewById(R.id.tvPhone);
					((TextView)addressInfoTable.findViewById(R.id.tvPhoneValue)).setText(text);
				}else if(code.equals("DESCRIPTION")) {
					desc = text;
				}
				// Runs for every code. A code that sets no label, such as "STREET ADDRESS 1-2" or
				// "DESCRIPTION", colours the last label again, or none before the first label.
				if (labelTextView != null) {
					labelTextView.setBackgroundColor(0xFF527979);
				}
			}
			// The single table is added only once, after every entry has been read.
			detailInfoContainer.addView(addressInfoTable);
		}else {
			// Each entry except DESCRIPTION becomes its own row. For example, [{NAME, "A"}, {ZIP
			// CODE, "1"}, {DESCRIPTION, "<b>x</b>"}] gives two rows and desc "<b>x</b>". If
			// several DESCRIPTION entries come, the last one wins.
			for(int i=0;i<list.length();i++) {
				JSONObject detail = (JSONObject)list.get(i);
				String code = detail.getString("code");
				String text = detail.getString("text");
	
				if(code.equals("DESCRIPTION")) {
					desc = text;
				}else {
					// Inflated with a null parent, so the row root's layout_ attributes are
					// dropped and the container's default params apply.
					addressInfoTable = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_center_detail, null);
					TextView keyTextView = addressInfoTable.findViewById(R.id.tvKey);
					keyTextView.setText(code);
					setCenterColor(centerCode, keyTextView);
					((TextView)addressInfoTable.findViewById(R.id.tvValue)).setText(text);
					detailInfoContainer.addView(addressInfoTable);
				}
			}
		}
		// Called on both branches. With no DESCRIPTION entry, desc stays empty and the text is
		// cleared.
		showDescription(desc);
	}
	
	@Override
	public void onMessage(String json_str) {
		try {
			// The root must hold a "data" object, a "type" string and an int "code". A missing key
			// throws JSONException here or inside showAddressDetail (for "list", "center", "code"
			// or "text") and goes to the catch below.
			JSONObject json_root = new JSONObject(json_str);
			JSONObject data = json_root.getJSONObject("data");
			showAddressDetail(json_root.getString("type"), json_root.getInt("code"), data);
		} catch (JSONException e) {
			Log.e("Common", "onPostReceive JSONException: " + e.getMessage());
			Utils.showToastShort(this, getString(R.string.myaddr_json_parse_exception));
			// A malformed answer closes the screen after the toast, rather than leaving a
			// half-filled page.
			finish();

		} finally {
			// Runs on success, on the early return in showAddressDetail and on a parse error, so
			// the dialog never stays open after an answer.
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * Colours a key cell by center code. "00006" has no case because that center uses the fixed
	 * table, which never calls this. Any unmatched code keeps the layout's own background.
	 */
	private void setCenterColor(String centerCode, TextView keyTextView) {
		switch(centerCode) {
			case "00001"://캘리포니아
				keyTextView.setBackgroundColor(0xFFDFA6BD);
				break;
			case "00002"://한국
				keyTextView.setBackgroundColor(0xFFD25C5F);
				break;
			case "00003"://뉴저지
				keyTextView.setBackgroundColor(0xFF7E86AF);
				break;
			case "00004":
				keyTextView.setBackgroundColor(0xFF4272C0);
				break;
			case "00005"://오레곤
				keyTextView.setBackgroundColor(0xFF53CABA);
				break;
			case "00007"://독일
				keyTextView.setBackgroundColor(0xFF6C6C6C);
				break;
			case "00008"://영국
				keyTextView.setBackgroundColor(0xFF7C6D63);
				break;
			case "00009":
				keyTextView.setBackgroundColor(0xFFB1A489);
				break;
			case "00010"://프랑스
				keyTextView.setBackgroundColor(0xFF5A7D64);
				break;
			case "00011"://이탈리아
				keyTextView.setBackgroundColor(0xFF009246);
				break;
			case "00012"://중국
				keyTextView.setBackgroundColor(0xFFFF845E);
				break;
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_myaddress_detail;
	}

}
