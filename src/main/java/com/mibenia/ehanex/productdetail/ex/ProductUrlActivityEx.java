/*
 * Edits the product page URL of one product in the shared Service singleton, chosen by the "index"
 * extra. loadDetail fills the field, and submitUrl writes back and returns codeAndIndex to the
 * caller.
 */
package com.mibenia.ehanex.productdetail.ex;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.productdetail.ProductUrlActivity;
import com.mibenia.ehanex.service.ServiceDetailProdActivity;
import com.mibenia.ehanex.vo.Service;

public class ProductUrlActivityEx extends ProductUrlActivity {
	private void showProductUrl() {
		if (serviceDetail != null) {
			String jehuUrl = serviceDetail.getJehuProdUrl();
			if (jehuUrl != null && jehuUrl.length() > 0) {
				urlInput.setText(jehuUrl);
				return;
			}
		}
		urlInput.setText("http://www.");
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		CommonFooterDef footer = (CommonFooterDef)findViewById(R.id.common_footer_def);
		footer.setButtonOn(R.id.ivServiceApplication);
	}
	
	@Override
	protected void loadDetail() {
		usageIndex = getIntent().getIntExtra("index", -1);
		serviceDetail = Service.getInstance().getProd(usageIndex);
		
		backButton.setEnabled(true);
		
		showProductUrl();
	}
	
	@Override
	protected void submitUrl() {
		// A missing product, as from an absent or unknown index, shows a toast and keeps the
		// screen open.
		if (serviceDetail == null) {
			Toast.makeText(this, getString(R.string.err_input_prod_info), Toast.LENGTH_SHORT).show();
		} else {
			if (validateInput()) {
				serviceDetail.setJehuProdUrl(url);
				
				Bundle bundle = new Bundle();
				// The caller gets REQ_CODE_13 and the product position so it can refresh that row.
				int[] codeAndIndex = new int[] {ServiceDetailProdActivity.REQ_CODE_13, usageIndex};
				bundle.putIntArray("codeAndIndex", codeAndIndex);
				
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				
				finish();
			}
		}
	}
}
