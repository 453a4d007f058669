/*
 * Edits the price of one product of the shared Service. loadDetail sets service, installs an input
 * filter on moneyInput whose allowed characters depend on bound_gubun, looks up the product by the
 * "index" extra and fills the field and currency label. readPrice parses and reformats the typed
 * text. savePrice, after isPriceValid, stores priceValue on the product and returns RESULT_OK with
 * REQ_CODE_9 and the index in codeAndIndex.
 */
package com.mibenia.ehanex.productdetail.ex;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.productdetail.ProductMoneyActivity;
import com.mibenia.ehanex.service.ServiceDetailProdActivity;
import com.mibenia.ehanex.vo.Service;

import java.util.Locale;

public class ProductMoneyActivityEx extends ProductMoneyActivity {

	private Service service;

	private void fillPriceField() {
		if(serviceDetail != null) {
			moneyInput.setText(serviceDetail.getJehuPrice());
		}
		
		// service must already be set by loadDetail, or this throws NullPointerException.
		String bundleGubun = service.getBound_gubun();
		// The label takes the form "(" + currency code + "/" + per text + ")", with the currency
		// code chosen by OrderUtil from bound_gubun.
		currencyLabel.setText("(" + OrderUtil.getCurrencyCode(bundleGubun) + "/" + getString(R.string.per) + ")");
	
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
		footer.setButtonOn(R.id.ivServiceApplication);
	}
	
	@Override
	protected void readPrice() {
		priceValue = moneyInput.getText().toString().trim();
		// Empty input skips parsing and stays "".
		if(priceValue != null && priceValue.length() > 0) {
			// Float parsing throws on input like "1.2.3" or a lone "."; the filter allows both,
			// so such input is treated as empty.
			float price;
			try {
				price = Float.parseFloat(priceValue);
			} catch (NumberFormatException e) {
				priceValue = "";
				return;
			}
			
			String accCode = service.getBound_gubun();
			// For example, "12.6" becomes "13" for 00002 and 00004, and "12.60" for any other
			// code.
			if("00002".equals(accCode) || "00004".equals(accCode)) {
				priceValue = String.format("%.0f", price);
			} else {
				priceValue = String.format(Locale.US, "%.2f", price);
			}
		}
	}
	
	@Override
	protected void loadDetail() {
		service = Service.getInstance();
		if("00002".equals(service.getBound_gubun())) {
			currencyLabel.setTextAppearance(this, R.style.grayText15_2);
		}
		
		moneyInput.setFilters(new InputFilter[] {
			new InputFilter() {
				@Override
			    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
			            int dend) {
					// An empty source is a deletion and always passes, so backspace still works.
					if(source.equals("")) {
						return source;
					}
					
					String accCode = service.getBound_gubun();
					// Decimal points are rejected for 00002 and 00004, matching the whole number
					// rounding in readPrice.
					if("00002".equals(accCode) || "00004".equals(accCode)) {
						// Each inserted chunk, typed or pasted, is checked as a whole. Spaces pass
						// here, so "1 000" can be typed; readPrice then fails to parse it and
						// treats it as empty.
						if (source.toString().matches("[0-9 ]+")) {
							return source;
						}
					} else {
						if (source.toString().matches("[0-9. ]+")) {
							return source;
						}
					}
					// Returning "" drops the rejected text from the field.
					Utils.showToastShort(ProductMoneyActivityEx.this, getString(R.string.input_money_number));
			        return "";
			    }
			}
		});
		
		// A missing "index" extra gives -1 and serviceDetail may then be null, which savePrice
		// reports.
		itemIndex = getIntent().getIntExtra("index", -1);
		serviceDetail = Service.getInstance().getProd(itemIndex);
		backButton.setEnabled(true);
		fillPriceField();
	}
	
	@Override
	protected void savePrice() {
		if(isPriceValid()) {
			if(serviceDetail == null){
				Toast.makeText(this, getString(R.string.err_input_prod_info), Toast.LENGTH_SHORT).show();
				return;
			}
			serviceDetail.setJehuPrice(priceValue);
			Bundle data = new Bundle();
			data.putIntArray("codeAndIndex", new int[]{ServiceDetailProdActivity.REQ_CODE_9, itemIndex});
			
			Intent intent = new Intent();
			intent.putExtras(data);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
