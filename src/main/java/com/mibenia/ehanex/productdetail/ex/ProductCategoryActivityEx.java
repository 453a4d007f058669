/*
 * Chooses the category and item for one product in Service. loadUsageDetail fetches the product
 * and bound code, and requestCategories sends an order-check request built from Service fields.
 * The spinners are then restored from the product's saved category and item once their rows exist.
 * saveCategory checks that a category is chosen and that the quantity rule holds. It then passes
 * to saveProductDetails, which copies the selection into the product and returns REQ_CATEGORY with
 * the index. Both quantity checks sum order quantities across every product in Service, not only
 * this one.
 */
package com.mibenia.ehanex.productdetail.ex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.productdetail.ProductCategoryActivity;
import com.mibenia.ehanex.service.ServiceDetailProdActivity;
import com.mibenia.ehanex.vo.Service;
import com.mibenia.ehanex.vo.ServiceDetailProd;

import java.util.ArrayList;

public class ProductCategoryActivityEx  extends ProductCategoryActivity{

	// 카테고리 38 선택 시 전체 주문 수량이 15개 이상인지 확인
	private boolean exceedsSummerLimit(){
		// Blank quantities are skipped and the others go through Integer.parseInt, so a
		// non-numeric quantity throws. Example: quantities "10", "5" and "" give 15, which blocks
		// saving; any category other than "38" returns false at once.
		Service service = Service.getInstance();
		
		ArrayList<ServiceDetailProd> arrProd = service.getArrProd();
		if("38".equals(categoryCode)){
			
			int cnt = 0;
			for(int i = 0;i < arrProd.size();i++){
				ServiceDetailProd detailProd = arrProd.get(i);
				if(!TextUtils.isEmpty(detailProd.getOrdQty())) cnt += Integer.parseInt(detailProd.getOrdQty());
			}
			
			if(cnt >= 15) return true;
		}
		
		return false;
	}
	
	@Override
	protected void clearSelection(boolean clearCategory, boolean clearItem) {
		
		// Clearing writes straight into the shared product too, not only into this screen's
		// fields.
		if (clearCategory) {
			categoryCode = "";
			categoryName = "";
			
			serviceDetail.setProdCategory("");
			serviceDetail.setProdCategoryNm("");
		}
		
		if (clearItem) {
			prodItem = "";
			
			serviceDetail.setProd_item("");
		}
	}
	
	@Override
	protected void showCategoryWarning(String categoryName, String categoryCode){
		
		// Category "47" picks one of two messages from bound code "00004" and an inspection option
		// other than "Y"; category "38" picks its message by whether the inspection option is "N";
		// every other category uses the base warning.
		if("47".equals(categoryCode)){
			if("00004".equals(boundGubun) && !"Y".equals(Service.getInstance().getInspection_option()) ){ 
				showMessage(getString(com.mibenia.ehanex.R.string.popup_category_jpn_cd_2));
			}else{
				showMessage(getString(com.mibenia.ehanex.R.string.popup_category_jpn_cd_1));
			}
		}else if("38".equals(categoryCode)){
			showMessage(getString("N".equals(Service.getInstance().getInspection_option()) ? com.mibenia.ehanex.R.string.msg_fixed_service : com.mibenia.ehanex.R.string.msg_summer_clothes));
		}else
			super.showCategoryWarning(categoryName, categoryCode);
	}
	
	@Override
	protected void initViews(){
		super.initViews();
		
		CommonFooterDef btnFooter  = (CommonFooterDef)findViewById(com.mibenia.ehanex.R.id.common_footer_def);
		btnFooter.setButtonOn(com.mibenia.ehanex.R.id.ivServiceApplication);
	}

	@Override
	protected void requestCategories(){
		// The progress dialog is prepared before the request starts; every request parameter is
		// read from Service at call time.
		prepareProgressDialog(getString(com.mibenia.ehanex.R.string.search_category));
		initWebInterface(RequestBuilder.buildOrderCheckRequest(this, Service.getInstance().getBound_gubun(), Service.getInstance().getInspection_option(), Service.getInstance().getOrd_type_cd(), Service.getInstance().getVehicle()));
	}

	/**
	 * This override only loads the product and bound code; requestCategories relies on it having run
	 * first.
	 */
	@Override
	protected void loadUsageDetail(){
		// Defaults to -1 when the extra is absent; saveCategory checks the looked-up product for
		// null.
		itemIndex = getIntent().getIntExtra("index", -1);
		
		Service service = Service.getInstance();
		serviceDetail = service.getProd(itemIndex);
		boundGubun = service.getBound_gubun();
	}
	
	@Override
	protected boolean exceedsQuantityLimit(){
		Service service = Service.getInstance();
		ArrayList<ServiceDetailProd> arrProd = service.getArrProd();
		// For special service codes, a total above 1 across all products counts as exceeded.
		// Example: a single product with quantity "1" gives 1 and passes, while quantity "2"
		// fails; other codes always pass.
		if(OrderUtil.isSpecialServiceCode(categoryCode)){
			int cnt = 0;
			for(int i = 0;i < arrProd.size();i++){
				ServiceDetailProd detailProd = arrProd.get(i);
				if(!TextUtils.isEmpty(detailProd.getOrdQty())) cnt += Integer.parseInt(detailProd.getOrdQty());
			}
			if(cnt > 1) return true;
		}
		
		return false;
	};
	
	@Override
	protected void restoreCategorySelection() {
		// categoriesLoaded is set only when the saved category is found in column 0 of the rows,
		// so later calls keep trying until it appears.
		if (!categoriesLoaded) {
			final int index = Utils.indexOfValue(categoryRows, 0, serviceDetail.getProdCategory());
			LogUtil.info("NLC", "EX setdata : "+categoriesLoaded);
			
			if (index > -1) {
				categorySpinner.setSelection(index);
				categoriesLoaded = true;
			}
			
			LogUtil.info("NLC", "언제와?"+categoriesLoaded );
		}
	}
	
	@Override
	protected void restoreItemSelection() {
		// itemsLoaded is set before searching, so the item is restored at most once, even when no
		// row matches.
		if (itemsLoaded){
			return;
		}
		itemsLoaded = true;

		final int index = Utils.indexOfValue(itemRows, 0, serviceDetail.getProd_item());
		if (index > -1) {
			itemSpinner.setSelection(index);
		}
	}
	
	@Override
	protected void saveCategory() {
		if (serviceDetail == null) {
			Utils.showToastShort(ProductCategoryActivityEx.this, getString(com.mibenia.ehanex.R.string.err_input_prod_info));
			return;
		}
		
		LogUtil.info("NLC", "EX mCategoryCode : " + categoryCode);
		LogUtil.info("NLC", "EX mCategoryName : " + categoryName);
		LogUtil.info("NLC", "EX mCategoryStatus : " + categoryStatus);
		LogUtil.info("NLC", "EX mCategoryMaxqty : " + maxQty);

		// Both code and name must be non-empty before anything is saved.
		if (categoryCode.equals("") || categoryName.equals("")) {
			Utils.showToastShort(ProductCategoryActivityEx.this, getString(com.mibenia.ehanex.R.string.input_category));
			return;
		} 
		
		// The quantity rule for category "38" is checked only after a category is known to be
		// chosen.
		if (exceedsSummerLimit()){
			Utils.showToastShort(ProductCategoryActivityEx.this, getString(com.mibenia.ehanex.R.string.over_summer_clothes));
			return;
		}

		saveProductDetails();
	}
	
	private void saveProductDetails() {
		// Every value from the current selection overwrites the product, including brand, name,
		// price and image URL, so earlier edits to those fields are replaced.
		serviceDetail.setProdCategory(categoryCode);
		serviceDetail.setProdCategoryNm(categoryName);
		serviceDetail.setProd_item(prodItem);
		serviceDetail.setStatus(categoryStatus);
		serviceDetail.setMax_qty(maxQty);		
		serviceDetail.setProd_brand(brandName);
		serviceDetail.setHap_yn(hapYn);
		serviceDetail.setMax_prod_cnt(maxProdCnt);
		serviceDetail.setProd_nm(prodName);
		serviceDetail.setProd_price(prodPrice);
		serviceDetail.setProd_img_url(prodImgUrl);
		
		// The site URL goes to both Service and the product only for status "Y" and only when it
		// is non-empty and not the text "null".
		if (categoryStatus.equals("Y")) {
			if (siteUrl != null && !siteUrl.equals("") && !siteUrl.equals("null")) {
				LogUtil.info("NLC", "전 jehuurl : " + Service.getInstance().getJehu_site_url());
				Service.getInstance().setJehu_site_url(siteUrl);
				serviceDetail.setJehuSiteUrl(siteUrl);
			}
		}
		
		// Example: an English name "Lotion" becomes the prefix, a space and "Lotion"; a null name
		// becomes the prefix alone. A name that already contains the prefix is left as is, so
		// saving again does not stack prefixes.
		if ("44".equals(categoryCode)) {
			// 카테고리 44: 제품명 앞에 성인용품 접두어를 붙임
			String jehuProdNmEng = serviceDetail.getJehuProdNmEng();
			String prefix = getString(com.mibenia.ehanex.R.string.prefix_adult_goods);
			
			if (jehuProdNmEng == null) {
				jehuProdNmEng = prefix;
			} else if (!jehuProdNmEng.contains(prefix)){
				jehuProdNmEng = prefix + " " + jehuProdNmEng;
			}		
			serviceDetail.setJehuProdNmEng(jehuProdNmEng);
		}
		
		//본품 입력/수정 종료 후 bundle에 담아 인텐트에 전달
		Bundle extras  = new Bundle();
		extras.putIntArray("codeAndIndex", new int[] { ServiceDetailProdActivity.REQ_CATEGORY, itemIndex });
		
		Intent resultIntent = new Intent();
		resultIntent.putExtras(extras);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}
	
}
