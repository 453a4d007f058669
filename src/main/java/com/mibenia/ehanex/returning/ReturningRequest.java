/*
 * Collects a return request for products picked on an earlier screen and submits it. initViews
 * resolves the "arrIdx" indexes against the shared usage detail, then requests return way and
 * product way codes. onMessage fills two spinners from that reply, and the spinner listeners keep
 * the chosen codes and names in fields. submitReturn validates them and sends the request, plain
 * or multipart with a label image; a reply with ret_grp_sno opens CompletionReturning and finishes
 * with RESULT_OK. Row check boxes let the user drop products, rebuilding the list from unchecked
 * indexes.
 */
package com.mibenia.ehanex.returning;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.ListDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.vo.ReturnCode;
import com.mibenia.ehanex.vo.ReturnProdCode;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturningRequest extends CommunicationBaseActivity
		implements CompoundButton.OnCheckedChangeListener,
		AdapterView.OnItemSelectedListener,
		AdapterView.OnItemClickListener,
		ButtonDialog.OnButtonClickListener,
		View.OnClickListener
{
	/**
	 * Request codes that let onActivityResult tell a camera capture from a gallery pick.
	 */
	private static final int IMAGE_REQ_CODE_CAMERA = 1001;
	private static final int IMAGE_REQ_CODE_GALLERY = 1002;

	/**
	 * Filled by onMessage; index 0 of each list is a placeholder with an empty code, so a spinner
	 * position maps directly to a list index.
	 */
	private ArrayList<ReturnCode> returnCodes;
	private ArrayList<ReturnProdCode> returnProdCodes;

	/**
	 * Kept in the same order as selectedProductIndexes, so position i in one matches position i in
	 * the other.
	 */
	private ArrayList<UsageDetailProd> products;
	private ArrayList<Integer> selectedProductIndexes;

	/**
	 * Keyed by the product's index in the shared usage list, not by row position; the value is
	 * whether that row is checked. Recreated with all values false on every loadProducts call.
	 */
	private HashMap<Integer, Boolean> checkedStates;

	private LinearLayout productsLayout;

	private Spinner waySpinner;
	private Spinner prodWaySpinner;
	private LinearLayout findLayout;
	/**
	 * These four are set by onItemSelected; an empty string means the placeholder is chosen and
	 * null means no selection has arrived yet, and validateInput rejects both.
	 */
	private String returnWayName;
	private String returnWayCode;
	private String productWayName;
	private String productWayCode;
	private EditText requestsInput;
	private EditText sellerAddrInput;
	private EditText labelImageInput;
	/**
	 * Assigned in submitReturn only when an image is attached, then forwarded by startCompletion
	 * for way "00001".
	 */
	private String attachedFileName;
	private EditText sellerPhoneInput;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		register(this, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_return_req;
	}

	@Override
	protected void initViews()
	{
		// Cached so submitReturn can read the group number and order options from the same shared
		// usage detail.
		this.usageDetail = UsageManager.getInstance().getUsageDetail();

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.returning_svc_req));
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		findViewById(R.id.btnRight).setVisibility(View.GONE);

		((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivUsage);

		requestsInput = (EditText) findViewById(R.id.etRequests);
		sellerAddrInput = (EditText) findViewById(R.id.etSellerAddr);
		// Rejects a typed or pasted chunk made only of Hangul letters and shows a toast; mixed
		// text passes because matches requires the whole chunk to match.
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				if(source.equals("")){ // for backspace
					return source;
				}
				if(source.toString().matches("[ㄱ-ㅎㅏ-ㅣ가-힣]+")){
					Utils.showToastShort(ReturningRequest.this,getString(R.string.cannot_input_korean_url));
					return "";
				}
				return source;
			}
		};

		sellerAddrInput.setFilters(new InputFilter[]{filter});
		sellerPhoneInput = (EditText) findViewById(R.id.et_seller_phone);

		// If loadProducts rejects a product, the screen closes at once and no codes are requested.
		if (initProductList())
		{
			this.returnCodes = new ArrayList<ReturnCode>();
			this.returnProdCodes = new ArrayList<ReturnProdCode>();

			// The lists must exist before the reply arrives, since onMessage clears and refills
			// them.
			requestReturnCodes();

			findViewById(R.id.btnRetLabel).setOnClickListener(this);
			findViewById(R.id.btnReturn).setOnClickListener(this);

			findLayout = (LinearLayout) findViewById(R.id.llFind);
			labelImageInput = (EditText) findViewById(R.id.etIv);
			findButton = (Button) findViewById(R.id.btnFind);
			findButton.setOnClickListener(this);

			// ImageLoader is a process-wide singleton, so it is configured only if no earlier
			// screen did so.
			imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited())
			{
				imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			}

			// Options for loading the label image: a placeholder on empty or failed URIs, memory
			// and disk caching, RGB_565 at two bytes per pixel, EXIF orientation applied and a 300
			// ms fade.
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.showImageForEmptyUri(R.drawable.noimage);
			builder.showImageOnFail(R.drawable.noimage);
			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);
			builder.imageScaleType(ImageScaleType.EXACTLY);
			builder.bitmapConfig(Bitmap.Config.RGB_565);
			builder.considerExifParams(true);
			builder.displayer(new FadeInBitmapDisplayer(300));
			imageOptions = builder.build();
		}
		else
		{
			finish();
		}
	}

	private boolean initProductList()
	{
		productsLayout = (LinearLayout) findViewById(R.id.llProducts);

		boolean ret = false;

		Intent intent = getIntent();
		// This screen reads "arrIdx", while startCompletion passes the indexes on under
		// "arrProdIdx".
		ArrayList<Integer> arrProdNdx = intent.getIntegerArrayListExtra("arrIdx");

		ret = loadProducts(arrProdNdx);

		findViewById(R.id.btnDel).setOnClickListener(this);

		return ret;
	}

	private Button findButton;

	private void requestReturnCodes()
	{
		// The dialog opened here is dismissed in onMessage or onRequestFail.
		prepareProgressDialog(getString(R.string.loading_page));
		String data =
				RequestBuilder.buildReturnCancelRequest(ReturningRequest.this);
		initWebInterface(data);
	}

	@Override
	public void onMessage(String message)
	{
		LogUtil.verbose("ReturningRequest", message);
		// Every reply, success or error, first closes the progress dialog.
		if (progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}

		try
		{
			JSONObject json = new JSONObject(message);
			int code = json.getInt("code");

			// A nonzero code is a server-side failure; its msg is shown and no state changes.
			if (!OrderUtil.isZeroValue(code))
			{
				String msg = json.getString("msg");
				Utils.showToastShort(this, msg);
				return;
			}

			// Read before the type check, so a reply without a data object lands in the catch
			// whatever its type.
			JSONObject data = json.getJSONObject("data");

			String type = json.getString("type");
			if ("U070107".equals(type))
			{
				com.google.gson.Gson gson = new com.google.gson.Gson();

				returnCodes.clear();

				// Placeholder goes first with empty codes, so spinner position 0 means nothing
				// chosen.
				ReturnCode tmpRetCodes = new ReturnCode();
				tmpRetCodes.setRet_way_cd("");
				tmpRetCodes.setRet_way_nm(getString(R.string.selection));
				tmpRetCodes.setRet_way_gb("");
				returnCodes.add(tmpRetCodes);

				JSONArray array = data.getJSONArray("CodeList");
				for (int i = 0; i < array.length(); i++)
				{
					Object object = array.get(i);
					// Each element is turned back into JSON text and mapped by Gson onto
					// ReturnCode fields by name.
					ReturnCode code1 = gson.fromJson(object.toString(), ReturnCode.class);
					returnCodes.add(code1);
				}

				returnProdCodes.clear();

				ReturnProdCode tmpProdRetCodes = new ReturnProdCode();
				tmpProdRetCodes.setRet_prod_way_cd("");
				tmpProdRetCodes.setRet_prod_way_nm(getString(R.string.selection));
				tmpProdRetCodes.setRet_way_gb("");
				returnProdCodes.add(tmpProdRetCodes);

				JSONArray array1 = data.getJSONArray("CodeList1");
				for (int i = 0; i < array1.length(); i++)
				{
					Object object = array1.get(i);
					ReturnProdCode code1 = gson.fromJson(object.toString(), ReturnProdCode.class);
					returnProdCodes.add(code1);
				}

				setupSpinners();
			}
			else if ("U070104".equals(type))
			{
				// if data.ret_grp_sno
				if (!data.isNull("ret_grp_sno"))
				{
					// Only a reply with a non-null ret_grp_sno counts as a completed submit;
					// otherwise the screen stays open.
					String retGrpSno = data.getString("ret_grp_sno");
					// Started before finishing so the completion screen is what appears once this
					// one closes.
					startCompletion(retGrpSno);
					Utils.finishWithResult(this, RESULT_OK);
				}
			}
		}
		catch (JSONException e)
		{
			LogUtil.error("Common", "onPostReceive JSONException");
			Utils.showToastShort(this, getString(R.string.json_parse_exception));
		}
	}

	private void startCompletion(String retGrpSno)
	{
		Intent intent = new Intent(this, CompletionReturning.class);
		intent.putExtra("ret_grp_sno", retGrpSno);
		// selectedProductIndexes is replaced on each loadProducts, so it matches the rows
		// currently shown after any deletions.
		intent.putIntegerArrayListExtra("arrProdIdx", selectedProductIndexes);

		intent.putExtra("retWayCd", returnWayCode);
		if ("00001".equals(returnWayCode))
		{
			intent.putExtra("fileName", attachedFileName);
			intent.putExtra("ret_label_url", sellerAddrInput.getText().toString());
		}
		intent.putExtra("ret_way_nm", returnWayName);
		intent.putExtra("ret_req_note", requestsInput.getText().toString());
		intent.putExtra("ret_prod_way_nm", productWayName);

		startActivity(intent);
	}

	@Override
	public void onRequestFail()
	{
		if (progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	private void closeFileTypePicker()
	{
		// The picker exists only after btnFind has been pressed at least once.
		if (fileTypeDialog != null && fileTypeDialog.isShowing())
		{
			fileTypeDialog.dismiss();
		}
	}

	private void setupSpinners()
	{
		waySpinner = (Spinner) findViewById(R.id.spinnerWay);
		prodWaySpinner = (Spinner) findViewById(R.id.spinnerProdWay);

		// Both lists need at least one real code beyond the placeholder; otherwise the spinners
		// get no adapter or listener, the codes stay null and validateInput blocks submission.
		if (returnCodes.size() > 1 && returnProdCodes.size() > 1)
		{

			String[] arrWayNames = new String[returnCodes.size()];
			for (int i = 0; i < returnCodes.size(); i++)
			{
				ReturnCode retCode = returnCodes.get(i);

				arrWayNames[i] = retCode.getRet_way_nm();
			}

			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.ret_spinner_item, arrWayNames);
			arrayAdapter.setDropDownViewResource(R.layout.ret_spinner_dropdown_item);
			waySpinner.setAdapter(arrayAdapter);

			waySpinner.setOnItemSelectedListener(this);

			String[] arrProdWayNames = new String[returnProdCodes.size()];
			for (int i = 0; i < returnProdCodes.size(); i++)
			{
				ReturnProdCode retProdCode = returnProdCodes.get(i);
				arrProdWayNames[i] = retProdCode.getRet_prod_way_nm();
			}

			arrayAdapter = new ArrayAdapter<String>(this, R.layout.ret_spinner_item, arrProdWayNames);
			arrayAdapter.setDropDownViewResource(R.layout.ret_spinner_dropdown_item);
			prodWaySpinner.setAdapter(arrayAdapter);

			prodWaySpinner.setOnItemSelectedListener(this);
		}
	}

	/**
	 * Checks way, product way, agreement, then the per-way extra input, stopping at the first
	 * failure with its own toast; returns true only when all pass.
	 */
	private boolean validateInput()
	{
		boolean ret = false;

		if (returnWayCode == null || TextUtils.isEmpty(returnWayCode.trim()))
		{
			Utils.showToastShort(this, getString(R.string.input_ret_way));
			return ret;
		}
		if (productWayCode == null || TextUtils.isEmpty(productWayCode.trim()))
		{
			Utils.showToastShort(this, getString(R.string.input_ret_prod_way));
			return ret;
		}

		CheckBox chkAgree = (CheckBox) findViewById(R.id.chkAgree);
		if (!chkAgree.isChecked())
		{
			Utils.showToastShort(this, getString(R.string.must_agree_return_request));
			return ret;
		}

		if ("00001".equals(returnWayCode))
		{
			// Way "00001" needs both a loaded bitmap and a file name in the label field.
			if (attachedBitmap == null || labelImageInput.getText().length() == 0)
			{
				Utils.showToastShort(this, getString(R.string.attach_ret_table));
				return ret;
			}
		}
		else if("00003".equals(returnWayCode))
		{
			// Way "00003" needs a non-empty seller address; other ways need nothing more here.
			if(TextUtils.isEmpty(sellerAddrInput.getText().toString()))
			{
				Utils.showToastShort(this, getString(R.string.input_valid_ret_url));
				return ret;
			}
		}

		ret = true;

		return ret;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

		// Positions follow the order of search_type_array as listed by FileTypeAdapter.
		switch (position)
		{
			case 0:    // 카메라
				// On API 30 and above the target file comes from Utils.prepareImageFile, and this
				// name is only what the label field shows.
				imageFileName = "img" + Utils.getTimeStamp() + ".jpg";
				File targetFile;
				if (Build.VERSION.SDK_INT >= 30)
				{
					targetFile = Utils.prepareImageFile(ReturningRequest.this);
				}
				else
				{
					targetFile = new File(Utils.getPicturesDir(), imageFileName);
				}

				// From API 24 a file URI handed to another app throws FileUriExposedException, so
				// a content URI is built; the authority must match a FileProvider declared as
				// package name plus ".fileprovider".
				if (Build.VERSION.SDK_INT >= 24)
				{
					captureUri = FileProvider.getUriForFile(this,
							getPackageName() + ".fileprovider", targetFile);
				}
				else
				{
					captureUri = Uri.fromFile(targetFile);
				}

				final Intent cIntent = new Intent("android.media.action.IMAGE_CAPTURE");
				cIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
				cIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				cIntent.putExtra("return-data", true);

				startActivityForResult(cIntent, IMAGE_REQ_CODE_CAMERA);
				break;
			case 1:
				// 갤러리
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
				startActivityForResult(intent, IMAGE_REQ_CODE_GALLERY);
				break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		switch (parent.getId())
		{
			case R.id.spinnerWay:
				// Position indexes returnCodes directly because the adapter array was built from
				// it in the same order.
				ReturnCode code = returnCodes.get(position);
				returnWayCode = code.getRet_way_cd();
				// The placeholder has an empty code, so both fields are reset to empty and
				// validateInput will reject them.
				if (TextUtils.isEmpty(returnWayCode.trim()))
				{
					returnWayCode = "";
					returnWayName = "";
				}
				else
				{
					returnWayName = code.getRet_way_nm();
					TextView tvDescription = (TextView) findViewById(R.id.tvDescription);
					String descrption = getString(R.string.description_returning);
					Spanned spanned = Html.fromHtml(descrption);
					tvDescription.setText(spanned);

					// "00001" shows the image attach row and hides and clears seller address and
					// phone; "00002" hides all of them; any other way shows seller address and
					// phone and drops the attached image.
					if ("00001".equals(returnWayCode))
					{
						findLayout.setVisibility(View.VISIBLE);
						findViewById(R.id.ll_seller_addr).setVisibility(View.GONE);
						findViewById(R.id.ll_seller_phone).setVisibility(View.GONE);
						sellerAddrInput.setText("");
						sellerPhoneInput.setText("");

						findViewById(R.id.tvDescription).setVisibility(View.VISIBLE);
					}
					else if("00002".equals(returnWayCode))
					{
						findLayout.setVisibility(View.GONE);
						findViewById(R.id.ll_seller_addr).setVisibility(View.GONE);
						findViewById(R.id.ll_seller_phone).setVisibility(View.GONE);
						sellerAddrInput.setText("");
						sellerPhoneInput.setText("");

						findViewById(R.id.tvDescription).setVisibility(View.VISIBLE);
					}
					else
					{
						findLayout.setVisibility(View.GONE);
						findViewById(R.id.ll_seller_addr).setVisibility(View.VISIBLE);
						findViewById(R.id.ll_seller_phone).setVisibility(View.VISIBLE);
						sellerAddrInput.setText("");
						sellerPhoneInput.setText("");

						// Clearing attachedBitmap matters because submitReturn sends multipart
						// whenever a bitmap is present.
						captureUri = null;
						imageFileName = null;
						attachedBitmap = null;
						labelImageInput.setText("");

						findViewById(R.id.tvDescription).setVisibility(View.GONE);
					}
				}
				break;
			case R.id.spinnerProdWay:
				ReturnProdCode prodCode = returnProdCodes.get(position);
				productWayCode = prodCode.getRet_prod_way_cd();
				if (TextUtils.isEmpty(productWayCode.trim()))
				{
					productWayCode = "";
					productWayName = "";
				}
				else
				{
					productWayName = prodCode.getRet_prod_way_nm();
				}
				break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean b)
	{
		// The tag is the product's index in the shared usage list, set in addProductRow.
		int tag = (Integer) buttonView.getTag();

		checkedStates.put(tag, b);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnDel:
				cancelSelectedProducts();
				break;

			case R.id.btnFind:
				showFileTypePicker();
				break;

			case R.id.btnRetLabel:

				Intent intent = new Intent(ReturningRequest.this, SampleLabel.class);
				startActivity(intent);
				break;

			case R.id.btnReturn:
				// The dialog only confirms; validateInput runs after OK inside submitReturn, so a
				// failed check toasts after the dialog closes.
				final MessageDialog dialog = new MessageDialog(this);
				dialog.setMessage(getString(R.string.process_returning));
				dialog.show();


				dialog.setLeftText(R.string.ok);
				dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
				dialog.setRightText(R.string.cancel);
				dialog.setRightTextAppearance(this, R.style.whiteText17_bold);
				// A separate listener is needed because the activity's own onLeftClick finishes
				// the screen for the cancel-all dialog.
				dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
					@Override
					public void onLeftClick()
					{
						submitReturn();
					}

					@Override
					public void onRightClick()
					{
					}
				});

				break;
		}
	}

	private void submitReturn()
	{
		if (!validateInput())
		{
			return;
		}

		String stringData = "";
		String sellerAddr = sellerAddrInput.getText().toString();
		if (TextUtils.isEmpty(sellerAddr))
		{
			sellerAddr = "";
		}

		String reqNote = requestsInput.getText().toString();
		if (TextUtils.isEmpty(reqNote))
		{
			reqNote = "";
		}

		// Only products currently shown are sent, in row order.
		ArrayList<String> arrListEdiSno = new ArrayList<>();
		for (UsageDetailProd product : products)
		{
			String edi_sno = product.getEdiSno();
			arrListEdiSno.add(edi_sno);
		}

		String edi_grp_sno = usageDetail.getEdiGrpSno();
		String inspection_option = usageDetail.getInspection_option();
		String ord_type_cd = usageDetail.getOrd_type_cd();

		stringData = RequestBuilder.buildReturnRequest(this, edi_grp_sno, returnWayCode, sellerAddr,
				sellerPhoneInput.getText().toString(), reqNote, productWayCode,
				inspection_option, ord_type_cd, arrListEdiSno);

		prepareProgressDialog(getString(R.string.prog_returning_prod));
		// No attachment sends a plain request; otherwise the bitmap goes as JPEG at quality 100 in
		// a multipart request.
		if (attachedBitmap == null)
		{
			initWebInterface(stringData);
		}
		else
		{
			try
			{
				// Stored here so startCompletion can forward the name when the reply arrives.
				attachedFileName = labelImageInput.getText().toString();
				if (TextUtils.isEmpty(attachedFileName))
				{
					Utils.showToastShort(this, getString(R.string.attach_ret_table));
					return;
				}
				byte[] data = Utils.bitmapToJpegBytes(attachedBitmap, 100);
				initMultipart(stringData, attachedFileName, data);
			}
			catch (Exception e)
			{
				Utils.showToastShort(this, getString(R.string.data_transfer_exception));
				LogUtil.error("ReturningRequest", "update error occurs...");
			}
		}
	}

	private DisplayImageOptions imageOptions;
	private Bitmap attachedBitmap;
	private ImageLoader imageLoader;

	private Uri captureUri;
	private String imageFileName;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// With EXTRA_OUTPUT the camera returns no image in data, so it is loaded from captureUri;
		// loadImageSync blocks the calling thread.
		if (requestCode == IMAGE_REQ_CODE_CAMERA && resultCode == RESULT_OK)
		{
			try
			{
				String url = captureUri.toString();
				attachedBitmap = imageLoader.loadImageSync(url, imageOptions);

				labelImageInput.setText(imageFileName);
			}
			catch (Exception e)
			{
				Utils.showToastShort(this, getString(R.string.error_img_load));
			}
		}
		else if (requestCode == IMAGE_REQ_CODE_GALLERY && resultCode == RESULT_OK)
		{
			// The gallery returns the picked item's URI; the shown name comes from its resolved
			// file path.
			if (data != null && data.getData() != null)
			{
				try
				{
					String url = data.getDataString();
					attachedBitmap = imageLoader.loadImageSync(url, imageOptions);

					String realPathFromUri = Utils.getRealPathFromUri(this, data.getData());
					String fileName = Utils.getFileName(realPathFromUri);
					labelImageInput.setText(fileName);
				}
				catch (Exception e)
				{
					Utils.showToastShort(this, getString(R.string.error_img_load));
				}
			}
		}

		// Runs for every result, including a cancelled pick, so the picker never stays open.
		closeFileTypePicker();

		super.onActivityResult(requestCode, resultCode, data);
	}

	private ListDialog fileTypeDialog;

	/**
	 * A new adapter and dialog each time; fileTypeDialog keeps the latest for closeFileTypePicker.
	 */
	private void showFileTypePicker()
	{
		String[] types = getResources().getStringArray(R.array.search_type_array);
		FileTypeAdapter fileAdapter = new FileTypeAdapter(this, types, R.layout.listitem_mypage_file);
		fileTypeDialog = new ListDialog(this, fileAdapter);
		fileTypeDialog.show();
		fileTypeDialog.setOnItemClickListener((AdapterView.OnItemClickListener) this);
	}

	/**
	 * Lists the picker labels; the clicked position drives onItemClick.
	 */
	private class FileTypeAdapter extends BaseAdapter
	{
		private Context context;
		private String[] fileTypes;
		private int layoutResId;

		public FileTypeAdapter(Context context, String[] fileTypes, int layoutResId)
		{
			this.context = context;
			this.fileTypes = fileTypes;
			this.layoutResId = layoutResId;
		}

		@Override
		public int getCount()
		{
			return fileTypes.length;
		}

		@Override
		public String getItem(int position)
		{
			return fileTypes[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Inflates a row only when none is recycled and caches its TextView in the tag, so
			// reused rows just rebind text.
			if (convertView == null)
			{
				Activity activity = (Activity) context;
				convertView = activity.getLayoutInflater().inflate(layoutResId, null);

				holder = new ViewHolder();
				holder.fileTypeText = (TextView) convertView.findViewById(R.id.tvFileType);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.fileTypeText.setText(getItem(position));

			return convertView;
		}

		public class ViewHolder
		{
			TextView fileTypeText;
		}
	}

	/**
	 * Replaces selectedProductIndexes, products and checkedStates, resetting every check to false.
	 * Returns false at the first product with request status "00004" and no global invoice number;
	 * rows added before it stay.
	 */
	private boolean loadProducts(ArrayList<Integer> arrProdIdx)
	{
		selectedProductIndexes = arrProdIdx;

		ArrayList<UsageDetailProd> usageDetailProds = UsageManager.getInstance().getUsageDetail().getUsageDetailProds();

		products = new ArrayList<UsageDetailProd>();
		checkedStates = new HashMap<Integer, Boolean>();
		for (int ndx : arrProdIdx)
		{
			products.add(usageDetailProds.get(ndx));
			checkedStates.put(ndx, false);
		}

		for (int i = 0; i < products.size(); i++)
		{
			UsageDetailProd prod = products.get(i);
			if ("00004".equals(prod.getReqStatusCd()) && TextUtils.isEmpty(prod.getGlobalInvcSno()))
			{
				Utils.showToastLong(this, getString(R.string.must_input_tracking_nem));
				return false;
			}

			addProductRow(prod, i);
		}

		return true;
	}

	/**
	 * The index passed here is the row position; the check box tag is the product's index in the
	 * shared usage list, the key of checkedStates.
	 */
	private void addProductRow(UsageDetailProd product, int ndx)
	{
		LinearLayout ll;
		ll = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_usage_history, null);

		TextView tvIndex = (TextView) ll.findViewById(R.id.tvIndex);
		// Rows here are selected by check box, so the position number is hidden.
		tvIndex.setVisibility(View.GONE);

		TextView tvProductName = (TextView) ll.findViewById(R.id.tvProductName);

		ll.findViewById(R.id.ivDetail).setOnClickListener(this);
		ll.findViewById(R.id.ivTrans).setVisibility(View.GONE);

		CheckBox chkSel = (CheckBox) ll.findViewById(R.id.chk);
		chkSel.setTag(selectedProductIndexes.get(ndx));
		chkSel.setOnCheckedChangeListener(this);

		String prodName = product.getJehuProdNmEng();
		String currencyCode = product.getBoundGubun();
		String unit = OrderUtil.getCurrencySymbol(currencyCode);
		tvProductName.setText(getString(R.string.square_bracket_start) + product.getStatusNm()
				+ getString(R.string.square_bracket_end) + " " + prodName + " " + unit
				+ product.getJehuPrice());

		// The last row gets the bordered background, e.g. with two products only row 1.
		if (ndx == products.size() - 1)
		{
			ll.setBackgroundResource(R.drawable.bg_border_white);
		}
		productsLayout.addView(ll);
	}

	private void cancelSelectedProducts()
	{
		// At least one product must stay, so deletion is refused with one row or none.
		if (productsLayout.getChildCount() <= 1)
		{
			Utils.showToastShort(this, getString(R.string.cannot_cancel_returning_prod));
			return;
		}

		// Every product checked: ask whether to cancel the whole return request
		int checkedCount = 0;
		for (boolean checked : checkedStates.values())
		{
			if (checked)
			{
				checkedCount++;
			}
		}

		// Example: three rows all checked opens the cancel-all dialog; two of three checked
		// rebuilds the list with the single unchecked product.
		if (checkedCount == productsLayout.getChildCount())
		{
			MessageDialog dialog = new MessageDialog(this);
			dialog.setMessage(getString(R.string.dlg_cancel_ret_msg));
			dialog.show();
			dialog.setLeftText(R.string.yes);
			dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
			dialog.setRightText(R.string.no);
			dialog.setRightTextAppearance(this, R.style.whiteText17_bold);
			dialog.setClickListener(this);
		}
		else
		{
			// Old rows go first because loadProducts appends fresh rows to the same layout.
			productsLayout.removeAllViews();

			ArrayList<Integer> arrProdNdx = new ArrayList<Integer>();
			for (int key : checkedStates.keySet())
			{
				boolean bSel = checkedStates.get(key);
				if (!bSel)
				{
					arrProdNdx.add(key);
				}
			}
			if (arrProdNdx.size() > 0)
			{
				loadProducts(arrProdNdx);
			}
		}
	}

	@Override
	public void onLeftClick()
	{
		// Yes on the cancel-all dialog closes the screen without sending anything.
		finish();
	}

	@Override
	public void onRightClick()
	{
	}
}
