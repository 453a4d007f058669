/*
 * Edits one product's picture in the shared Service singleton, chosen by the "index" extra. A
 * product holds either an image URL or attached JPEG bytes. showProductImage picks the matching
 * radio mode and fills the view. submitProductImage stores one form, clears the other, and returns
 * codeAndIndex to the caller.
 */
package com.mibenia.ehanex.productdetail.ex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.productdetail.ProductUrlImageActivity;
import com.mibenia.ehanex.service.ServiceDetailProdActivity;
import com.mibenia.ehanex.vo.Service;

public class ProductUrlImageActivityEx extends ProductUrlImageActivity {
	/**
	 * Holds the bitmap decoded from stored bytes so onDestroy can recycle it.
	 */
	private Bitmap bmp; 
	
	private void showProductImage() {
		if (serviceDetail != null) {
			String imgUrl = serviceDetail.getJehuProdImgUrl();
			
			if (!TextUtils.isEmpty(imgUrl)) {
				imageLoader.displayImage(imgUrl, productImage, displayOptions, loadListener);
				String jehuUrl = serviceDetail.getJehuProdUrl();
				// An image URL containing "forwarding.example", or a product URL equal to the
				// literal "첨부", means the picture was attached rather than linked. In that case
				// attach mode is selected and the URL field is left alone.
				if (imgUrl.contains("forwarding.example") || "첨부".equals(jehuUrl)) {
					typeGroup.check(R.id.rbAttach);
				} else {
					typeGroup.check(R.id.rbUrl);
					urlEdit.setText(imgUrl);
				}
				return;
			} else {
				urlEdit.setText("http://www.");
				// Without an image URL, a product whose status is "Y" shows its prod_img_url,
				// unless that value contains the text "null".
				if(serviceDetail.getStatus() != null && serviceDetail.getStatus().equals("Y"))
					if(serviceDetail.getProd_img_url() !=null && !serviceDetail.getProd_img_url().contains("null"))
						urlEdit.setText(serviceDetail.getProd_img_url());
			}
		}
		
		// Reached only when no image URL was shown; saved bytes then take over and switch to
		// attach mode.
		byte[] imgStream = serviceDetail != null ? serviceDetail.getImgStream() : null;
		if (imgStream != null && imgStream.length > 0) {
			bmp = Utils.decodeBitmap(imgStream);
			productImage.setImageBitmap(bmp);
			productImage.setTag(1);
			
			RadioButton radioButton = (RadioButton) findViewById(R.id.rbAttach);
			typeGroup.check(radioButton.getId());
		}
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		CommonFooterDef footer = (CommonFooterDef)findViewById(R.id.common_footer_def);
		footer.setButtonOn(R.id.ivServiceApplication);
	}
	
	@Override
	protected void showDeleteImageDialog() {
		// Clears the picture at once with no confirmation; getDrawable then returns null, which
		// submitProductImage treats as removing the image.
		productImage.setImageDrawable(null);
		productImage.setBackgroundResource(R.drawable.noimage);
	}

	@Override
	protected void loadUsageDetail() {
		productIndex = getIntent().getIntExtra("index", -1);
		serviceDetail = Service.getInstance().getProd(productIndex);
		
		backButton.setEnabled(true);
		
		showProductImage();
	}
	
	@Override
	protected void submitProductImage() {
		if (serviceDetail == null) {
			Toast.makeText(this, getString(R.string.err_input_prod_info), Toast.LENGTH_SHORT).show();
		} else {
			if (validateInput()) {
				// URL mode stores the same text as both page and image URL and drops any attached
				// bytes, so only one form is kept.
				if (isUrlMode()) {
					serviceDetail.setJehuProdUrl(urlText);
					serviceDetail.setJehuProdImgUrl(urlText);
					serviceDetail.setImgFileName(null);
					serviceDetail.setImgStream(null);
				} else {
					if (productImage.getDrawable() == null) {
						serviceDetail.setImgFileName(null);
						serviceDetail.setImgStream(null);
						serviceDetail.setJehuProdUrl(null);
						serviceDetail.setJehuProdImgUrl(null);
					} else {
						String dateformat = "yyMMddHHmmss";
						// The file name comes from the current time in yyMMddHHmmss form plus
						// ".jpg", so twelve digits and the extension.
						String imageName = Utils.formatDate(dateformat) + ".jpg";
						
						// This local bmp shadows the field, so the decoded bitmap kept for
						// onDestroy is unaffected. The view is rendered and saved as JPEG at
						// quality 100.
						Bitmap bmp = Utils.getBitmapFromView(productImage);
						byte[] jpgBinary = Utils.bitmapToJpegBytes(bmp, 100);
						
						serviceDetail.setImgFileName(imageName);
						serviceDetail.setImgStream(jpgBinary);
						serviceDetail.setJehuProdUrl(null);
						serviceDetail.setJehuProdImgUrl(null);
					}
				}
				
				Bundle bundle = new Bundle();
				int[] codeAndIndex = new int[] {ServiceDetailProdActivity.REQ_PROD_URL_IMAGE, productIndex};
				bundle.putIntArray("codeAndIndex", codeAndIndex);
				
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				
				finish();
			} else {
				// Failed validation drops any attached bytes but keeps the URLs and leaves the
				// screen open.
				serviceDetail.setImgFileName(null);
				serviceDetail.setImgStream(null);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (productImage != null) {
			// The view releases the bitmap before it is recycled, so the view no longer draws it.
			productImage.setImageBitmap(null);
			productImage = null;
		}
		
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
		super.onDestroy();
	}
}
