package com.mibenia.ehanex.productdetail.ex;

import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.productdetail.ProductInsuranceActivity;
import com.mibenia.ehanex.vo.Service;

@Deprecated
public class ProductInsuranceActivityEx extends ProductInsuranceActivity {

	private Service serviceInfo;
	
	@Override
	protected void initViews() {
		super.initViews();
		CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
		footer.setButtonOn(R.id.ivServiceApplication);
	}

	private void updateCheckState() {

		String bound_gubun = serviceInfo.getBound_gubun();
		// getTotPrice() must hold an integer string; an empty, null or decimal value throws
		// NumberFormatException before any branch runs.
		int totPrice = Integer.parseInt(serviceInfo.getTotPrice());
		// Each bound code has its own price floor; at or below it the insurance box is forced off
		// and locked, e.g. 30000 for 00006, so 30000 locks and 30001 leaves it editable.
		if ("00006".equals(bound_gubun)) {
			if (totPrice <= 30000) {
				insuranceCheck.setChecked(false);
				insuranceCheck.setEnabled(false);
				return;
			}
		} else if ("00004".equals(bound_gubun)) {
			if (totPrice <= 400000) {
				insuranceCheck.setChecked(false);
				insuranceCheck.setEnabled(false);
				return;
			}
		} else if ("00002".equals(bound_gubun)) {
			insuranceCheck.setChecked(false);
			insuranceCheck.setEnabled(false);
			return;
		} else {
			if (totPrice <= 4000) {
				insuranceCheck.setChecked(false);
				insuranceCheck.setEnabled(false);
				return;
			}
		}
		
		// Only reached when the price is above the floor; "Y" checks the box and "N" clears it, any
		// other value leaves it as it was.
		if (serviceInfo.getInsurance_yn() != null) {
			if (serviceInfo.getInsurance_yn().equals("Y")) {
				 insuranceCheck.setChecked(true);
			} else if (serviceInfo.getInsurance_yn().equals("N")) {
				insuranceCheck.setChecked(false);
			}
		}
	}
	
	@Override
	protected void loadDetail() {
		// serviceInfo is first set here, so a submit before this point shows the
		// invalid request toast.
		serviceInfo = Service.getInstance();
		backButton.setEnabled(true);
		// Runs after the button is enabled, so the next button stays on even when insurance gets
		// locked.
		updateCheckState();
	}

	@Override
	protected void submit() {
		if(serviceInfo == null) {
			Toast.makeText(this, getString(R.string.invalid_req), Toast.LENGTH_SHORT).show();
			return;
		}
		serviceInfo.setInsurance_yn(insuranceValue);
		setResult(RESULT_OK);
		finish();
		
	}
	
}
