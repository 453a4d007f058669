/*
 * Edits the overseas carrier and tracking number for an order, saving into the shared Service
 * singleton. loadUsageDetail picks one of two modes: one product (serviceDetail), or the
 * order-level global fields. Once the carrier list has loaded, onCompanyListLoaded fills the form
 * from the saved values. The Amazon shortcut returns through onActivityResult and sets the spinner
 * and text field. submitTrackingNumber either sends an invoice status check to the server or
 * writes the values back and then leaves. In per-product mode it returns codeAndIndex to the
 * caller; in order-level mode it opens the price screen.
 */
package com.mibenia.ehanex.productdetail.ex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.amazon.AmazonMainActivity;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.productdetail.ProductTrackingnumActivity;
import com.mibenia.ehanex.service.MainServiceActivity;
import com.mibenia.ehanex.service.OrderPriceInfoActivity;
import com.mibenia.ehanex.service.ServiceDetailProdActivity;
import com.mibenia.ehanex.vo.Service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-screen subclass that reads and writes the shared Service singleton instead of its own state.
 * When inspection_option is "Y" it edits one product (serviceDetail), otherwise it edits the
 * order-level global carrier fields.
 */
public class ProductTrackingnumActivityEx extends ProductTrackingnumActivity {
	/**
	 * Copied from the Service singleton in loadUsageDetail; "Y" selects per-product editing, and
	 * "N" also adds the fast-tracking note and the server invoice check.
	 */
	private String inspection_option;
	/**
	 * Assigned only in loadUsageDetail; requestCarriers and the title numbering read it, so it
	 * must be set before they run.
	 */
	private String bound_gubun;
	/**
	 * True when editing the order-level global carrier fields rather than serviceDetail; every
	 * save path branches on it.
	 */
	private boolean isGlobal;
	
	@Override
	protected void initViews() {
		// Lights the service-application button in the shared footer so this screen shows as part
		// of that flow.
		super.initViews();
		
		CommonFooterDef footer = (CommonFooterDef)findViewById(R.id.common_footer_def);
		footer.setButtonOn(R.id.ivServiceApplication);
	}
	
	@Override
	protected void requestCarriers() {
		// Maps the bound code to the key sent in the carrier-list request, so "00004" sends
		// "IN_JP". Any code not listed sends an empty key.
		String bound = bound_gubun.equals("00004") ? "IN_JP" 
					: bound_gubun.equals("00006") ? "IN_HK"
					: bound_gubun.equals("00002") ? "IN_KR" 
					: bound_gubun.equals("00008") ? "IN_UK"//영국
					: bound_gubun.equals("00007") ? "IN_FRA" //프랑스
					: bound_gubun.equals("00010") ? "IN_FRC"
					: bound_gubun.equals("00011") ? "IN_ITA" //이탈리아
					: bound_gubun.equals("00012") ? "IN_CN"//중국
					: "";
		String errMsg = null;
		
		// The fast-tracking note appears only when inspection is explicitly "N", not when the
		// option is empty or "Y".
		if (!TextUtils.isEmpty(inspection_option) && inspection_option.equals("N")) {
			showFastTrackingDescription();
		}
		
		errMsg = super.getString(R.string.loading_page);
		// The progress dialog shown here is closed in the finally block of handleResponse.
		prepareProgressDialog(errMsg);
		
		initWebInterface(RequestBuilder.buildKeywordSearchRequest(this, bound));
	}
	
	@Override
	protected void loadUsageDetail() {
		service = Service.getInstance();
		inspection_option = service.getInspection_option();
		bound_gubun = service.getBound_gubun();
		
		if ("Y".equals(inspection_option)) {
			// Per-product mode, opened from a product list with the product's position in the
			// "index" extra.
			isGlobal = false;
			// A missing "index" extra gives -1, and getProd(-1) may leave serviceDetail null. That
			// case is handled by the null checks in restoreFromProduct and submitTrackingNumber.
			itemIndex = getIntent().getIntExtra("index", -1);
			serviceDetail = service.getProd(itemIndex);
		} else {
			isGlobal = true;
			// Order-level mode numbers the title by step. The default is 5, bound "00012" gives 6
			// and "00002" gives 4, so "00002" shows "4." followed by the track_num text.
			int pageNo = 5;
			if ("00012".equals(service.getBound_gubun())) {
				pageNo = 6;
			} else if ("00002".equals(service.getBound_gubun())) {
				pageNo = 4;
			}
			String pageNumber = pageNo + "." + (getString(R.string.track_num));
			titleView.setText(pageNumber);
			// In order-level mode the top button is shown as a next button, and the previous and
			// temporary-save buttons become visible and routed to onClick.
			backButton.setBackgroundResource(R.drawable.selector_btn_next);
			
			ImageButton bt = (ImageButton)findViewById(R.id.btnPrevious);
			bt.setVisibility(View.VISIBLE);
			bt.setBackgroundResource(R.drawable.selector_btn_previous);
			bt.setOnClickListener(this);
			
			Button saveBtn = (Button)findViewById(R.id.btn_save);
			saveBtn.setVisibility(View.VISIBLE);
			saveBtn.setOnClickListener(this);
		}
		backButton.setEnabled(true);
		// Runs in both modes, after the per-mode setup.
		checkJehuSite();
	}
	
	private void checkJehuSite(){
        // Shows the mall shortcut only when the Amazon preference is "Y" and the order has a site
        // URL.
        String site_url = service.getJehu_site_url();

        if(!"Y".equals(PrefManager.getInstance().getAmazonYn(this)) || TextUtils.isEmpty(site_url)){
            return;
        }

        // Dollar-country bounds use the amazonDomains list and "00008" uses amazonUkDomains. Any
        // other bound shows no link, even when a URL is present.
        if(OrderUtil.isDollarCountry(service.getBound_gubun())){
            showMallLink(OrderUtil.amazonDomains, site_url.toLowerCase());
        } else if("00008".equals(service.getBound_gubun())){
            showMallLink(OrderUtil.amazonUkDomains, site_url.toLowerCase());
        }
    }
	
	@Override
	protected void onCompanyListLoaded() {
		// Restoring waits for the carrier list because the spinner selection is an index into
		// companyList.
		restoreFromProduct();
	}
	
	private void restoreFromProduct() {
		if (isGlobal) {
			if (service != null) {
				// Looks up the saved carrier code in column 0 of companyList. On -1 the spinner
				// keeps its current choice, but the tracking number is still written.
				int index = Utils.indexOfValue(companyList, 0, service.getGlobal_deli_comp_cd());
				if (index > -1) {
					companySpinner.setSelection(index);
				}
				
				trackingNumInput.setText(service.getGlobal_invc_sno());
			}
		} else {
			if (serviceDetail != null) {
				int index = Utils.indexOfValue(companyList, 0, serviceDetail.getGlobalDeliCompCd());
				if (index > -1) {
					companySpinner.setSelection(index);
				}
				
				trackingNumInput.setText(serviceDetail.getGlobalInvcSno());
			}
		}
	}
	
	@Override
	protected void submitTrackingNumber() {
		if (validateInput()) {
			// Order-level mode can always save, but per-product mode needs serviceDetail;
			// otherwise a toast appears and nothing is stored.
			if ((isGlobal || serviceDetail != null)) {
				if (!isUsage && !TextUtils.isEmpty(inspection_option) && inspection_option.equals("N")) {
					String userId = PrefManager.getInstance().getUserId(this);
					// This path reads the text field directly and trims it; the server reply is
					// handled elsewhere, not here.
					String trackingNo = trackingNumInput.getText().toString().trim();
					
					String errMsg = super.getString(R.string.check_track_num);
					prepareProgressDialog(errMsg);
					initWebInterface(RequestBuilder.buildInvoiceStatusRequest(this, trackingNo, inspection_option));
				} else {
					if (isGlobal) {
						// Order-level values are stored as they are, with no "-1" or empty-number
						// normalisation.
						service.setGlobal_deli_comp_cd(companyCode);
						service.setGlobal_deli_comp_nm(companyName);
						service.setGlobal_invc_sno(trackingNumber);
						openOrderPriceInfo();
					} else {
						// A company code of "-1" means no carrier was chosen; it is stored as
						// empty code and name, and a missing number as an empty string.
						if (companyCode.equals("-1")) {
							companyCode = "";
							companyName = "";
						}
						if (TextUtils.isEmpty(trackingNumber)) {
							trackingNumber = "";
						}
						
						serviceDetail.setGlobalDeliCompCd(companyCode);
						serviceDetail.setGlobalDeliCompNm(companyName);
						serviceDetail.setGlobalInvcSno(trackingNumber);
						
						Bundle bundle = new Bundle();
						// The caller receives the request code and the product position so it can
						// refresh that row of its list.
						int[] codeAndIndex = new int[] {ServiceDetailProdActivity.REQ_TRACKING_NUM, itemIndex};
						bundle.putIntArray("codeAndIndex", codeAndIndex);
						
						Intent intent = new Intent();
						intent.putExtras(bundle);
						setResult(RESULT_OK, intent);
						
						finish();
					}
				}
			} else {
				Toast.makeText(this, getString(R.string.err_input_prod_info), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 20002 is handled, which matches the Amazon launch in onClick.
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			switch(requestCode){
			case 20002:
				String carrier = data.getStringExtra("track_carrier");
				if(!TextUtils.isEmpty(carrier)) carrier = carrier.trim().replace("\n", "");
				String track_no = data.getStringExtra("track_no");
				// Cleans the scraped number. "Tracking ID: 1Z99 \n" loses the prefix, then is
				// trimmed and loses newlines, leaving "1Z99".
				if(!TextUtils.isEmpty(track_no)) track_no = track_no.replace("Tracking ID: ", "").trim().replace("\n", "");
				applyTrackingResult(carrier, track_no);
				break;
			}
		}
	}
	
	private void applyTrackingResult(String carrierName, String trackingNo){
		// Carrier names come from column 1 of companyList, so position i lines up with spinner
		// position i.
		String[] companyNames = Utils.getColumn(companyList, 1);
		
		String foundChoice = null;
		for (int i = 0 ; i < companyNames.length ; i++) {
			// Case-insensitive containment, and the first entry wins. Carrier text "Shipped by
			// UPS" selects an entry named "ups" at position 3, if no earlier name also matches.
			if (carrierName.toLowerCase().contains(companyNames[i].toLowerCase())) {
				foundChoice = companyNames[i];
				companySpinner.setSelection(i);
				break;
			}
		}
		if (foundChoice == null) {
			// With no match, selects the first entry whose lowercased name appears inside the
			// literal "기타". If none does, the spinner is left as it was.
			for(int i = 0 ; i < companyNames.length ; i++) {
				if ("기타".contains(companyNames[i].toLowerCase())) {
					companySpinner.setSelection(i);
					break;
				}
			}
		}
		// The number is written whether or not a carrier matched.
		trackingNumInput.setText(trackingNo);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btnGo :
				Intent intent = new Intent(this, AmazonMainActivity.class);
				// A site URL containing "102^" is replaced by the fixed domain "amazon.com"; any
				// other value, including null, is passed on unchanged.
				if(service.getJehu_site_url()!= null && service.getJehu_site_url().contains("102^")){
					intent.putExtra("url", "amazon.com");
				}else{
					intent.putExtra("url", service.getJehu_site_url());
				}
				intent.putExtra("isOrder", false);
				// Request code 20002 brings the scraped carrier and number back through
				// onActivityResult.
				startActivityForResult(intent, 20002);
				break;
			case R.id.btn_save :
				MessageDialog dialog = new MessageDialog(this);
				dialog.setMessage(getString(R.string.save_temp_application_msg));
				dialog.show();
				dialog.hideTitle();
				dialog.setLeftText(R.string.ok);
	        	dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
				dialog.setRightText(R.string.cancel);
				dialog.setRightTextAppearance(this, R.style.whiteText17_bold);
				dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
					
					@Override
					public void onRightClick() {
						
					}
					
					@Override
					public void onLeftClick() {
						// The fields are read here without a validateInput check, so whatever the
						// form holds is stored and then sent in full with submitService.
						readInput();
						
						if (isGlobal) {
							service.setGlobal_deli_comp_cd(companyCode);
							service.setGlobal_deli_comp_nm(companyName);
							service.setGlobal_invc_sno(trackingNumber);
						} else {
							serviceDetail.setGlobalDeliCompCd(companyCode);
							serviceDetail.setGlobalDeliCompNm(companyName);
							serviceDetail.setGlobalInvcSno(trackingNumber);
						}
						
						submitService(service);	
					}
				});
				break;
			case R.id.btnPrevious :
				finish();
				break;
			// These two ids go to the parent handler; ids not listed in this switch are ignored.
			case R.id.btnRight :
			case R.id.etTrackingNum :
				super.onClick(v);
				break;
		}
	}
	
	@Override
	protected void handleSaveResult() {
		// In order-level mode the screen stays open under the price screen, so the previous button
		// can return to it.
		if (isGlobal) {
			service.setGlobal_deli_comp_cd(companyCode);
			service.setGlobal_deli_comp_nm(companyName);
			service.setGlobal_invc_sno(trackingNumber);
			openOrderPriceInfo();
		} else {
			// A product's values are stored and returned only when a carrier is chosen and a
			// number is entered. Otherwise the screen closes without setting a result here.
			if (!"-1".equals(companyCode) && !TextUtils.isEmpty(trackingNumber)) {
				serviceDetail.setGlobalDeliCompCd(companyCode);
				serviceDetail.setGlobalDeliCompNm(companyName);
				serviceDetail.setGlobalInvcSno(trackingNumber);
				
				Bundle bundle = new Bundle();
				int[] codeAndIndex = new int[] {ServiceDetailProdActivity.REQ_TRACKING_NUM, itemIndex};
				bundle.putIntArray("codeAndIndex", codeAndIndex);
				
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
			}
			
			finish();
		}
	}
	
	private void openOrderPriceInfo() {
		startActivity(new Intent(this, OrderPriceInfoActivity.class));
	}
	
	@Override
	public void handleResponse(String type, int code, String msg, String error, JSONObject data) {
		try {
			// The parent runs first, so only the extra error handling below is added.
			super.handleResponse(type, code, msg, error, data);
			
			// Codes -6 and -8 show the server message and stop before the generic error check.
			if (code == -6 || code == -8) {
				Utils.showToastShort(this, msg);
				return;
			}
			
			// When showResultError reports an error and the type is "U010105", the user is sent
			// back to MainServiceActivity with the stack above it cleared.
			if (OrderUtil.showResultError(this, code)) {
				if (type.equals("U010105")) {
					Utils.showToastShort(this, msg);
					Intent intent = new Intent(this, MainServiceActivity.class);
		    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		startActivity(intent);
		    		finish();
				}
				
				return;
			}
		} catch (JSONException e) {
			LogUtil.error("Common", "doReceive JSONException: " + e.getMessage());
			Utils.showToastShort(this, getString(R.string.json_parse_exception));
			progressDialog.dismiss();
		} finally {
			// Runs on every path, including the early returns, so the loading dialog never stays
			// open.
			if(progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}
}
