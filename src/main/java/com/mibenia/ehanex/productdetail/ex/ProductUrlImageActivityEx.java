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

/**
 * Edits a product's image as either a URL or an attached JPEG. Each mode clears the other's
 * fields.
 */
public class ProductUrlImageActivityEx extends ProductUrlImageActivity {
	private Bitmap bmp; 
	
	private void readUrlInput() {
		if (usageProd != null) {
			String imgUrl = usageProd.getJehuProdImgUrl();
			
			if (!TextUtils.isEmpty(imgUrl)) {
				imageLoader.a(imgUrl, productImage, displayOptions, loadListener);
				String jehuUrl = usageProd.getJehuProdUrl();
				// Images on the forwarding host, or a product URL of "첨부", count as attachments.
				// In that case the URL text is not shown.
				if (imgUrl.contains("forwarding.example") || "첨부".equals(jehuUrl)) {
					typeGroup.check(R.id.rbAttach);
				} else {
					typeGroup.check(R.id.rbUrl);
					urlEdit.setText(imgUrl);
				}
				return;
			} else {
				urlEdit.setText("http://www.");
				// For products whose status is "Y", any stored prod_img_url that does not contain
				// "null" replaces the prefix.
				if(usageProd.getStatus() != null && usageProd.getStatus().equals("Y"))
					if(usageProd.getProd_img_url() !=null && !usageProd.getProd_img_url().contains("null"))
						urlEdit.setText(usageProd.getProd_img_url());
			}
		}
		
		byte[] imgStream = usageProd != null ? usageProd.getImgStream() : null;
		if (imgStream != null && imgStream.length > 0) {
			bmp = Utils.decodeBitmap(imgStream);
			productImage.setImageBitmap(bmp);
			// The tag 1 marks that an attached bitmap is displayed.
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
	protected void dismissProgress() {
		productImage.setImageDrawable(null);
		productImage.setBackgroundResource(R.drawable.noimage);
	}

	@Override
	protected void createProgressDialog() {
		// The product is loaded here because this override acts as the screen's load step.
		productIndex = getIntent().getIntExtra("index", -1);
		usageProd = Service.getInstance().getProd(productIndex);
		
		nextButton.setEnabled(true);
		
		readUrlInput();
	}
	
	@Override
	protected void submitProductImage() {
		if (usageProd == null) {
			Toast.makeText(this, getString(R.string.err_input_prod_info), Toast.LENGTH_SHORT).show();
		} else {
			if (validateInput()) {
				if (isUrlMode()) {
					usageProd.setJehuProdUrl(urlText);
					usageProd.setJehuProdImgUrl(urlText);
					usageProd.setImgFileName(null);
					usageProd.setImgStream(null);
				} else {
					if (productImage.getDrawable() == null) {
						usageProd.setImgFileName(null);
						usageProd.setImgStream(null);
						usageProd.setJehuProdUrl(null);
						usageProd.setJehuProdImgUrl(null);
					} else {
						String dateformat = "yyMMddHHmmss";
						// The name comes from the current time down to seconds, for example
						// "240131093015.jpg".
						String imageName = Utils.formatDate(dateformat) + ".jpg";
						
						Bitmap bmp = Utils.getBitmapFromView(productImage);
						// The JPEG is saved at quality 100, which means the least compression.
						byte[] jpgBinary = Utils.bitmapToJpegBytes(bmp, 100);
						
						usageProd.setImgFileName(imageName);
						usageProd.setImgStream(jpgBinary);
						usageProd.setJehuProdUrl(null);
						usageProd.setJehuProdImgUrl(null);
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
				// On failed validation, any staged attachment is dropped so stale bytes are not
				// kept.
				usageProd.setImgFileName(null);
				usageProd.setImgStream(null);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (productImage != null) {
			productImage.setImageBitmap(null);
			productImage = null;
		}
		
		// The bitmap is recycled only after the view has released it.
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
		super.onDestroy();
	}
}
