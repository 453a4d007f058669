/*
 * Edits the insurance flag ("Y" or "N") of the first product in a usage detail using a single
 * checkbox. loadDetail enables the checkbox and the save button only when OrderUtil allows changes
 * and the launching intent's auto_sign extra is not "Y". It then shows the product's stored flag.
 * Saving sends an update for the group serial and the first product's serial. Any later response
 * that passes the result check writes the flag into that product and closes the screen with
 * RESULT_OK.
 */
package com.mibenia.ehanex.productdetail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 보험 서비스 화면
public class ProductReqInsuranceActivity extends CommunicationBaseActivity
		implements View.OnClickListener {
	protected CheckBox insuranceCheck; // insurance_yn
	/**
	 * Null until save is clicked, then "Y" or "N". handleResponse reads it to update the product
	 * locally.
	 */
	protected String insuranceYn = null;

	private void collectInsuranceYn() {
		insuranceYn = insuranceCheck.isChecked() == true ? "Y" : "N";
	}

	/**
	 * Only product index 0 is read, so the detail must hold at least one product. Any stored value
	 * other than "Y" leaves the box unchecked.
	 */
	private void restoreInsuranceCheck() {
		ArrayList<UsageDetailProd> productList = usageDetail
				.getUsageDetailProds();
		UsageDetailProd productDetail = productList.get(0);
		String insuranceYn = productDetail.getInsuranceYn();
		if (insuranceYn.equals("Y") == true) {
			insuranceCheck.setChecked(true);
		} else {
			insuranceCheck.setChecked(false);
		}
	}

	/**
	 * The response type is not checked. Every response that passes OrderUtil.showResultError is
	 * treated as a finished save and copies insuranceYn into the first product.
	 */
	@Override
	protected void handleResponse(String type, int code, String msg, String error, JSONObject data) {
		try {
			super.handleResponse(type, code, msg, error, data);
			if (OrderUtil.showResultError(this, code) == false) {
				return;
			}

			ArrayList<UsageDetailProd> productList = usageDetail
					.getUsageDetailProds();
			UsageDetailProd productDetail = productList.get(0);
			productDetail.setInsuranceYn(insuranceYn);
			usageDetail = null; // 연강연결 clear

			Utils.showToastShort(this, getString(R.string.save_success));
			Utils.finishWithResult(this, Activity.RESULT_OK);
		} catch(JSONException je) {
			LogUtil.error("Common", je.getMessage());
			Utils.showToastShort(this, getString(R.string.json_parse_exception));
		}
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText(this.getString(R.string.req_center));
		backButton = (ImageButton) findViewById(R.id.btnRight);
		backButton.setOnClickListener(this);
		CommonFooterDef footer = (CommonFooterDef) this
				.findViewById(R.id.common_footer_def);
		footer.setButtonOn(R.id.ivUsage);
		insuranceCheck = (CheckBox) this.findViewById(R.id.check);
		insuranceCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				});
		loadDetail();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_product_insurance;
	}

	/**
	 * The auto_sign extra is read only when editing is already allowed, and the launching intent
	 * has to carry it. For example, if editing is allowed and auto_sign is "Y", both controls are
	 * disabled again and a toast explains why.
	 */
	protected void loadDetail() {
		this.usageDetail = UsageManager.getInstance().getUsageDetail();

		boolean btnEnable;
		btnEnable = OrderUtil.canModifyDetail(this, usageDetail, -1);
		backButton.setEnabled(btnEnable); // 저장버튼
		insuranceCheck.setEnabled(btnEnable); // 보험디스에이블
		if (btnEnable == true) {
			String auto_sign = getIntent().getStringExtra("auto_sign")
					.toString();
			if (auto_sign.equals("Y")) {
				btnEnable = false;

				Utils.showToastShort(this,
						getString(R.string.not_change_insurance)); // 자동F&
																	// 사인일경우
																	// 변경안됨.
			}

			backButton.setEnabled(btnEnable); // 저장버튼
			insuranceCheck.setEnabled(btnEnable); // 보험디스에이블
		}

		restoreInsuranceCheck();
		applyItemState(-1);
	}

	/**
	 * The update names the field insurance_yn in P1 with its value in V1. It is keyed by the group
	 * serial together with the first product's serial.
	 */
	protected void submit() {
		ArrayList<UsageDetailProd> productList = usageDetail
				.getUsageDetailProds();
		UsageDetailProd productDetail = productList.get(0);
		collectInsuranceYn();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("P1", "insurance_yn");
		hashMap.put("V1", insuranceYn);
		String requestJson = RequestBuilder.buildEdiUpdateRequest(this,
				usageDetail.getEdiGrpSno(), productDetail.getEdiSno(),
				hashMap);
		initWebInterface(requestJson);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btnRight:
			// 저장
			collectInsuranceYn();
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// register is called before super.onCreate, so it is in place before the base class runs
		// its own creation steps.
		register(this, false);
		super.onCreate(savedInstanceState);
	}
}
