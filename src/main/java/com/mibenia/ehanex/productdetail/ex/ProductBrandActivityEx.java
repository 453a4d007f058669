/*
 * Edits the brand of one product held in the shared Service singleton, chosen by the "index"
 * intent extra. initData looks the product up and fills the brand field. submitBrand validates the
 * input, writes the brand into that same product object, and finishes with RESULT_OK. The result
 * carries a pair of request code and index, so the caller can tell which screen changed which
 * product.
 */
package com.mibenia.ehanex.productdetail.ex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.productdetail.ProductBrandActivity;
import com.mibenia.ehanex.service.ServiceDetailProdActivity;
import com.mibenia.ehanex.vo.Service;

public class ProductBrandActivityEx extends ProductBrandActivity {

	@Override
	protected void initViews(){

		super.initViews();
		CommonFooterDef btnFooter = (CommonFooterDef)findViewById(R.id.common_footer_def);
		btnFooter.setButtonOn(R.id.ivServiceApplication);		
	}
	
	@Override
	protected void initData() {

		// Defaults to -1 when the extra is absent; whatever getProd returns for it decides whether
		// fillBrand and submitBrand do anything, since both check for a null product.
		itemIndex = getIntent().getIntExtra("index", -1);
		
		Service service = Service.getInstance();
		serviceDetail = service.getProd(itemIndex);
		
		backButton.setEnabled(true);
		fillBrand();
	}
	
	@Override
	protected void fillBrand() {
		
		if (serviceDetail != null) {
			etBrand.setText(serviceDetail.getProd_brand());
		}
	}
	
	@Override
	protected void submitBrand() {
		
		if (!validateBrand()) {
			return;
		}
		
		if (serviceDetail == null) {
			Toast.makeText(ProductBrandActivityEx.this, getString(R.string.err_input_prod_info), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The brand is written into the shared product object itself, so the caller sees it
		// through Service; the result intent carries only codes.
		serviceDetail.setProd_brand(brand);
		
		Bundle extras = new Bundle();
		extras.putIntArray("codeAndIndex", new int[] { ServiceDetailProdActivity.REQ_CODE_5, itemIndex });
		Intent resultIntent = new Intent();
		resultIntent.putExtras(extras);

		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}
}
