/*
 * Edits color and size together for one product in Service, chosen by the "index" extra.
 * loadDetail picks the product and prefills both fields. submit validates the input, writes both
 * values into that shared product, and returns REQ_COLOR_SIZE with the index so the caller can
 * find the changed entry.
 */
package com.mibenia.ehanex.productdetail.ex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.productdetail.ProductColorSizeActivity;
import com.mibenia.ehanex.service.ServiceDetailProdActivity;
import com.mibenia.ehanex.vo.Service;

public class ProductColorSizeActivityEx extends ProductColorSizeActivity{
	@Override
	protected void initViews(){
		super.initViews();
		
		CommonFooterDef btnFooter  = (CommonFooterDef)findViewById(R.id.common_footer_def);
		btnFooter.setButtonOn(R.id.ivServiceApplication);
	}
	
	
	@Override
	protected void loadDetail() {
		// Defaults to -1 when the extra is absent; fillFields and submit both check the looked-up
		// product for null.
		itemIndex = getIntent().getIntExtra("index", -1);
		
		Service service = Service.getInstance();
		serviceDetail = service.getProd(itemIndex);
		
		backButton.setEnabled(true);
		fillFields();
	}
	
	private void fillFields() {
		if (serviceDetail != null) {
			colorInput.setText(serviceDetail.getProdColor());
			sizeInput.setText(serviceDetail.getProdSize());
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void submit() {
		if (!validateInput()) {
			return;
		}
		
		if (serviceDetail == null) {
			Toast.makeText(ProductColorSizeActivityEx.this, getString(R.string.err_input_prod_info), Toast.LENGTH_SHORT).show();
			return;
		}

		// Both values are written only after validation succeeds, so a failed check leaves color
		// and size as they were.
		serviceDetail.setProdColor(colorText);				
		serviceDetail.setProdSize(sizeText);				

		Bundle extras = new Bundle();
		extras.putIntArray("codeAndIndex", new int[] { ServiceDetailProdActivity.REQ_COLOR_SIZE, itemIndex });
		Intent resultIntent = new Intent();
		resultIntent.putExtras(extras);

		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

}
