/*
 * Edits the total discount amount, which is stored on Service itself rather than on one product.
 * loadDetail shows a special hint for bound code "00008", installs an input filter chosen by bound
 * code, shows the currency symbol and prefills the stored amount. submit validates the input,
 * writes the amount back, and finishes with RESULT_OK and no intent data.
 */
package com.mibenia.ehanex.productdetail.ex;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.productdetail.ProductDiscountActivity;
import com.mibenia.ehanex.vo.Service;

public class ProductDiscountActivityEx extends ProductDiscountActivity {

	/**
	 * Set in loadDetail; submit refuses to save while it is still null.
	 */
	private Service service;
	
	@Override
	protected void initViews(){
		super.initViews();
		
		CommonFooterDef btnFooter  = (CommonFooterDef)findViewById(R.id.common_footer_def);
		btnFooter.setButtonOn(R.id.ivServiceApplication);
	}

	@Override
	protected void loadDetail() {
		
		service = Service.getInstance();
		final String boundGubun = service.getBound_gubun();
		
		if("00008".equals(boundGubun)){
			priceHintView.setText(R.string.desc_ord_price_3_uk);
		}
		
		// 00002, 00004 는 숫자만, 그 외에는 소수점도 허용
		discountInput.setFilters(new InputFilter[]{new InputFilter() {   
			  // An empty source, as in a deletion, always passes. Otherwise each inserted chunk
			  // must consist only of digits and spaces, plus dots for other bound codes, or the
			  // whole chunk is dropped. Example: pasting "12.5" under "00002" inserts nothing,
			  // while under "00008" it is accepted. The number of dots is not limited here.
			  @Override
			  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,int dend) {
				  if (source.equals(""))
					   return source; 
				  if("00002".equals(boundGubun) || "00004".equals(boundGubun) )
				  {
				      if (source.toString().matches("[0-9 ]+")) 
				    	  return source; 
				  } else{
					  if (source.toString().matches("[0-9. ]+")) 
					   		return source; 
				  }
		          return ""; 
		    } 
		}});
		
		backButton.setEnabled(true);
		
		
		// The currency symbol is derived from the same bound code that chose the filter.
		unitView.setText(OrderUtil.getCurrencySymbol(boundGubun));
		
		fillDiscount();
	}

	private void fillDiscount() {
		if (service.getTotDiscountAmt() != null) {
			discountInput.setText(service.getTotDiscountAmt());
		}
	}
	
	@Override
	protected void submit() {
		if (!validateInput()) {
			return;
		}

		if (service == null) {
			Toast.makeText(ProductDiscountActivityEx.this, getString(R.string.invalid_req), Toast.LENGTH_SHORT).show();
			return;
		}

		service.setTotDiscountAmt(discountText);					
						
		// No intent data is returned, unlike the per-product screens, because the value is not
		// tied to an index.
		setResult(Activity.RESULT_OK);
		finish();
	}

}
