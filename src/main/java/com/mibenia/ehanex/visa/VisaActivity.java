/*
 * Lets the user choose a Shinhan or Hana Visa card, or cancel an existing authorization. When not
 * authorized, checking a radio starts AuthVisaActivity for result 1007 with a card_cd and this
 * screen's extras. A RESULT_OK from it carries promotion_code, which is relayed to this activity's
 * caller. When authorized, the radios are locked to the card from card_cd, and the cancel button
 * sends an EDI update that blanks promotion_code for edi_grp_sno. A zero code then finishes with
 * RESULT_OK and no data.
 */
package com.mibenia.ehanex.visa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebCallback;
import com.mibenia.ehanex.functional.WebInterface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VisaActivity extends CommunicationBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, WebCallback {

	private RadioGroup cardRadioGroup;
	private String boundGubun;
	private String inspectionOption;
	private String ediGrpSno;
	/**
	 * Taken from the "authorized" extra; when true, the radios are disabled and onCheckedChanged
	 * starts nothing.
	 */
	boolean authorized;
	private String cardCd;

	/**
	 * 라디오 그룹 클릭에 따른 색상 변경
	 *
	 * @param checkedId 선택된 버튼 id
	 */
	private void updateRadioStyles(int checkedId) {
		// Children that are not RadioButtons are skipped. Each RadioButton gets the blue bold
		// style if its id equals checkedId and gray otherwise, so for -1 (RadioGroup's value after
		// a cleared check) all turn gray.
		int count = cardRadioGroup.getChildCount();

		for (int i = 0; i < count; i++) {
			View child = cardRadioGroup.getChildAt(i);
			if (child instanceof RadioButton) {
				RadioButton radio = (RadioButton) cardRadioGroup.getChildAt(i);
				if (cardRadioGroup.getChildAt(i).getId() == checkedId)
					radio.setTextAppearance(this, R.style.blueText15_bold);
				else
					radio.setTextAppearance(this, R.style.grayText15_5);
			}
		}
	}

	/**
	 * 응답 파싱 시작
	 */
	@Override
	protected void handleResponse(String type, int code, String msg, String error, JSONObject data) throws JSONException {
		super.handleResponse(type, code, msg, error, data);
		// The only request this class sends is the cancel from clearPromotionCode, so success
		// means the code was cleared. The result carries no intent data, unlike the relay in
		// onActivityResult.
		if (!OrderUtil.isZeroValue(code)) {
			Utils.showToastShort(this, msg);
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onMessage(String message) {
		super.onMessage(message);
		progressDialog.dismiss();
	}

	@Override
	protected void initViews() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.product_title_auth_promotion));

		((ImageButton) findViewById(R.id.btnRight)).setVisibility(View.GONE);
		((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivServiceApplication);

		Bundle data = getIntent().getExtras();
		boundGubun = data.getString("bound_gubun");
		inspectionOption = data.getString("inspection_option");
		// getBoolean yields false for a missing extra, so a card whose flag is absent is hidden
		// along with its divider line below.
		boolean shinhanVisaCardUse = data.getBoolean("shinhan_visa_card_use");
		boolean hanaVisaCardUse = data.getBoolean("hana_visa_card_use");

		ediGrpSno = data.getString("edi_grp_sno");

		authorized = data.getBoolean("authorized");

		RadioButton shinhan = (RadioButton) findViewById(R.id.shinhan);
		RadioButton hana = (RadioButton) findViewById(R.id.hana);
		ImageView line_shinhan = (ImageView) findViewById(R.id.line_shinhan);
		ImageView line_hana = (ImageView) findViewById(R.id.line_hana);

		if (authorized) {
			cardCd = data.getString("card_cd");

			if("00003".equals(cardCd)) {
				// These setChecked calls run before the listener is attached further down, so
				// preselecting the authorized card fires no onCheckedChanged, starts no
				// AuthVisaActivity and applies no updateRadioStyles.
				shinhan.setChecked(authorized);
			}else if("00004".equals(cardCd)) {
				hana.setChecked(authorized);
			}

			shinhan.setEnabled(false);
			hana.setEnabled(false);

			Button btnReqCancel = (Button) findViewById(R.id.btnReqCancel);
			btnReqCancel.setVisibility(View.VISIBLE);
			btnReqCancel.setOnClickListener(this);
		}

		if (!shinhanVisaCardUse) {
			shinhan.setVisibility(View.GONE);
			line_shinhan.setVisibility(View.GONE);
		}

		if (!hanaVisaCardUse) {
			hana.setVisibility(View.GONE);
			line_hana.setVisibility(View.GONE);
		}

		cardRadioGroup = (RadioGroup) findViewById(R.id.rgVisaCards);
		cardRadioGroup.setOnCheckedChangeListener(this);
		prepareProgressDialog(getString(R.string.process_cancel_auth_visa));
	}

	@Override
	public void onRequestFail() {
		super.onRequestFail();
		// Shows the cancel failure message whenever onRequestFail runs.
		Utils.showToastShort(this, getString(R.string.fail_cancel_auth_visa));
	}

    /**
     * Sends the cancel request: promotion_code (P1) is set to an empty value (V1)
     * for ediGrpSno.
     */
    protected void clearPromotionCode(){

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("P1", "promotion_code");
		params.put("V1", "");

		// ediGrpSno comes from the edi_grp_sno extra read in initViews and is null if that extra
		// was not supplied.
		String requestData = RequestBuilder.buildEdiUpdateWithEmptySnoRequest(this, ediGrpSno, params);
		webInterface = new WebInterface(this, requestData, this);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 1007 is the request code used in onCheckedChanged. If AuthVisaActivity returns
			// without RESULT_OK, this screen stays open with the radio still checked, and choosing
			// that same card again fires no change event.
			if (requestCode == 1007
					&& data != null) {
				String promotionCode = data.getStringExtra("promotion_code");

				Intent intent = new Intent();
				intent.putExtra("promotion_code", promotionCode);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		updateRadioStyles(checkedId);
		if (!authorized) {
			Intent intent = new Intent(VisaActivity.this, AuthVisaActivity.class);
			// Matches AuthVisaActivity's labels: hana sends "00004" and shinhan "00003"; any other
			// id sends no card_cd.
			if(checkedId == R.id.hana){
				intent.putExtra("card_cd", "00004");
			}else if(checkedId == R.id.shinhan){
				intent.putExtra("card_cd", "00003");
			}
			// If an AuthVisaActivity is already in the task, the activities above it are finished
			// and it is brought to the front rather than a second copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("bound_gubun", boundGubun);
			intent.putExtra("inspection_option", inspectionOption);
			intent.putExtra("req_status_cd", getIntent().getStringExtra("req_status_cd"));

			startActivityForResult(intent, 1007);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnReqCancel:
				clearPromotionCode();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		register(this, false);
		super.onCreate(savedInstanceState);

	}


	@Override
	protected int getLayoutId() {
		return R.layout.activity_visa;
	}
}
