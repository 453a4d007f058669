/*
 * Registers a point code that the user types. The screen shows the balance passed in the
 * "my_point" extra and checks that the code field is not empty. It then sends the code with the
 * fixed codes "F" and "00004". A zero result code shows a success toast, returns RESULT_OK to the
 * caller and closes the screen, while any other code shows the server's "msg" text.
 */
package com.mibenia.ehanex.point;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PointCodeRegActivity extends CommunicationBaseActivity implements View.OnClickListener {

	private EditText codeInput;

	@Override
	protected int getLayoutId() {
		return R.layout.point_code_registration;
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.register_point_code);
		findViewById(R.id.btnRight).setVisibility(View.GONE);
		Bundle extras = getIntent().getExtras();
		if (extras != null && "pay".equals(extras.getString("type"))) {
			((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivUsage);
		} else {
			((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivMyPage);
		}
		
		findViewById(R.id.btnRegister).setOnClickListener(this);

		// The calling screen strips the currency text from the balance before passing it, and it
		// is formatted again here.
		String myPoint = getIntent().getStringExtra("my_point");
		((TextView) findViewById(R.id.mypoint)).setText(Utils.formatLong(myPoint));
		codeInput = (EditText) findViewById(R.id.et);
	}
	
	/**
	 * 입력값을 검증합니다.
	 * 
	 * @return 검증에 성공하면 true, 실패하면 false를 리턴합니다.
	 */
	private boolean validateInput() {
		// Only emptiness is checked, so whitespace-only text passes and is sent as is.
		if (TextUtils.isEmpty(codeInput.getText().toString())) {
			Utils.showToastShort(PointCodeRegActivity.this, getString(R.string.input_point_code));
			return false;
		}
		return true;
	}
	
	/**
	 * 적립금을 등록합니다.
	 */
	private void submitRegistration() {
		if (!validateInput()) {
			return;
		}
		prepareProgressDialog(getString(R.string.progress_point_code));
		String poiGbn = "F";
		String payGbnCd = "00004";
		String ref = codeInput.getText().toString();
		String postData = RequestBuilder.buildPaymentDetailRequest(this, poiGbn, payGbnCd, ref);
		initWebInterface(postData);
	}

	@Override
	public void onRequestFail() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onMessage(String message) {
		try {
			JSONObject jsonObject = new JSONObject(message);
			// OrderUtil.isZeroValue decides success from the numeric "code" field.
			if (OrderUtil.isZeroValue(jsonObject.getInt("code"))) {
				Utils.showToastShort(PointCodeRegActivity.this, getString(R.string.success_to_reg_point_code));
				setResult(RESULT_OK);
				finish();
			} else {
				// On a non-zero code the screen stays open so the user can correct the code.
				Utils.showToastShort(PointCodeRegActivity.this, jsonObject.getString("msg"));
			}
		} catch (JSONException e) {
			LogUtil.error("Common", "onPostReceive JSONException");
			Utils.showToastShort(this, getString(R.string.json_parse_exception));
		} finally {
			// The finally block dismisses the progress dialog after success, a server error or a
			// parse failure alike.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		register(this, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRegister:
			submitRegistration();
			break;
		default:
			break;
		}
	}
}
