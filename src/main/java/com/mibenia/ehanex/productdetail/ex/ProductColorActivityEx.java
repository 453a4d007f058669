/*
 * Edits the color of one product in Service, chosen by the "index" extra. loadDetail picks the
 * product and prefills the field. submit validates the input, stores the color in that shared
 * product, and finishes with RESULT_OK and REQ_CODE_7 with the index, so the caller knows which
 * product changed.
 */
package com.mibenia.ehanex.productdetail.ex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.productdetail.ProductColorActivity;
import com.mibenia.ehanex.service.ServiceDetailProdActivity;
import com.mibenia.ehanex.vo.Service;

public class ProductColorActivityEx extends ProductColorActivity {
	@Override
	protected void initViews(){
		super.initViews();
		
		CommonFooterDef btnFooter  = (CommonFooterDef)findViewById(R.id.common_footer_def);
		btnFooter.setButtonOn(R.id.ivServiceApplication);
	}
	
	
	@Override
	protected void loadDetail() {
		// Defaults to -1 when the extra is absent; fillColor and submit both check the looked-up
		// product for null.
		itemIndex = getIntent().getIntExtra("index", -1);
		
		Service service = Service.getInstance();
		serviceDetail = service.getProd(itemIndex);
		
		backButton.setEnabled(true);
		fillColor();
	}
	
	private void fillColor() {
		if (serviceDetail != null) {
			colorInput.setText(serviceDetail.getProdColor());
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void submit() {
		if (!validateInput()) {
			return;
		}
		
		if (serviceDetail == null) {
			Toast.makeText(ProductColorActivityEx.this, getString(R.string.err_input_prod_info), Toast.LENGTH_SHORT).show();
			return;
		}

		// The color lives in the shared product object; the result intent only tells the caller
		// which screen and index to refresh.
		serviceDetail.setProdColor(colorText);				

		Bundle extras = new Bundle();
		extras.putIntArray("codeAndIndex", new int[] { ServiceDetailProdActivity.REQ_CODE_7, itemIndex });
		Intent resultIntent = new Intent();
		resultIntent.putExtras(extras);

		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

}
