/*
 * Takes a partnership promotion code for the whole usage detail and sends it as a group-level EDI
 * update. Tapping btnRight stores the trimmed code, checks that it is non-empty and sends the
 * request. The reply reaches handleResponse, which on success shows a toast and finishes with
 * RESULT_OK.
 */
package com.mibenia.ehanex.productdetail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductPromotionActivity extends CommunicationBaseActivity implements View.OnClickListener{
	protected EditText promoCodeEdit;
	protected String promoCode;

	/**
	 * The base handler runs first. code, the answer's result code, is what showResultError checks here.
	 */
	@Override
	protected void handleResponse(String type, int code, String msg, String error, JSONObject data) {
		try {
			super.handleResponse(type, code, msg, error, data);
			if (!OrderUtil.showResultError(this, code)) {
				return;
			}
			Utils.showToastShort(this, getString(R.string.save_success));
			usageDetail = null;

			Utils.finishWithResult(this, Activity.RESULT_OK);
		} catch (JSONException e) {
			LogUtil.error("Common", e.getMessage());
			Utils.showToastShort(this, getString(R.string.json_parse_exception));
		}
	}

	private void doNothing() {

	}

	private void readPromoCode() {
		promoCode = promoCodeEdit.getText().toString().trim();
	}

	/**
	 * Reads the field again rather than the promoCode field; both come from the same tap, so they
	 * match. An empty code shows a toast and stops save.
	 */
	private boolean validateCode() {
		String promoCode = promoCodeEdit.getText().toString().trim();
		if (promoCode == null || promoCode.equals("")) {
			Utils.showToastShort(this, getString(R.string.input_prmt_code));
			return false;
		}
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_product_promotion;
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText(getString(R.string.partnership_promotion));
		backButton = (ImageButton) findViewById(R.id.btnRight);
		backButton.setOnClickListener(this);
		CommonFooterDef cfd = (CommonFooterDef) findViewById(R.id.common_footer_def);
		cfd.setButtonOn(R.id.ivUsage);

		subtitleView = (TextView) findViewById(R.id.tvDescription);
		subtitleView.setText(getString(R.string.desc_promotion_code));

		promoCodeEdit = (EditText) findViewById(R.id.etPrmtCode);
		initDetail();
	}

	/**
	 * Index -1 marks the group level rather than one product line for both canModifyDetail and
	 * applyItemState. btnRight, the save trigger, is disabled when editing is not allowed.
	 */
	protected void initDetail() {
		usageDetail = UsageManager.getInstance().getUsageDetail();
		backButton.setEnabled(OrderUtil.canModifyDetail(this, usageDetail, -1));
		doNothing();
		applyItemState(-1);
	}

	protected void save() {
		if (!validateCode()) {
			return;
		}

		// The empty item serial number sends the update against the group from getEdiGrpSno, with
		// promotion_code as the only column changed.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("P1", "promotion_code");
		map.put("V1", promoCode);
		initWebInterface(RequestBuilder.buildEdiUpdateRequest(this, usageDetail.getEdiGrpSno(), "", map));
	}

	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.btnRight) {
			readPromoCode();
			save();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		register(this, false);
		super.onCreate(savedInstanceState);
	}

}
