/*
 * Edits the receiver's postal code and address for the usage detail returned by UsageManager, and
 * saves them to the server. The four fields start from that object's values. The zipcode button
 * opens FindZipcodeActivity for a result that fills both zipcode parts and the first address line.
 * Confirm copies the fields into member strings, checks that none is empty and sends an EDI update
 * request. When the response passes OrderUtil.showResultError, those same strings are written back
 * into usageDetail and the activity finishes with RESULT_OK.
 */
package com.mibenia.ehanex.productdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.FindZipcodeActivity;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.usage.UsageManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ProductAddressActivity extends CommunicationBaseActivity implements View.OnClickListener {

	private EditText etZipcode1, etZipcode2, etAddress1, etAddress2;
	private TextView tvDescription;
	private Button btnZipcode;
	/**
	 * Values captured at confirm time. handleResponse writes these into usageDetail, not the
	 * current EditText contents, so text changed while the request is running is not stored
	 * locally.
	 */
	private String zipcode1, zipcode2, address1, address2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		register(this, false);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getLayoutId(){
		return R.layout.activity_product_address;
	}

	@Override
	protected void initViews() {

		((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.product_title_receiver));
		
		((ImageButton) findViewById(R.id.btnRight)).setOnClickListener(this);
		((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivUsage);
		
		etZipcode1 = (EditText) findViewById(R.id.etZipcode1);//우편번호
		etZipcode2 = (EditText) findViewById(R.id.etZipcode2);
		
		btnZipcode = (Button) findViewById(R.id.btnZipcode);
		btnZipcode.setOnClickListener(this);
		
		etAddress1 = (EditText) findViewById(R.id.etAddress1);
		etAddress2 = (EditText) findViewById(R.id.etAddress2);
		
		tvDescription = (TextView) findViewById(R.id.tvDescription);
		
		tvDescription.setText(Html.fromHtml(getString(R.string.activity_product_address)));
		
		// usageDetail is a base-class field; handleResponse later writes the saved values into
		// whatever object is returned here.
		usageDetail = UsageManager.getInstance().getUsageDetail();
		
		((ImageButton) findViewById(R.id.btnRight)).setEnabled(OrderUtil.canModifyDetail(this, usageDetail, -1));
		
		loadAddressFields();
		
		applyItemState(-1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any RESULT_OK result fills these fields; the detail
		// address in etAddress2 keeps whatever the user typed.
		if(resultCode == Activity.RESULT_OK){
			etZipcode1.setText(data.getStringExtra("rcv_zipcode1"));
			etZipcode2.setText(data.getStringExtra("rcv_zipcode2"));
			etAddress1.setText(data.getStringExtra("rcv_addr1"));
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnZipcode://우편번호 찾기
			Intent i = new Intent(this, FindZipcodeActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing FindZipcodeActivity instance instead of
			// stacking another.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0; the reply arrives in onActivityResult.
			startActivityForResult(i, 0);
			break;
		case R.id.btnRight://확인
			submitAddress();
			break;
		}
		
	}
	
	private void loadAddressFields(){
		etZipcode1.setText(usageDetail.getRcv_zipcode1());
		etZipcode2.setText(usageDetail.getRcv_zipcode2());
		etAddress1.setText(usageDetail.getRcv_addr1());
		etAddress2.setText(usageDetail.getRcv_addr2());
	}

	private void submitAddress() {
		zipcode1 = etZipcode1.getText().toString();
		zipcode2 = etZipcode2.getText().toString();
		address1 = etAddress1.getText().toString();
		address2 = etAddress2.getText().toString();

		if (!validateInputs()) {
			return;
		}

		// Each Pn names a field and the matching Vn carries its value, so P1/V1 update
		// rcv_zipcode1, and so on through four pairs.
		HashMap<String, String> validationData = new HashMap<>();
		validationData.put("P1", "rcv_zipcode1");
		validationData.put("V1", zipcode1);
		validationData.put("P2", "rcv_zipcode2");
		validationData.put("V2", zipcode2);
		validationData.put("P3", "rcv_addr1");
		validationData.put("V3", address1);
		validationData.put("P4", "rcv_addr2");
		validationData.put("V4", address2);

		// An empty string goes where the brand screen passes the product's ediSno.
		initWebInterface(RequestBuilder.buildEdiUpdateRequest(this, usageDetail.getEdiGrpSno(),"", validationData));
	}

	private boolean validateInputs() {
		// Checks run zipcode, then main address, then detail address, and only the first failure's
		// toast is shown. Text is not trimmed, so a field holding only spaces passes.
		if (zipcode1 == null || zipcode1.equals("") || zipcode2 == null
				|| zipcode2.equals("")) {
			Utils.showToastShort(this, getString(R.string.miss_zip));
			return false;
		}
		if (address1 == null || address1.equals("")) {
			Utils.showToastShort(this, getString(R.string.miss_addr));
			return false;
		}
		if (address2 == null || address2.equals("")) {
			Utils.showToastShort(this, getString(R.string.input_detail_addr));
			return false;
		}

		return true;
	}

	@Override
	protected void handleResponse(String type, int code, String msg,
								  String error, JSONObject data) throws JSONException {
		super.handleResponse(type, code, msg, error, data);
		
		// Continues only when OrderUtil.showResultError returns true for the code; otherwise
		// usageDetail is left unchanged and the screen stays open.
		if (!OrderUtil.showResultError(this, code))
			return;
		
		Utils.showToastShort(this, getString(R.string.save_success));
		
		usageDetail.setRcv_zipcode1(zipcode1);
		usageDetail.setRcv_zipcode2(zipcode2);
		usageDetail.setRcv_addr1(address1);
		usageDetail.setRcv_addr2(address2);
		
		// Only this activity's reference is cleared; the object already holds the new address.
		usageDetail = null;
		
		Utils.finishWithResult(this, Activity.RESULT_OK);
	}
}
