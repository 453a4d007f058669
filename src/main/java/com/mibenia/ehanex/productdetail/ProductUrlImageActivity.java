/*
 * Lets the user view and replace the image of one product in the shared usage detail, either by
 * typing an image URL or by attaching a photo. initViews sets up the views and the image loader,
 * then calls loadUsageDetail, which picks the product by the "index" intent extra and shows its
 * current image. The radio group switches between URL mode and attach mode. Attach mode fills the
 * image from the camera or the gallery through onActivityResult, and marks it by setting the
 * ImageView tag. The save button reads the URL text, validates it and sends either a URL update or
 * a multipart JPEG upload, and handleResponse stores the new image URL on the product and finishes
 * with RESULT_OK.
 */
package com.mibenia.ehanex.productdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.ListDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.WebInterface;
import com.mibenia.ehanex.functional.WebMultipart;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.vo.UsageDetail;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SubForm 상품이미지 적용
 */
public class ProductUrlImageActivity extends CommunicationBaseActivity implements AdapterView.OnItemClickListener,
View.OnClickListener, RadioGroup.OnCheckedChangeListener{

	/**
	 * List adapter for the attach-options dialog that shows one string per row, reusing row views
	 * through a FileTypeHolder kept in the view tag.
	 */
	private class FileTypeAdapter extends BaseAdapter{
		  private Context context ;
		  private String[] fileTypes;
		  private int itemLayoutId;

		  public FileTypeAdapter(Context context, String[] fileTypes, int itemLayout){
		   this.context = context;
		   this.fileTypes = fileTypes;
		   this.itemLayoutId = itemLayout;
		  }

		  @Override
		  public int getCount() { return fileTypes.length; }
		  @Override
		  public long getItemId(int position) { return position; }
		  @Override
		  public String getItem(int position) {
		   return fileTypes[position];
		  }

		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		   FileTypeHolder viewHolder;
		   if(convertView == null){
		    // Casting the context to Activity means this adapter must be built with an Activity,
		    // as showAttachDialog does.
		    LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		    convertView = inflater.inflate(itemLayoutId, null);

		    viewHolder = new FileTypeHolder();

		    viewHolder.fileTypeText = (TextView)convertView.findViewById(R.id.tvFileType);
		    
		    convertView.setTag(viewHolder);
		   }else{
		    viewHolder = (FileTypeHolder)convertView.getTag();
		   }

		   viewHolder.fileTypeText.setText(getItem(position));
		   return convertView;
		  }

		  public class FileTypeHolder{
		   TextView fileTypeText;
		  }
	}
	
	protected EditText urlEdit;
	/**
	 * Its tag doubles as a flag: null means no local image has been chosen, and 1 is set once a
	 * captured or picked image is loaded.
	 */
	protected ImageView productImage;
	private LinearLayout attachLayout;

	protected RadioGroup typeGroup;
	protected int productIndex;
	
	/**
	 * Set when the camera is launched and read back in onActivityResult for request 1001.
	 */
	protected Uri captureUri;
	protected String imageFileName;
	
	protected ImageLoader imageLoader;
	protected DisplayImageOptions displayOptions;
	
	private ListDialog attachDialog;
	/**
	 * Filled by readUrlInput just before submitting, then used by validateInput's URL pattern
	 * check, the update request and handleResponse's fallback.
	 */
	protected String urlText;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_product_url_image;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.register(this, false);
		super.onCreate(savedInstanceState);
	}
	
    private void readUrlInput() {
    	urlText = urlEdit.getText().toString().trim();
	}

	private void showProductImage()
    {
    	// The productIndex from the intent is used directly, so a missing extra (-1) fails at this
    	// get.
    	UsageDetailProd product = usageDetail.getUsageDetailProds().get(productIndex);
    	String url = product.getJehuProdImgUrl();
    	if(!TextUtils.isEmpty(url)){
    		imageLoader.displayImage(url, productImage, displayOptions, loadListener);
    		String prodUrl = product.getJehuProdUrl(); 
    		// A stored image on the host matching this substring, or a product URL equal to the
    		// literal marker, counts as an attached image, so attach mode is selected. Checking a
    		// radio also fires onCheckedChanged, which swaps the visible input.
    		if(url.contains("parcel-service.example") || "첨부".equals(prodUrl))
    			typeGroup.check(R.id.rbAttach);
    		else{
    			typeGroup.check(R.id.rbUrl);
    			urlEdit.setText(url);
    		}
    	}
    	else
    		urlEdit.setText("http://www.");
    	
    }
    
    private void showAttachDialog(){
    	String [] types = getResources().getStringArray(R.array.attach_img_array);
    	FileTypeAdapter ft = new FileTypeAdapter(ProductUrlImageActivity.this, types, R.layout.listitem_mypage_file);
    	attachDialog = new ListDialog(ProductUrlImageActivity.this,ft);
    	attachDialog.show();
    	attachDialog.hideTitle();
    	attachDialog.hideBottomBar();
    	attachDialog.setOnItemClickListener(this);
    }
    
    public String getMimeType(String url)
    {
    	String type = null;
    	String extension = MimeTypeMap.getFileExtensionFromUrl(url);
    	if(extension != null){
    		MimeTypeMap mime = MimeTypeMap.getSingleton();
    		type = mime.getMimeTypeFromExtension(extension);
    	}
    	return type;
    }
    
	@Override
	protected void initViews() {
		titleView = (TextView)findViewById(R.id.tvTitle);
		titleView.setText(getString(R.string.product_url_image));
		backButton = (ImageButton)findViewById(R.id.btnRight);
		backButton.setOnClickListener(this);
		CommonFooterDef realFooter = (CommonFooterDef)findViewById(R.id.common_footer_def);
		realFooter.setButtonOn(R.id.ivUsage);
		
		typeGroup = (RadioGroup)findViewById(R.id.rg);
		typeGroup.setOnCheckedChangeListener(this);
		
		
		urlEdit = (EditText)findViewById(R.id.etProductURL);
		urlEdit.setFilters(new InputFilter[]{koreanInputFilter});
		
		attachLayout = (LinearLayout)findViewById(R.id.llAttach);
		productImage = (ImageView)findViewById(R.id.ivImage);
		
		View attachButton = findViewById(R.id.btnAttach);
		attachButton.setOnClickListener(this);
		
		RadioButton urlButton = (RadioButton)findViewById(R.id.rbUrl);
		typeGroup.check(urlButton.getId());
		
		// The ImageLoader is a process-wide singleton, so it is only initialised with defaults if
		// no other screen has done it.
		imageLoader = ImageLoader.getInstance();
		if(!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		// Shows the noimage drawable for empty or failed loads, caches on disk, decodes as RGB_565
		// and fades in over 300 ms.
		DisplayImageOptions.Builder dob = new DisplayImageOptions.Builder();
		dob.showImageForEmptyUri(R.drawable.noimage);
		dob.showImageOnFail(R.drawable.noimage);
		dob.resetViewBeforeLoading(true);
		dob.cacheOnDisk(true);
		dob.imageScaleType(ImageScaleType.EXACTLY);
		dob.bitmapConfig(Bitmap.Config.RGB_565);
		dob.considerExifParams(true);
		dob.displayer(new FadeInBitmapDisplayer(300));
		displayOptions = dob.build();
		
		// Must run last, because showProductImage needs the loader, the options and the views set
		// up above.
		loadUsageDetail();

	}
	
	
	protected void showDeleteImageDialog() {
		if(usageDetail == null){
			Utils.showToastShort(this, getString(R.string.fail_loading_page));
			finish();
		}
		else{
			final UsageDetailProd product = usageDetail.getUsageDetailProds().get(productIndex);
			// An empty stored URL means there is nothing on the server to delete, so only the
			// local image and its tag are cleared, and no dialog or request follows.
			String url = product.getJehuProdImgUrl().trim();
			if(url.equals(""))
			{
				productImage.setBackgroundResource(R.drawable.noimage);
				productImage.setTag(null);
				return;
			}
			MessageDialog md = new MessageDialog(this);
			md.setMessage(getString(R.string.del_img));
			md.show();
			md.hideTitle();
			md.setLeftText(R.string.yes);
			md.setLeftTextAppearance(this, R.style.whiteText17_bold);
			md.setClickListener(new ButtonDialog.OnButtonClickListener() {
				
				@Override
				public void onRightClick() {
				}
				
				@Override
				public void onLeftClick() {
					// Only the left "yes" button sends the request; the right button just closes
					// the dialog.
					webInterface = new WebInterface(ProductUrlImageActivity.this,
							RequestBuilder.buildEdiPairRequest(ProductUrlImageActivity.this,
							usageDetail.getEdiGrpSno(), product.getEdiSno()), ProductUrlImageActivity.this);
				}
			});
			
		}
	}
	
	protected void loadUsageDetail(){
		usageDetail = UsageManager.getInstance().getUsageDetail();
		if(usageDetail == null){
			Utils.showToastShort(this, getString(R.string.fail_loading_page));
			finish();
		}
		else{
			// Defaults to -1 when the caller passed no "index".
			productIndex = getIntent().getIntExtra("index",-1);
			// The save button stays disabled when OrderUtil.canModifyDetail refuses changes for
			// this product.
			backButton.setEnabled(OrderUtil.canModifyDetail(this, usageDetail, productIndex));
			
			showProductImage();
			applyItemState(productIndex);
			
		}
		
	}
	
	protected boolean validateInput()
	{
		if(isUrlMode())
		{
			String text = urlEdit.getText().toString().trim();
			if(text.equals(""))
			{
				Utils.showToastShort(this, getString(R.string.invalid_prod_url));
				return false;
			}
			if(text.equals("http://") && productImage.getTag()==null){
				Utils.showToastShort(this, getString(R.string.invalid_prod_url));
				return false;
			}
			if(text.length() > 500){
				Utils.showToastShort(this, getString(R.string.over500_prod_url));
				return false;
			}
			String mimeType = getMimeType(text);
			if(TextUtils.isEmpty(mimeType)){
				Utils.showToastShort(this, getString(R.string.not_img_url));
				return false;
			}
			if(!mimeType.startsWith("image")){
				Utils.showToastShort(this, getString(R.string.not_img_url));
				return false;
			}
			// Unlike the checks above, this tests urlText, so readUrlInput must have run first.
			if(!Patterns.WEB_URL.matcher(urlText).matches() && productImage.getTag()==null){
				Utils.showToastShort(this, getString(R.string.invalid_prod_url));
				return false;
			}
		}
		else
		{
			if(productImage.getTag()==null)
			{
				Utils.showToastShort(this, getString(R.string.sel_productimg));
				return false;
			}
		}
		return true;
	}
	
	
	protected boolean isUrlMode()
	{
		int checkedId = typeGroup.getCheckedRadioButtonId();
		return (checkedId == R.id.rbUrl);
	}
	
	protected void submitProductImage()
	{
		if(!validateInput())
			return;
		
		UsageDetailProd product = usageDetail.getUsageDetailProds().get(productIndex);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		if(isUrlMode())
		{
			// URL mode sends the typed URL as the value of the jehu_prod_url parameter.
			paramMap.put("P1", "jehu_prod_url");
			paramMap.put("V1", urlText);
			String updateUrl = RequestBuilder.buildEdiUpdateRequest(
					ProductUrlImageActivity.this, usageDetail.getEdiGrpSno(), product.getEdiSno(), paramMap);
			this.initWebInterface(updateUrl);
		}
		else
		{
			// Attach mode blanks jehu_prod_img_url in the request and uploads the image as a file
			// named from the current time, e.g. "240101120000.jpg".
			paramMap.put("P1", "jehu_prod_img_url");
			paramMap.put("V1", "");
			String updateUrl = RequestBuilder.buildEdiUpdateRequest(
					ProductUrlImageActivity.this, usageDetail.getEdiGrpSno(), product.getEdiSno(), paramMap);
			try {
				String fileName = Utils.formatDate("yyMMddHHmmss") + ".jpg";
				// The upload is taken from what the ImageView currently draws, encoded as JPEG at
				// quality 100, not from the original file.
				Bitmap bm = Utils.getBitmapFromView(productImage);
				byte[] data = Utils.bitmapToJpegBytes(bm, 100);
				multipart = new WebMultipart(this, updateUrl, fileName, data, this);
			} catch (Exception e) {
				Utils.showToastShort(this, getString(R.string.data_transfer_exception));
				LogUtil.error("ProductUrlImageActivity","update error occurs...");
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if(requestCode == 1001 && resultCode == RESULT_OK){
			try {
				// Request 1001 is the camera launched in onItemClick; the photo was written to
				// captureUri, so the result intent's data is not used.
				imageLoader.displayImage(captureUri.toString(), productImage, displayOptions, loadListener);
				// Tag 1 marks a local image for validateInput.
				productImage.setTag(1);
				
			} catch (Exception e) {
				Utils.showToastShort(this, getString(R.string.error_img_load));
			}

		}
		else if(requestCode == 1002 && resultCode == RESULT_OK){
			if (data != null && data.getData() != null){
				try {
					String fullPath = data.getDataString();
					imageLoader.displayImage(fullPath, productImage, displayOptions, loadListener);
					productImage.setTag(1);
					
				} catch (Exception e) {
					Utils.showToastShort(this, getString(R.string.error_img_load));
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private InputFilter koreanInputFilter = new InputFilter() {

		
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// An empty source comes from deletions and must pass, or backspace would stop working.
			if (source.equals("")) { // for backspaces
				return source;
			}

			// Only input made up entirely of Hangul letters and spaces is dropped. For example,
			// "가" or a lone space is rejected with a toast, while a mixed paste like "a가" passes,
			// because matches needs the whole string to fit.
			if (source.toString().matches("[ㄱ-ㅎㅏ-ㅣ가-힣 ]+")) {
				Toast.makeText(ProductUrlImageActivity.this, getString(R.string.cannot_input_korean), Toast.LENGTH_SHORT).show();
				return "";
			}
			return source;
		}
	};
	
	protected SimpleImageLoadingListener loadListener = new SimpleImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			// Only failures are reported; start and completion need no action.
			Utils.showToastShort(getBaseContext(), getString(R.string.error_img_load));
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

		}
	};
	
	/**
	 * Also runs when code calls typeGroup.check, so the visible input always follows the selected
	 * mode.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId)
		{
		case R.id.rbUrl:
			urlEdit.setVisibility(View.VISIBLE);
			attachLayout.setVisibility(View.GONE);
			break;
		case R.id.rbAttach:
			urlEdit.setVisibility(View.GONE);
			attachLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnAttach:
			showAttachDialog();
			break;
		// Despite its field name backButton, this button saves: it reads the URL text first,
		// because submitProductImage relies on urlText.
		case R.id.btnRight:
			readUrlInput();
			submitProductImage();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		// Positions follow the order of attach_img_array: 0 takes a photo, 1 picks from the
		// gallery and 2 deletes the image.
		switch (position) {
		case 0:
			imageFileName = "img" + Utils.getTimeStamp() + ".jpg";
			File outputFile = null;
			// On API 30 and above Utils prepares the output file, so imageFileName is not used in
			// that branch.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				outputFile = Utils.prepareImageFile(this);
			} else {
				outputFile = new File(Utils.getPicturesDir(), imageFileName);
			}

			// From API 24 the camera gets a content URI from this app's FileProvider, using the
			// authority package name plus ".fileprovider", together with a read grant. Older
			// versions get a plain file URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				captureUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
						outputFile);
	          }
			else captureUri = Uri.fromFile(outputFile);

			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 1001);
			
			if(attachDialog.isShowing()) attachDialog.dismiss();
			
			break;
		case 1:
			intent = new Intent(Intent.ACTION_PICK);
            intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
            startActivityForResult(intent, 1002);
			
            if(attachDialog.isShowing()) attachDialog.dismiss();
            break;
		case 2:
            if(usageDetail != null)
            {
            	// When this usage-detail flag is "Y" the image cannot be deleted and only a toast
            	// is shown. A null usageDetail still goes to showDeleteImageDialog, which handles
            	// it with a toast and finish.
            	if(usageDetail.getHanaVisaCardUseYn().equals("Y"))
            		Utils.showToastShort(this, getString(R.string.cannot_del_img));
            	else
            		this.showDeleteImageDialog();
            }
            else
            	this.showDeleteImageDialog();

            if(attachDialog.isShowing()) attachDialog.dismiss();
            break;
		}
	}
	
	@Override
	protected void handleResponse(String type, int code,
			String msg, String error, JSONObject data) {
		try
		{
			super.handleResponse(type, code, msg, error, data);
			// When showResultError returns false, the product is left unchanged and the screen
			// stays open.
			if(!OrderUtil.showResultError(this, code))
				return;
			
			Utils.showToastShort(this, getString(R.string.save_success));
			UsageDetailProd product = usageDetail.getUsageDetailProds().get(productIndex);
			// Prefers the image URL returned by the server and otherwise falls back to the URL the
			// user typed.
			if(!data.isNull("jehu_prod_img_url"))
				product.setJehuProdImgUrl(data.getString("jehu_prod_img_url"));
			else
				product.setJehuProdImgUrl(urlText);
			
			// The caller gets RESULT_OK only after the product in the shared usage detail has been
			// updated.
			Utils.finishWithResult(this, Activity.RESULT_OK);
			
		}catch(JSONException e){
			LogUtil.error("Common", e.getMessage());
			Utils.showToastShort(this, getString(R.string.json_parse_exception));
		}
	}
}
