/*
 * Edits brand and product name together for one product in Service, chosen by the "index" extra.
 * loadDetail picks the product, shows or hides the translate button and the second description
 * block from the Service's bound code, inspection option and vehicle, then calls fillFields. Both
 * fillFields and submit branch on the product status "Y": with that status the brand is locked,
 * and the typed name must contain the fixed product name, ignoring case. On success brand and name
 * are written into the product and the result carries REQ_BRAND_PROD_NAME with the index.
 */
package com.mibenia.ehanex.productdetail.ex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.productdetail.ProductBrandNameActivity;
import com.mibenia.ehanex.service.ServiceDetailProdActivity;
import com.mibenia.ehanex.service.TranslateActivity;
import com.mibenia.ehanex.vo.Service;

public class ProductBrandNameActivityEx extends ProductBrandNameActivity{
	
	/**
	 * Used only by submit to explain why saving stopped; both click handlers are empty, so the
	 * single button does nothing beyond what ButtonDialog does by itself.
	 */
	protected void showAlert(String msg){

		MessageDialog messageDialog = new MessageDialog(this);
		messageDialog.setMessage(msg);
		messageDialog.show();
		
		
		messageDialog.hideTitle();
		messageDialog.setLeftText(R.string.ok);
		messageDialog.setMessageTextAppearance(ProductBrandNameActivityEx.this, R.style.whiteText17_bold);
		messageDialog.hideRightButton();

		messageDialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
			@Override
			public void onRightClick() {
			}

			@Override
			public void onLeftClick() {
			}
		});
		
		
	}

	@Override
	protected void initViews(){

		super.initViews();
		CommonFooterDef btnFooter = (CommonFooterDef)findViewById(R.id.common_footer_def);
		btnFooter.setButtonOn(R.id.ivServiceApplication);		
	}
	
	@Override
	protected void loadDetail() {

		// Defaults to -1 when the extra is absent; fillFields and submit both check the looked-up
		// product for null.
		itemIndex = getIntent().getIntExtra("index", -1);
		
		Service service = Service.getInstance();
		serviceDetail = service.getProd(itemIndex);
		
		translateButton = (Button)findViewById(R.id.btnTraslate);
		String boundGubun = Service.getInstance().getBound_gubun();		
		// The translate button is shown and routed to this activity's onClick only for these six
		// bound codes; for every other code it is GONE.
		if ("00006".equals(boundGubun) || "00004".equals(boundGubun)
		   || "00007".equals(boundGubun) || "00010".equals(boundGubun)
		   || "00011".equals(boundGubun) || "00012".equals(boundGubun)){
			translateButton.setVisibility(View.VISIBLE);
			translateButton.setOnClickListener(this);
		}else{
			translateButton.setVisibility(View.GONE);
		}
		// equals is called directly on the returned bound code and inspection option, so both must
		// be non-null when this screen loads.
		if(Service.getInstance().getBound_gubun().equals("00005") && 
				Service.getInstance().getInspection_option().equals("Y")){
			TextView tv = (TextView) findViewById(R.id.descBody2);
			tv.setText(R.string.desc_prod_name_2_or);
		}
		
		// The second description block is hidden only for bound code "00012" together with vehicle
		// "S"; every other combination shows it.
		if(  (Service.getInstance().getBound_gubun().equals("00012") && Service.getInstance().getVehicle().equals("S"))){
			findViewById(R.id.llDescBody2).setVisibility(View.GONE);
		}else{
			findViewById(R.id.llDescBody2).setVisibility(View.VISIBLE);
		}
		backButton.setEnabled(true);
		fillFields();
	}
	
	@Override
	protected void fillFields() {


		if (serviceDetail != null) {
			 String brand;
			 String nm;
			
			 LogUtil.info("NLC", "여긴어디지?");
			 // brand becomes "" when the stored brand is empty, so the null test below always
			 // passes; only text containing "null" is kept out of the field.
			 if (TextUtils.isEmpty(serviceDetail.getProd_brand()))
				 brand = "";
			 else
				 brand = serviceDetail.getProd_brand();
			 
			 
			 // With status "Y" the stored brand is shown and the brand field is disabled, so the
			 // user cannot change it.
			 if (serviceDetail.getStatus() != null && serviceDetail.getStatus().equals("Y")){
				 
				 if (brand != null && !brand.contains("null") ){
					 brandInput.setText(brand);
					 brandInput.setEnabled(false);
				 }
				 
				
				 // The English name wins; prod_nm is shown only when the English name is empty.
				 // Example: English name "" and prod_nm "Cap" shows "Cap"; English name "Blue Cap"
				 // shows "Blue Cap".
				 if (TextUtils.isEmpty(serviceDetail.getJehuProdNmEng()))
					 nm = "";
				 else
					 nm = serviceDetail.getJehuProdNmEng();
				  
				 LogUtil.info("NLC","nm : "+nm );
				 
				 if (serviceDetail.getProd_nm() != null && !serviceDetail.getProd_nm().contains("null")
						 && nm.equals("") ){
					 
					 LogUtil.info("NLC", "getProd_nm : "+ serviceDetail.getProd_nm() );
					 productNameInput.setText(serviceDetail.getProd_nm());
				 }else
					 productNameInput.setText(nm);
					
			 }
			 else {
				 
				 // For any other status the brand stays editable and is prefilled unless its text
				 // contains "null"; the name field takes the English name as stored.
				 if (TextUtils.isEmpty(serviceDetail.getProd_brand()))
					 nm = "";
				 else
					 nm = serviceDetail.getProd_brand();
				 
				 LogUtil.info("NLC", "여긴어디지? nm :  "+ nm);
				 if (!nm.contains("null") ){
					 brandInput.setText(nm);
				 }
				 else
					 brandInput.setText("");
				
				 productNameInput.setText(serviceDetail.getJehuProdNmEng());
				
			 }

		}
		
	}
	
	@Override
	public void onClick(View v) {
		
		// btnRight is handed to the base class; any other id, apart from the translate button, is
		// ignored.
		switch (v.getId()) {
		case R.id.btnRight:
			
			super.onClick(v);
			break;
			
		case R.id.btnTraslate:
			Intent intent = new Intent(ProductBrandNameActivityEx.this, TranslateActivity.class);
			intent.putExtra("bound_gubun", Service.getInstance().getBound_gubun());
			// With CLEAR_TOP, if TranslateActivity is already in the task, the activities above it
			// are closed and that instance is brought forward.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}

		
	}
	
	@Override
	protected void submit() {
		
		if (!validateInput()) {
			return;
		}
		
		if (serviceDetail == null) {
			Toast.makeText(ProductBrandNameActivityEx.this, getString(R.string.err_input_prod_info), Toast.LENGTH_SHORT).show();
			return;
		}
		
		
		// The fixed-name rule applies only to products whose status is "Y".
		if ( serviceDetail.getStatus() != null && serviceDetail.getStatus().equals("Y") ){
			
			String nm;
			
			// Example: fixed name "Cap" with typed name "blue CAP" passes; typed "hat" fails. An
			// empty fixed name, or one containing "null", skips the check.
			if (TextUtils.isEmpty(serviceDetail.getProd_nm()))
				nm = "";
			else
				nm = serviceDetail.getProd_nm();
			
			// 고정된 제품명이 입력한 제품명에 들어 있지 않으면 안내 후 중단
			if (!nm.equals("") && !nm.contains("null") && !containsIgnoreCase( productNameText, nm)) {
				
				// The message is filled with the category name and the fixed name; returning here
				// leaves the product unchanged and keeps the user on this screen.
				showAlert(String.format(getString(R.string.fixing_prod_nm), serviceDetail.getProdCategoryNm(), serviceDetail.getProd_nm()));
					return;
			}
			
		}
		
		// Both fields are stored only after validation and the fixed-name check have passed.
		serviceDetail.setProd_brand(brandText);
		serviceDetail.setJehuProdNmEng(productNameText);
		
		Intent resultIntent = new Intent();
		
		int[] reqCodeAndIndex = { ServiceDetailProdActivity.REQ_BRAND_PROD_NAME, itemIndex };
		
		Bundle extras = new Bundle();
		extras.putIntArray("codeAndIndex", reqCodeAndIndex);
									
		resultIntent.putExtras(extras);

		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}
	
	/**
	 * Returns false if either string is null and true for an empty search string. It tries each
	 * start index from the last possible one down to 0, using regionMatches with case ignored.
	 * Example: "Blue Cap" (8 chars) and "cap" (3) start at index 5 and match at once. A search
	 * string longer than str makes the start index negative, so the loop never runs and the result
	 * is false.
	 */
	public static boolean containsIgnoreCase(String str, String searchStr) {
	    if (str == null || searchStr == null) return false;

	    final int length = searchStr.length();
	    if (length == 0) return true;

	    for (int i = str.length() - length; i >= 0; i--) {
	        if (str.regionMatches(true, i, searchStr, 0, length)) return true;
	    }
	    return false;
	}
	
}
