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

/**
 * Variant of the category screen that keeps the chosen category, item and related fields on the
 * shared product.
 */
public class ProductCategoryActivityEx  extends ProductCategoryActivity{

	// 카테고리 38 선택 시 전체 주문 수량이 15개 이상인지 확인
	private boolean reqGroup(){
		Service service = Service.getInstance();
		
		ArrayList<ServiceDetailProd> arrProd = service.getArrProd();
		if("38".equals(mCategoryCode)){
			
			int cnt = 0;
			for(int i = 0;i < arrProd.size();i++){
				ServiceDetailProd detailProd = arrProd.get(i);
				// Order quantities are summed across every product; a non-numeric value throws
				// NumberFormatException.
				if(!TextUtils.isEmpty(detailProd.getOrdQty())) cnt += Integer.parseInt(detailProd.getOrdQty());
			}
			
			// The limit applies only to category "38" and counts the whole order; for example 10 +
			// 5 = 15 is blocked.
			if(cnt >= 15) return true;
		}
		
		return false;
	}
	
	@Override
	protected void clearSelection(boolean clearCategory, boolean clearItem) {
		
		if (clearCategory) {
			mCategoryCode = "";
			mCategoryName = "";
			
			// The model is cleared together with the fields so a cleared choice is not saved
			// later.
			prodDetail.setProdCategory("");
			prodDetail.setProdCategoryNm("");
		}
		
		if (clearItem) {
			mCategoryItem = "";
			
			prodDetail.setProd_item("");
		}
	}
	
	@Override
	protected void showCategoryWarning(String categoryName, String categoryCode){
		
		if("47".equals(categoryCode)){
			// For category "47" the warning text depends on bound code "00004" and whether
			// inspection is off.
			if("00004".equals(mBoundGubun) && !"Y".equals(Service.getInstance().getInspection_option()) ){ 
				showMessage(getString(com.mibenia.ehanex.R.string.popup_category_jpn_cd_2));
			}else{
				showMessage(getString(com.mibenia.ehanex.R.string.popup_category_jpn_cd_1));
			}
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
	protected void dismissProgress(){
		setTitle(getString(com.mibenia.ehanex.R.string.search_category));
		initWebInterface(RequestBuilder.buildOrderCheckRequest(this, Service.getInstance().getBound_gubun(), Service.getInstance().getInspection_option(), Service.getInstance().getOrd_type_cd(), Service.getInstance().getVehicle()));
	}

	/**
	 * This override only loads the product and bound code; dismissProgress relies on it having run
	 * first.
	 */
	@Override
	protected void createProgressDialog(){
		itemIndex = getIntent().getIntExtra("index", -1);
		
		Service service = Service.getInstance();
		prodDetail = service.getProd(itemIndex);
		mBoundGubun = service.getBound_gubun();
	}
	
	@Override
	protected boolean checkSelectedCount(){
		Service service = Service.getInstance();
		ArrayList<ServiceDetailProd> arrProd = service.getArrProd();
		// For special service codes, a total order quantity above 1 reports true.
		if(OrderUtil.isSpecialServiceCode(mCategoryCode)){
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
	protected void fillCategoryFields() {
		if (!mCategoryLoaded) {
			// The saved category is selected only once, and only after the list holds it;
			// otherwise loading is retried on the next call.
			final int index = Utils.indexOfValue(mCategoryRows, 0, prodDetail.getProdCategory());
			LogUtil.info("NLC", "EX setdata : "+mCategoryLoaded);
			
			if (index > -1) {
				mCategorySpinner.setSelection(index);
				mCategoryLoaded = true;
			}
			
			LogUtil.info("NLC", "언제와?"+mCategoryLoaded );
		}
	}
	
	@Override
	protected void fillItemFields() {
		if (mItemLoaded){
			return;
		}
		// The flag is set before the lookup, so a missing item is never retried.
		mItemLoaded = true;

		final int index = Utils.indexOfValue(mItemRows, 0, prodDetail.getProd_item());
		if (index > -1) {
			mItemSpinner.setSelection(index);
		}
	}
	
	@Override
	protected void saveCategory() {
		if (prodDetail == null) {
			Utils.showToastShort(ProductCategoryActivityEx.this, getString(com.mibenia.ehanex.R.string.err_input_prod_info));
			return;
		}
		
		LogUtil.info("NLC", "EX mCategoryCode : " + mCategoryCode);
		LogUtil.info("NLC", "EX mCategoryName : " + mCategoryName);
		LogUtil.info("NLC", "EX mCategoryStatus : " + mCategoryStatus);
		LogUtil.info("NLC", "EX mCategoryMaxqty : " + mCategoryMaxqty);

		// The check calls equals on both fields, so it expects them to be non-null; they are reset
		// to "" rather than null.
		if (mCategoryCode.equals("") || mCategoryName.equals("")) {
			Utils.showToastShort(ProductCategoryActivityEx.this, getString(com.mibenia.ehanex.R.string.input_category));
			return;
		} 
		
		// The quantity check runs last, so an empty category is reported before the quantity
		// limit.
		if (reqGroup()){
			Utils.showToastShort(ProductCategoryActivityEx.this, getString(com.mibenia.ehanex.R.string.over_summer_clothes));
			return;
		}

		saveProductDetails();
	}
	
	private void saveProductDetails() {
		prodDetail.setProdCategory(mCategoryCode);
		prodDetail.setProdCategoryNm(mCategoryName);
		prodDetail.setProd_item(mCategoryItem);
		prodDetail.setStatus(mCategoryStatus);
		prodDetail.setMax_qty(mCategoryMaxqty);		
		prodDetail.setProd_brand(brandName);
		prodDetail.setHap_yn(hapYn);
		prodDetail.setMax_prod_cnt(maxProdCnt);
		prodDetail.setProd_nm(prodName);
		prodDetail.setProd_price(prodPrice);
		prodDetail.setProd_img_url(prodImgUrl);
		
		if (mCategoryStatus.equals("Y")) {
			// Only a status "Y" category with a real URL overwrites the site URL; the text "null"
			// counts as empty.
			if (siteUrl != null && !siteUrl.equals("") && !siteUrl.equals("null")) {
				LogUtil.info("NLC", "전 jehuurl : " + Service.getInstance().getJehu_site_url());
				Service.getInstance().setJehu_site_url(siteUrl);
				prodDetail.setJehuSiteUrl(siteUrl);
			}
		}
		
		if ("44".equals(mCategoryCode)) {
			// 카테고리 44: 제품명 앞에 성인용품 접두어를 붙임
			String jehuProdNmEng = prodDetail.getJehuProdNmEng();
			String prefix = getString(com.mibenia.ehanex.R.string.prefix_adult_goods);
			
			if (jehuProdNmEng == null) {
				jehuProdNmEng = prefix;
			} else if (!jehuProdNmEng.contains(prefix)){
				jehuProdNmEng = prefix + " " + jehuProdNmEng;
			}		
			prodDetail.setJehuProdNmEng(jehuProdNmEng);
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
