/*
 * Edits the inspection option ("Y" or "N") stored on Service. loadDetail checks the radio button
 * that matches the current value, and submit stores the chosen option and finishes with RESULT_OK
 * and no intent data.
 */
package com.mibenia.ehanex.productdetail.ex;

import android.app.Activity;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.productdetail.ProductInspectionActivity;
import com.mibenia.ehanex.vo.Service;

public class ProductInspectionActivityEx extends ProductInspectionActivity{
	private Service service;
	
	@Override
	protected void initViews() {
		super.initViews();
			
		CommonFooterDef btnFooter  = (CommonFooterDef)findViewById(R.id.common_footer_def);
		btnFooter.setButtonOn(R.id.ivServiceApplication);
	}

	@Override
	protected void loadDetail() {
		service = Service.getInstance();
		
		backButton.setEnabled(true);
		
		updateRadioState();
	}
	
	private void updateRadioState() {
		// A null value, or anything other than "Y" or "N", leaves both buttons as the layout set
		// them.
		if (service.getInspection_option() != null) {
			if (service.getInspection_option().equals("Y")) {
				yesButton.setChecked(true);
			} else if (service.getInspection_option().equals("N")) {
				noButton.setChecked(true);
			}
		}
	}
	
	@Override
	protected void submit() {
		// The service is set in loadDetail; if it has not run yet, nothing is saved.
		if (service == null) {
			Toast.makeText(ProductInspectionActivityEx.this, getString(R.string.invalid_req), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// inspectionOption comes from the base class; other screens read this value from Service,
		// for example to choose messages and visible panels.
		service.setInspection_option(inspectionOption);	
		
		
		setResult(Activity.RESULT_OK);
		finish();
	}
	
}
