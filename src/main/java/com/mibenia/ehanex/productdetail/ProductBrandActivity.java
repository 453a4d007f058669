/*
 * Edits the brand of one product line in the current usage detail. The intent's "index" extra
 * picks a UsageDetailProd from usageDetail's product list, and its brand prefills the field. Input
 * is limited to ASCII letters, digits, space and listed punctuation. Confirm stores the trimmed
 * text, checks it is not empty and sends an EDI update for that product. On success it writes the
 * brand into the product object and finishes with RESULT_OK.
 */
package com.mibenia.ehanex.productdetail;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductBrandActivity extends CommunicationBaseActivity implements View.OnClickListener {

	/**
	 * Trimmed text captured at confirm; handleResponse writes this value into the product.
	 */
	protected String brand;
	
	protected EditText etBrand;
	
	private UsageDetailProd usageDetailProd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		register(this, false);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getLayoutId(){
		return R.layout.activity_product_brand;
	}

	@Override
	protected void initViews() {
		// UI setting
		titleView = (TextView)findViewById(R.id.tvTitle);
		titleView.setText(getString(R.string.brand));
		
		backButton = (ImageButton)findViewById(R.id.btnRight);
		backButton.setOnClickListener(this);
		
		((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivUsage);
		
		subtitleView = (TextView)findViewById(R.id.tvDescription);
		subtitleView.setText(getString(R.string.activity_product_brand));
		
		etBrand = (EditText) findViewById(R.id.etBrand);
		etBrand.setFilters(new InputFilter[]{brandFilter});
		
		initData();
	}
	
	protected void initData() {
		
		usageDetail = UsageManager.getInstance().getUsageDetail();
		
		// Defaults to -1 when the extra is absent.
		itemIndex = getIntent().getIntExtra("index", -1);
		
		backButton.setEnabled(OrderUtil.canModifyDetail(this, usageDetail, itemIndex));

		
		// The index must be a valid position in the product list for this lookup.
		usageDetailProd = usageDetail.getUsageDetailProds().get(itemIndex);
		
		fillBrand();
		
		applyItemState(itemIndex);
	}

	@Override
	public void onClick(View v){
		
		switch (v.getId()) {
		case R.id.btnRight:
			// readBrand runs first so brand holds the trimmed text. validateBrand reads the
			// EditText itself, so a field of only spaces is rejected with a toast.
			readBrand();
			submitBrand();

			break;
		}
	}

	protected boolean validateBrand() {
		if (etBrand.getText().toString().trim().equals("")) {
			Utils.showToastShort(this, getString(R.string.input_brand));
			return false;
		}
		
		return true;
	}
	
	private void readBrand() {
		brand = etBrand.getText().toString().trim();
	}

	protected void fillBrand(){
		etBrand.setText(usageDetailProd.getProd_brand());
	}
	
	protected void submitBrand() {
		if (!validateBrand()) {
			return;
		}

		HashMap<String, String> validationData = new HashMap<>();
		validationData.put("P1", "prod_brand");
		validationData.put("V1", brand);

		// Both the group serial and this product's ediSno identify the row to update.
		initWebInterface(RequestBuilder.buildEdiUpdateRequest(this, usageDetail.getEdiGrpSno(), usageDetailProd.getEdiSno(), validationData));
	}
	
	@Override
	protected void handleResponse(String  type, int code, String msg,
								  String error, JSONObject data) {
		// super.handleResponse declares JSONException; it is caught here and reported by a log
		// entry and a toast.
		try {
			super.handleResponse(type, code, msg, error, data);
			
			if (!OrderUtil.showResultError(this, code))
				return;
			
			Utils.showToastShort(this, getString(R.string.save_success));

			usageDetailProd.setProd_brand(brand);
			
			Utils.finishWithResult(this, Activity.RESULT_OK);
			
		} catch (JSONException e) {
			LogUtil.error("Common", "onPostReceive JSONException: " + e.getMessage());
			Utils.showToastShort(this, getString(R.string.json_parse_exception));
		}
	}
	
	private InputFilter brandFilter = new InputFilter() {  
		
	      public CharSequence filter(CharSequence source, int start, int end, Spanned dest,int dstart, int dend) {
	         if(source.equals("")){ // for backspace
	            return source;
	        }
	        // The filter sees each inserted chunk whole. Typing "Nike" passes, but pasting "Nike"
	        // followed by any non-ASCII letter fails the pattern, shows the toast and inserts
	        // nothing.
	        if(Pattern.matches("^[a-zA-Z0-9 ,./<>?;:'\"\\[\\]{}\\\\|`~!@#$%^&*()\\-_=+]+$", source)){
	            return source;
	        }
	        Toast.makeText(ProductBrandActivity.this, getString(R.string.cannot_input_name_with_sign_2), Toast.LENGTH_SHORT).show();
	        return "";
	      }
	};
}
