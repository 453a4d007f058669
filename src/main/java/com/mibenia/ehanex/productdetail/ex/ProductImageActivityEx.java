/*
 * Shows, replaces or removes the image of one product in Service, chosen by the "index" extra.
 * loadDetail finds the product, hides the description panel depending on order type and inspection
 * option, and decodes the stored JPEG bytes into the image view. uploadProductImage stores either
 * no image or a fresh JPEG with a time-based file name, then returns REQ_CODE_15 with the index.
 * onDestroy releases the decoded bitmap.
 */
package com.mibenia.ehanex.productdetail.ex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.productdetail.ProductImageActivity;
import com.mibenia.ehanex.service.ServiceDetailProdActivity;
import com.mibenia.ehanex.vo.Service;

public class ProductImageActivityEx extends ProductImageActivity {
	/**
	 * Holds only the bitmap decoded from stored bytes, kept so that onDestroy can recycle it.
	 */
	private Bitmap	bitmap;
	
	@Override
	protected void initViews(){
		super.initViews();
		
		CommonFooterDef btnFooter  = (CommonFooterDef)findViewById(R.id.common_footer_def);
		btnFooter.setButtonOn(R.id.ivServiceApplication);
		
	}
	
	@Override
	protected void deleteProductImage() {
		// Only the view is reset here; the product keeps its stored bytes until uploadProductImage
		// runs.
		productImage.setImageResource(R.drawable.noimage);
		productImage.setTag(null);
	}
	
	/**
	 * 첨부 이미지가 있을 때 View 에 표시.
	 */
	private void loadProductImage() {
		if (serviceDetail != null) {
			final byte[] imageStream = serviceDetail.getImgStream();
			// With no stored bytes, or an empty array, the view keeps its current image.
			if (imageStream == null || imageStream.length <= 0) {
				return;
			}
			
			bitmap = Utils.decodeBitmap(imageStream);
			productImage.setImageBitmap(bitmap);
		} else {
			Log.e("Common", "mServiceItem: null");
		}
	}
	
	@Override
	protected void loadDetail() {
		itemIndex = getIntent().getIntExtra("index", -1);
		
		Service service = Service.getInstance();
		serviceDetail = service.getProd(itemIndex);
		
		// The panel is left as laid out only for order type "B" with inspection option "N"; every
		// other combination hides it.
		if(service.getOrd_type_cd().equals("B")){
			if(!Service.getInstance().getInspection_option().equals("N") ) descriptionLayout.setVisibility(View.GONE);
		}else{
			descriptionLayout.setVisibility(View.GONE);
		}
		
				
		backButton.setEnabled(true);
		
		loadProductImage();
	}
	
	@Override
	protected void uploadProductImage() {
		if (serviceDetail == null) {
			Toast.makeText(ProductImageActivityEx.this, getString(R.string.err_input_prod_info), Toast.LENGTH_SHORT).show();
			return;
		}

		// With no image selected, both file name and bytes are cleared, so the product ends up
		// with no image.
		if (!isImageSelected()) {
			serviceDetail.setImgFileName(null);
			serviceDetail.setImgStream(null);
		} else {
			// The name is the current time as twelve digits plus ".jpg"; the bytes are taken from
			// what the view draws, encoded at quality 100.
			final String fileName = Utils.formatDate("yyMMddHHmmss") + ".jpg";
			// This local bitmap is separate from the field and is not recycled in onDestroy.
			final Bitmap bitmap = Utils.getBitmapFromView(productImage);
			final byte[] imageStream = Utils.bitmapToJpegBytes(bitmap, 100);
			
			serviceDetail.setImgFileName(fileName);
			serviceDetail.setImgStream(imageStream);
		}
		
		Bundle extras = new Bundle();
		extras.putIntArray("codeAndIndex", new int[] { ServiceDetailProdActivity.REQ_CODE_15, itemIndex });
		Intent resultIntent = new Intent();
		resultIntent.putExtras(extras);

		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// The view is cleared first so it no longer references the bitmap when that bitmap is
		// recycled below.
		if (productImage != null) {
			productImage.setImageBitmap(null);
			productImage = null;
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	
		super.onDestroy();
	}	
}
