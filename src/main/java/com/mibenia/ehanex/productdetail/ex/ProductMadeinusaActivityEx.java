/*
 * Lets the user set a Y or N made-in-USA flag on one product of the shared Service, picked by the
 * "index" extra. loadDetail looks up the product and preselects the matching radio button. submit
 * writes madeInUsaValue back to that product and returns RESULT_OK with codeAndIndex, which holds
 * the request code and the item index.
 */
package com.mibenia.ehanex.productdetail.ex;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.productdetail.ProductMadeinusaActivity;
import com.mibenia.ehanex.service.ServiceDetailProdActivity;
import com.mibenia.ehanex.vo.Service;

public class ProductMadeinusaActivityEx extends ProductMadeinusaActivity {
	
	/**
	 * Any value other than "Y" or "N", including null, leaves both radio buttons as the layout set
	 * them.
	 */
	private void updateRadioState() {
		if(serviceDetail != null) {
			if("Y".equals(serviceDetail.getMadeInUsa())) {
				yesButton.setChecked(true);
			} else if("N".equals(serviceDetail.getMadeInUsa())) {
				noButton.setChecked(true);
			}
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
		footer.setButtonOn(R.id.ivServiceApplication);
	}
	

	@Override
	protected void loadDetail() {
		// An absent "index" extra gives -1, which is passed to getProd unchanged; serviceDetail may
		// then be null.
		itemIndex = getIntent().getIntExtra("index", -1);
		centerCode = getIntent().getStringExtra("centercode");
		LogUtil.info("NLC", "centercode: " + centerCode);
		serviceDetail = Service.getInstance().getProd(itemIndex);
		backButton.setEnabled(true);
		updateRadioState();
	}

	@Override
	protected void submit() {
		if(serviceDetail == null) {
			Toast.makeText(this, getString(R.string.err_input_prod_info), Toast.LENGTH_SHORT).show();
			return;
		}
			
		// An empty madeInUsaValue means no button was chosen, so nothing is saved.
		if(madeInUsaValue.length() == 0) {
			Utils.showToastShort(this, getString(R.string.input_madeinusa));
			return;
		}
		
		serviceDetail.setMadeInUsa(madeInUsaValue);
		Bundle data = new Bundle();
		// The receiver reads element 0 as the request code and element 1 as the product index.
		data.putIntArray("codeAndIndex", new int[]{ServiceDetailProdActivity.REQ_MADE_IN_USA, itemIndex});
		
		Intent intent = new Intent();
		intent.putExtras(data);
		setResult(RESULT_OK, intent);
		finish();
	}
}
