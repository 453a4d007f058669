/*
 * Shows the detail of one cancel or return group and lets the user change how goods are returned,
 * attach a return slip image, cancel the return, or go to payment. The group number comes from the
 * launching intent, and replies are handled in handleResult by request name. The detail reply
 * (U070103) is parsed and applied first, and that step requests the method code lists (U070107).
 * When those lists arrive, the two spinners are built and the stored choices are selected. The
 * selected codes, the picked image and the pendingAction value are shared state that later saves,
 * cancels and dialog clicks read.
 */
package com.mibenia.ehanex.usage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.dialog.ListDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebInterface;
import com.mibenia.ehanex.functional.WebMultipart;
import com.mibenia.ehanex.payment.PaymentCompleteReturnActivity;
import com.mibenia.ehanex.payment.PaymentReturnActivity;
import com.mibenia.ehanex.vo.ReturnCode;
import com.mibenia.ehanex.vo.ReturnProdCode;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 취소/반품 상세 정보 화면
 * 
 */
public class UsageDetailReturnActivity extends UsageDetailActivity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener
{
	/** 취소/반품 회수송장 선택 항목 */
	private static final int ACTION_ATTACH_SHOOTING 	= 1001;
	/**
	 * Request codes for the camera and the gallery. onActivityResult tells the two results apart
	 * by these, and passes any other code to the base class.
	 */
	private static final int ACTION_ATTACH_IMAGE 		= 1002;
	/** 취소/반품 그룹번호 */
	private String retGrpSno;
	/** 취소/반품 상세정보 뷰 */
	private LinearLayout returnInfoView;
	/** 반품 정보 뷰 */
	private LinearLayout returnContainer;
	/** 취소/반품 코드 정보 */
	private ArrayList<ReturnCode> returnCodes;
	/** 반품상품 코드 정보 */
	private ArrayList<ReturnProdCode> returnProdCodes;
	/** 취소/반품 방법 */
	private Spinner waySpinner;
	/** 반품상품 방법 */
	private Spinner prodWaySpinner;
	/** 취소/반품방법에 해당하는 회수송장첨부 뷰 */
	private LinearLayout retImgLayout;
	/** 반품라벨 첨부파일 */
	private TextView imageNameView;
	/** 반품라벨 url */
	private EditText sellerAddrEdit;
	/** 반품라벨 전화번호 */
	private EditText sellerPhoneEdit;
	/** 반품 요청사유 */
	private EditText retReqNoteEdit;
	/** 찾기버튼 */
	private Button findButton;
	/** 환불요금 $ */
	private TextView paybackFeeUsdView;
	/** 환불요금 원화 */
	private TextView paybackFeeView;
	/** 취소/반품 방법 */
	private String selectedWayCd;
	/** 반품상품 방법 */
	private String selectedProdWayCd;
	/** 이미지 선택 리스트 다이얼로그 */
	private ListDialog listDialog;
	/** 메시지 표시 다이얼로그 */
	private MessageDialog messageDialog;
	
	/** 이미지로더 */
	private ImageLoader imageLoader;
	/** 이미지로더 옵션 */
	private DisplayImageOptions imageOptions;
	/** 반품 사진 */
	private Bitmap imageBitmap;
	/** 사진 촬영 이미지 위치 */
	private Uri imageUri;
	/** 사진 촬영 시 사용될 이미지 이름 */
	private String imageFileName;

	/** 취소/반품 취소 요청 */
	private void requestReturnCancel()
	{
		// Collects the ret_sno of each product in the current detail, in list order, and sends
		// them with the group number as one cancel request. Its reply comes back as U070109.
		ArrayList<UsageDetailProd> usageDetailProds = mUsageDetail.getUsageDetailProds();
		ArrayList<String> returnCnts = new ArrayList<String>();
		
		// An empty product list gives an empty serial list, and the request is still sent.
		for (int i = 0; i < usageDetailProds.size(); i++) {
			returnCnts.add(usageDetailProds.get(i).getRet_sno());
		}
		String requestUrl = RequestBuilder.buildReturnCancelListRequest(this, retGrpSno, returnCnts);
		webInterface = new WebInterface(this, requestUrl, this);
	}
	/** 입력 항목 비활성화 */
	private void disableReturnInputs()
	{
		// Hiding the find button, and not only disabling it, means no new slip image can be picked
		// once inputs are locked.
		findButton.setVisibility(View.GONE);
		waySpinner.setEnabled(false);
		prodWaySpinner.setEnabled(false);
		sellerAddrEdit.setEnabled(false);
		sellerPhoneEdit.setEnabled(false);
		retReqNoteEdit.setEnabled(false);
	}
	
	/** 취소/반품 설정저장 요청 */
	private void requestReturnUpdate()
	{
		// Checks depend on the chosen method code. 00001 needs an attached slip name, and 00003
		// needs both URL and phone. Any other code, such as 00002, is saved without checks.
		if("00001".equals(selectedWayCd))	// 회수송장선택
		{
			// Only the displayed name is checked. A name filled from the server's ret_label_cnte
			// passes even with no new image, and then the plain request below is used.
			if(imageNameView.getText().length() == 0) {
				Utils.showToastShort(this, getString(R.string.attach_ret_table));
				return;
			}
		}
		else if("00003".equals(selectedWayCd))	// 회수라벨
		{
			if(TextUtils.isEmpty(sellerAddrEdit.getText().toString())) {
				Utils.showToastShort(this, getString(R.string.input_valid_ret_url));
				return;
			}
			if(TextUtils.isEmpty(sellerPhoneEdit.getText().toString())) {
				Utils.showToastShort(this, getString(R.string.input_valid_ret_phone));
				return;
			}
		}
		String sellerAddr = sellerAddrEdit.getText().toString();
		if(TextUtils.isEmpty(sellerAddr)) {
			sellerAddr = "";
		}
		String sellerPhone = sellerPhoneEdit.getText().toString();
		if(TextUtils.isEmpty(sellerPhone)) {
			sellerPhone = "";
		}
		String retNote = retReqNoteEdit.getText().toString();
		if(TextUtils.isEmpty(retNote)) {
			retNote = "";
		}
		String retWayCd = selectedWayCd;
		String retProdWayCd = selectedProdWayCd;
		
		// The same URL serves both branches below. Only the transport changes, depending on
		// whether an image was picked on this screen.
		String requestUrl = RequestBuilder.buildReturnUpdateRequest(this, retGrpSno, retWayCd, sellerAddr, sellerPhone, retNote, retProdWayCd);
		// imageBitmap is set only by onActivityResult and cleared when a label-type method is
		// selected. When it is null, no file is sent.
		if(imageBitmap == null) {
			webInterface = new WebInterface(this, requestUrl, this);
		} else {
			try {
				String fileName = imageNameView.getText().toString();
				if(TextUtils.isEmpty(fileName)) {
					Utils.showToastShort(this, getString(R.string.attach_ret_table));
					return ;
				}
				// The bitmap is encoded as JPEG at quality 100. Any exception from encoding or
				// from starting the upload shows a toast and is logged, and nothing else is sent.
				byte[] fileData = Utils.bitmapToJpegBytes(imageBitmap, 100);
				new WebMultipart(this, requestUrl, fileName, fileData, this);
			} catch(Exception e) {
				Utils.showToastShort(this, getString(R.string.data_transfer_exception));
				LogUtil.error(UsageDetailReturnActivity.class.getSimpleName(), "update error occurs...");
			}
		}
	}
	/** 이미지 선택 다이얼로그 닫기 */
	private void closeImageChoiceDialog()
	{
		// Safe to call when the dialog was never opened or is already closed, which
		// onActivityResult relies on.
		if(listDialog != null && listDialog.isShowing()) {
			listDialog.dismiss();
		}
	}
	
	/** 취소/반품 방법 코드 목록 요청 */
	private void requestReturnWayCodes()
	{
		// New empty lists are made before the request, so the U070107 handler can clear and fill
		// them without a null check.
		returnCodes = new ArrayList<ReturnCode>();
		returnProdCodes = new ArrayList<ReturnProdCode>();
		String requestUrl = RequestBuilder.buildReturnCancelRequest(this);
		webInterface = new WebInterface(this, requestUrl, this);
	}
	
	/** 취소/반품 방법을 adapter에 설정 */
	private void fillReturnWaySpinners()
	{
		// Both spinners are looked up inside returnContainer, which holds the inflated return
		// layout.
		waySpinner = (Spinner)returnContainer.findViewById(R.id.spinnerWay);
		prodWaySpinner = (Spinner)returnContainer.findViewById(R.id.spinnerProdWay);
		
		// If either code list is empty, no adapter is set on either spinner. The selection loops
		// in showReturnInfo then match nothing, and selectedWayCd and selectedProdWayCd stay
		// unset.
		if(returnCodes.size() == 0 || returnProdCodes.size() == 0) return;
		// The name array is built in the same order as returnCodes, so spinner position i maps
		// back to returnCodes.get(i) in onItemSelected. The product list below keeps the same
		// rule.
		String[] retWay = new String[returnCodes.size()];
		for(int i = 0; i < returnCodes.size(); i++)
		{
			retWay[i] = returnCodes.get(i).getRet_way_nm();
		}
		ArrayAdapter<String> adapterWay = new ArrayAdapter<String>(this, R.layout.ret_spinner_item, retWay);
		adapterWay.setDropDownViewResource(R.layout.ret_spinner_dropdown_item);
		waySpinner.setAdapter(adapterWay);
		// Registering this activity makes every selection change update selectedWayCd and the
		// visible fields.
		waySpinner.setOnItemSelectedListener(this);
		
		String[] retProdWay = new String[returnProdCodes.size()];
		for(int i = 0; i < returnProdCodes.size(); i++)
		{
			retProdWay[i] = returnProdCodes.get(i).getRet_prod_way_nm();
		}
		ArrayAdapter<String> adapterProdWay = new ArrayAdapter<String>(this, R.layout.ret_spinner_item, retProdWay);
		adapterProdWay.setDropDownViewResource(R.layout.ret_spinner_dropdown_item);
		prodWaySpinner.setAdapter(adapterProdWay);
		prodWaySpinner.setOnItemSelectedListener(this);
	}
	
	/** 취소/반품 정보를 화면에 출력 */
	private void showReturnInfo()
	{
		// 취소/반품번호 출력 설정 
		findViewById(R.id.llRetOrdNum).setVisibility(View.VISIBLE);
		// The group number row and its divider are hidden by default in the shared layout and are
		// shown only on this screen.
		findViewById(R.id.lineRetOrdNum).setVisibility(View.VISIBLE);
		retOrdNumText.setText(mUsageDetail.getRet_grp_sno());
		
		// 저장하기 버튼
		Button editButton = (Button)returnInfoView.findViewById(R.id.btnChange);
		
		// 취소신청 주문유형이 환불인 경우(ord_type_cd="C") 배송정보(환불정보:환불요금세팅)
		if(!"C".equals(mUsageDetail.getOrd_type_cd()))	// 취소/반품주문
		{
			// The stored method code is matched against the code list, and the first match sets
			// the spinner position. If nothing matches, the spinner keeps whatever it already
			// shows.
			String retWayCd = mUsageDetail.getRet_way_cd();
			
			for(int i = 0; i < returnCodes.size(); i++)
			{
				if(returnCodes.get(i).getRet_way_cd().equals(retWayCd))
				{
					waySpinner.setSelection(i);
					break;
				}
			}
			
			String retProdWayCd = mUsageDetail.getRet_prod_way_cd();
			
			for(int i = 0; i < returnProdCodes.size(); i++)
			{
				if(returnProdCodes.get(i).getRet_prod_way_cd().equals(retProdWayCd))
				{
					prodWaySpinner.setSelection(i);
					break;
				}
			}
			
			// The stored label name, URL, phone and note fill the inputs. A stored label name
			// therefore counts as an attached slip when saving.
			imageNameView.setText("" + mUsageDetail.getRet_label_cnte());
			sellerAddrEdit.setText("" + mUsageDetail.getRet_label_url());
			sellerPhoneEdit.setText("" + mUsageDetail.getRet_label_phone());
			retReqNoteEdit.setText("" + mUsageDetail.getRet_req_note());
			// The save button gets its click listener only in this non-C branch. For ord_type_cd C
			// it is hidden and never wired.
			editButton.setOnClickListener(this);
		}
		else
		{
			// For type C, delivery input is swapped for refund info. The USD and won totals are
			// shown, for example "$ 20" and "( 24000" followed by the won suffix and ")".
			findViewById(R.id.llDeliInfo).setVisibility(View.GONE);
			findViewById(R.id.llPaybackInfo).setVisibility(View.VISIBLE);
			paybackFeeUsdView.setText("$ " + mUsageDetail.getTot_jehu_price_usd());
			paybackFeeView.setText("( " + mUsageDetail.getTot_jehu_price() + getString(R.string.no_space_won) + ")");
			// "저장하기"버튼 미출력
			editButton.setVisibility(View.GONE);
		}
		// 취소하기 버튼
		Button cancelButton = (Button)returnInfoView.findViewById(R.id.btnCancel);
		// The cancel button is wired in both branches, and the flags below may still hide it.
		cancelButton.setOnClickListener(this);
		
		String retModifyYn = mUsageDetail.getRet_modify_yn();
		String retCancelYn = mUsageDetail.getRet_cancel_yn();
		
		// Each flag acts on its own button. For example, modify "Y" with cancel "N" keeps save and
		// hides cancel. Modify "N" with cancel "Y" hides save and locks inputs but keeps cancel.
		if("N".equals(retModifyYn))
		{
			editButton.setVisibility(View.GONE);
			disableReturnInputs();
		}
		if("N".equals(retCancelYn))
		{
			cancelButton.setVisibility(View.GONE);
		}
		// Only when both flags are empty or null are both buttons hidden and inputs locked. One
		// empty flag alone changes nothing.
		if(TextUtils.isEmpty(retModifyYn) && TextUtils.isEmpty(retCancelYn))
		{
			editButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			disableReturnInputs();
		}
		
		// A completed payment takes precedence. The amount due is shown only when comp3 is not "Y"
		// and pay3 is "Y".
		if("Y".equals(mUsageDetail.getOrder_data_comp3()) == true)
		{
			// 결제완료된 주문이면 결제완료 문구를 출력한다.
			TextView textView = (TextView)returnInfoView.findViewById(R.id.tvRetPayment);
			textView.setText(getString(R.string.payment_complete));
		}
		else if("Y".equals(mUsageDetail.getOrder_data_pay3()) == true)
		{
			// 결제가 필요한 주문이면 결제 금액을 표시한다.
			String settAmt = "$" + mUsageDetail.getSett_amt_usd() + "(" + mUsageDetail.getSettAmt() + getString(R.string.no_space_won) + ")";
			// With sett_amt_usd 12.5 and settAmt 15000, the text is "$12.5(15000" followed by the
			// won suffix and ")".
			TextView textView =  (TextView)returnInfoView.findViewById(R.id.tvRetPrice);
			textView.setText(settAmt);
		}
	}
	
	/** 취소/반품 취소 확인 다이얼로그 오픈 */
	private void openCancelConfirmDialog()
	{
		// pendingAction 5 tells onLeftClick that a "yes" click means sending the cancel request.
		pendingAction = 5;
		
		messageDialog = new MessageDialog(this);
		messageDialog.setMessage(getString(R.string.dlg_cancel_ret_msg_1));
		messageDialog.show();
		// Button texts and styles are set after show().
		messageDialog.setLeftText(R.string.yes);
		messageDialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
		messageDialog.setRightText(R.string.no);
		messageDialog.setRightTextAppearance(this, R.style.whiteText17_bold);
		messageDialog.setClickListener(this);
	}
	/** 반품 이미지 선택 메뉴 생성 */
	private void openImageChoiceDialog()
	{		
		// 선택 항목의 이름을 스트링 어레이로부터 받는다.
		String[] items = getResources().getStringArray(R.array.search_type_array);
		// The order of search_type_array decides the meaning of each row: onItemClick treats
		// position 0 as camera and position 1 as gallery.
		FileTypeAdapter adapter = new FileTypeAdapter(this, items, R.layout.listitem_mypage_file);
		listDialog = new ListDialog(this, adapter);
		listDialog.show();
		
		// Row clicks come back to onItemClick of this activity.
		listDialog.setOnItemClickListener(this);
	}
	
	@Override
	protected void handleResult(String requestName, int resultCode, JSONObject json) throws JSONException
	{
		// Any error code shown by OrderUtil stops handling here, before the data object is read.
		if(!OrderUtil.showResultError(this, resultCode)) return;
		
		JSONObject dataObject = json.getJSONObject("data");
		
		// The detail reply goes through handleUsageResponse, which ends by requesting the method
		// codes.
		if(requestName.equals("U070103") == true) // 상세정보조회
		{
			if(!OrderUtil.showResultError(this, resultCode)) {
				finish();
			} else {
				handleUsageResponse(dataObject);
			}
		}
		else if(requestName.equals("U070107") == true) // 취소/반품 방법 코드 조회
		{
			Gson gson = new Gson();
			returnCodes.clear();
			// Each element of CodeList is turned back into JSON text and mapped to ReturnCode by
			// Gson. CodeList1 below is mapped to ReturnProdCode the same way. Either key missing
			// throws JSONException.
			JSONArray array = dataObject.getJSONArray("CodeList");
			
			for(int i = 0; i < array.length(); i++)
			{
				Object obj = array.get(i);
				ReturnCode retCode = gson.fromJson(obj.toString(), ReturnCode.class);
				returnCodes.add(retCode);
			}
			
			returnProdCodes.clear();
			array = dataObject.getJSONArray("CodeList1");
			
			for(int i = 0; i < array.length(); i++)
			{
				Object obj = array.get(i);
				ReturnProdCode retProdCode = gson.fromJson(obj.toString(), ReturnProdCode.class);
				returnProdCodes.add(retProdCode);
			}
			
			// Both code lists are filled before the spinners are built. showReturnInfo then
			// selects spinner positions by matching codes against these lists, so this order must
			// stay: lists, then adapters, then selection.
			fillReturnWaySpinners();
			showReturnInfo();
		}
		else if(requestName.equals("U070105") == true) // 저장하기(설정저장)
		{
			// A successful save closes the screen and reports RESULT_OK to the caller.
			Utils.showToastShort(this, getString(R.string.save_success));
			Utils.finishWithResult(this, Activity.RESULT_OK);
		}
		else if(requestName.equals("U070109") == true) // 취소하기(반품삭제)
		{
			Utils.showToastShort(this, getString(R.string.cancel_complete));
			// Escaped newline sequences in the server message become the platform line separator
			// before the message is shown.
			String substring = json.getString("msg").replace("\\n", System.getProperty("line.separator"));
			openCompleteDialog(substring);
		}
	}
	
	@Override
	protected void parseUsageDetail(JSONObject json)throws JSONException
	{
		// The base parse fills mUsageDetail first. The status code is read after that.
		super.parseUsageDetail(json);
		String reqStatusCd = mUsageDetail.getReqStatusCd();
		// Status 00032 or 00033 shows the payment row and hides the description. onClick uses the
		// same two codes to choose the next screen.
		if(reqStatusCd.equals("00032") || reqStatusCd.equals("00033"))
		{
			RelativeLayout retPayLayout = (RelativeLayout)returnInfoView.findViewById(R.id.retPay);
			returnInfoView.findViewById(R.id.retPayTitle).setVisibility(View.VISIBLE);
			retPayLayout.setVisibility(View.VISIBLE);
			retPayLayout.setOnClickListener(this);

			// 결제 항목을 보여주고 설명을 숨긴다.
			View desc = returnInfoView.findViewById(R.id.desc);
			desc.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void handleUsageResponse(JSONObject json) throws JSONException
	{
		// Order matters: the detail and promo data are parsed before applyUsageDetail, which reads
		// them and then requests the method codes.
		parseUsageDetail(json);
		parsePromoInfo(json);
		applyUsageDetail();
	}

	@Override
	protected void initViews()
	{
		// The base views, titleText among them, are set up first, and then the usage area is
		// replaced by the return area.
		super.initViews();
		titleText.setText(getString(R.string.ret_detail));
		
		findViewById(R.id.llUsage).setVisibility(View.GONE);
		
		returnContainer = (LinearLayout)findViewById(R.id.llReturn);
		returnContainer.setVisibility(View.VISIBLE);
		
		LayoutInflater inflater = getLayoutInflater();
		// The return info layout is inflated without a parent and added to returnContainer. Most
		// inputs below are looked up inside it.
		returnInfoView = (LinearLayout)inflater.inflate(R.layout.layout_return_info, null);
		returnContainer.addView(returnInfoView);

		imageNameView = (TextView)returnInfoView.findViewById(R.id.tvImgNm);
		sellerAddrEdit = (EditText)returnInfoView.findViewById(R.id.etSellerAddr);
		// The phone field is looked up through the whole activity view tree, not only
		// returnInfoView.
		sellerPhoneEdit = (EditText)findViewById(R.id.et_seller_phone);
		retReqNoteEdit = (EditText)returnInfoView.findViewById(R.id.etRetReqNote);
		retImgLayout = (LinearLayout)returnInfoView.findViewById(R.id.llRetImg);
		findButton = (Button)returnInfoView.findViewById(R.id.btnFind);
		findButton.setOnClickListener(this);
		
		paybackFeeUsdView = (TextView)returnInfoView.findViewById(R.id.tvPaybackFeeUsd);
		paybackFeeView = (TextView)returnInfoView.findViewById(R.id.tvPaybackFee);
		
		// ImageLoader is a shared instance. It is set up with defaults only if nothing has set it
		// up yet.
		imageLoader = ImageLoader.getInstance();
		if(imageLoader.isInited() == false) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		// Missing or failed images show noimage. Results are cached in memory and on disk, decoded
		// as RGB_565 with EXIF orientation applied, and fade in over 300 ms.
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

		// When the caller asks for cancelReturn, the confirm dialog opens at once, before the
		// detail reply has arrived.
		if(getIntent().getBooleanExtra("cancelReturn", false) == true)
		{
			openCancelConfirmDialog();
		}
	}

	@Override
	protected void requestGroupInfo()
	{		
		// 취소/반품 상세정보 요청
		String requestUrl = RequestBuilder.buildReturnGroupRequest(this, retGrpSno);
		// retGrpSno was set in onCreate before the base setup ran.
		webInterface = new WebInterface(this, requestUrl, this);
	}
	
	@Override
	protected void applyUsageDetail()
	{
		// The method codes are requested only after the detail is applied, because
		// showReturnInfo reads mUsageDetail.
		super.applyUsageDetail();
		
		// 취소/반품 방법 코드를 요청한다.
		requestReturnWayCodes();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results other than RESULT_OK are ignored, including those for other request codes, which
		// then never reach the base class.
		if(resultCode == RESULT_OK)
		{
			if(requestCode == ACTION_ATTACH_SHOOTING)	// 회수 송장
			{
				try
				{
					// The camera writes to imageUri, so the image is loaded from there rather than
					// from data. The name shown is the name generated in onItemClick.
					imageBitmap = imageLoader.loadImageSync(imageUri.toString(), imageOptions);
					imageNameView.setText(imageFileName);
				}
				catch (Exception e)
				{
					Utils.showToastShort(this, getString(R.string.error_img_load));
				}
			}
			else if(requestCode == ACTION_ATTACH_IMAGE)
			{
				if(data != null && data.getData() != null)
				{
					try
					{
						// A gallery pick is loaded from the returned content URI, and its file
						// name is taken from the resolved real path.
						imageBitmap = imageLoader.loadImageSync(data.getDataString(), imageOptions);
						String realPath = Utils.getRealPathFromUri(this, data.getData());
						String fileName = Utils.getFileName(realPath);
						imageNameView.setText(fileName);
					}
					catch (Exception e)
					{
						Utils.showToastShort(this, getString(R.string.error_img_load));
					}
				}
			}
			else
			{
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
		// The chooser dialog is closed after every result, whether it succeeded or not.
		closeImageChoiceDialog();
	}
	
	@Override
	public void onClick(View v)
	{
		// The base class handles its own views first. Only ids known here are handled below.
		super.onClick(v);

		switch(v.getId())
		{
		case R.id.btnChange: 	// 저장하기
			requestReturnUpdate();
			break;
		case R.id.btnCancel:	// 취소하기 
			openCancelConfirmDialog();
			break;
		case R.id.btnFind:	// 송장찾기
			openImageChoiceDialog();
			break;
		case R.id.retPay:
			String reqStatusCd = mUsageDetail.getReqStatusCd();
			// Status 00032 opens payment with both group numbers, and 00033 opens the completion
			// screen. Other statuses do nothing.
			if(reqStatusCd.equals("00032"))
			{
				Intent intent = new Intent(this, PaymentReturnActivity.class);
				intent.putExtra("edi_grp_sno", mUsageDetail.getEdiGrpSno());
				intent.putExtra("ret_grp_sno", retGrpSno);
				startActivity(intent);
			}
			else if(reqStatusCd.equals("00033"))
			{
				Intent intent = new Intent(UsageDetailReturnActivity.this, PaymentCompleteReturnActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// retGrpSno is read from the intent before super.onCreate because requestGroupInfo
		// builds its detail request from it, so it must be set before any base-class setup runs.
		retGrpSno = getIntent().getStringExtra("ret_grp_sno");
		
		super.onCreate(savedInstanceState);
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
		switch(position)
		{
		case 0:		// 사진촬영
			{
				// The file name is built from a timestamp.
				imageFileName = "img" + Utils.getTimeStamp() + ".jpg";
				File outputFile = null;
				// On Android 11 (R) and later, Utils prepares the output file. Earlier versions
				// use the pictures directory with the generated name.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					outputFile = Utils.prepareImageFile(this);
				} else {
					outputFile = new File(Utils.getPicturesDir(), imageFileName);
				}
				
				// From Android 7 (N), file URIs cannot be passed to other apps, so a FileProvider
				// content URI is used with the authority packageName plus ".fileprovider".
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", outputFile);
				} else {
					imageUri = Uri.fromFile(outputFile);
				}
				
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 카메라 저장 경로를 지정한다.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				// Read permission on the URI is granted to the camera app.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// 결과 데이터 반환 플래그를 설정한다.
				intent.putExtra("return-data", true);
				startActivityForResult(intent, ACTION_ATTACH_SHOOTING);
				break;
			}
		case 1:		// 갤러리에서 선택하기
			{
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
				// Picks any image through ACTION_PICK, and the result comes back as
				// ACTION_ATTACH_IMAGE.
				startActivityForResult(intent, ACTION_ATTACH_IMAGE);
				break;
			}
		}	
    }

	@Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
		// Both spinners share this listener and are told apart by view id.
		switch(parent.getId())
		{
		case R.id.spinnerWay:	// 취소/반품 방법
			{
				// selectedWayCd is set only here, so saving sends whatever the spinner last
				// reported.
				selectedWayCd = returnCodes.get(position).getRet_way_cd();
				
				((TextView)findViewById(R.id.tvDescription)).setText(Html.fromHtml(getString(R.string.description_returning)));
				
				// 00001 shows the slip attachment and clears and hides the URL and phone fields.
				// 00002 hides both. Any other code shows URL and phone.
				if("00001".equals(selectedWayCd))	// 회수송장선택
				{
					retImgLayout.setVisibility(View.VISIBLE);
					
					findViewById(R.id.ll_seller_addr).setVisibility(View.GONE);
					findViewById(R.id.ll_seller_phone).setVisibility(View.GONE);
					sellerAddrEdit.setText("");
					sellerPhoneEdit.setText("");
					
					findViewById(R.id.tvDescription).setVisibility(View.VISIBLE);
				}
				else if("00002".equals(selectedWayCd))	// 직접회수
				{
					retImgLayout.setVisibility(View.GONE);

					findViewById(R.id.ll_seller_addr).setVisibility(View.GONE);
					findViewById(R.id.ll_seller_phone).setVisibility(View.GONE);
					sellerAddrEdit.setText("");
					sellerPhoneEdit.setText("");
					
					findViewById(R.id.tvDescription).setVisibility(View.VISIBLE);
				}
				else	// 회수라벨 등 그 외
				{
					retImgLayout.setVisibility(View.GONE);

					findViewById(R.id.ll_seller_addr).setVisibility(View.VISIBLE);
					findViewById(R.id.ll_seller_phone).setVisibility(View.VISIBLE);

					// Clearing imageBitmap here makes requestReturnUpdate send a plain request
					// instead of a multipart upload when the label method is chosen.
					imageUri = null;
					imageFileName = null;
					imageBitmap = null;
					imageNameView.setText("");

					findViewById(R.id.tvDescription).setVisibility(View.GONE);
				}
			}
			break;
		case R.id.spinnerProdWay:	// 반품상품방법
			{
				// The product method is set only here, from the same position index into
				// returnProdCodes.
				selectedProdWayCd = returnProdCodes.get(position).getRet_prod_way_cd();
			}
			break;
		}
    }

	@Override
    public void onNothingSelected(AdapterView<?> arg0)
    {
    	
    }
	
	@Override
	public void onLeftClick()
	{
		// The base handler runs first, and then pendingAction decides the follow-up. Other values
		// do nothing here.
		super.onLeftClick();
		
		switch(pendingAction)
		{
		case 5:	// 취소하기
			requestReturnCancel();
			break;
		case 6:	// 완료 확인
			Utils.finishWithResult(this, RESULT_OK);
			break;
		}
	}
	
	/** 취소/반품 완료 메시지 다이얼로그 오픈 */
	private void openCompleteDialog(String message)
	{
		// pendingAction 6 makes the OK click finish the screen with RESULT_OK.
		pendingAction = 6;
		
		messageDialog = new MessageDialog(this);
		messageDialog.setMessage(message);
		messageDialog.show();
		messageDialog.setLeftText(R.string.ok);
		messageDialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
		// Only the left OK button remains, so the single click path goes through onLeftClick.
		messageDialog.hideRightButton();
		messageDialog.setClickListener(this);
	}
	
	/** 파일 타입 선택 항목 아답터 */
	private class FileTypeAdapter extends BaseAdapter 
	{
		/** 문맥 정보 */
		private Context context;
		/** 파일 타입 옵션 */
		private String[] items;
		/** 리소스 아이디 */
		private int layoutId;
		
		/**
		 * 생성자
		 * @param context : 호출 문맥 정보
		 * @param items : 아답터가 요구되는 배열객체
		 * @param layoutId : 항목 레이아웃 리소스 아이디
		 */
		public FileTypeAdapter(Context context, String[] items, int layoutId)
		{
			this.context = context;
			this.items = items;	
			this.layoutId = layoutId;
		}
		
		/**
		 * 아이템 개수를 반환한다.
		 */
		public int getCount() 
		{
			// The count and items come straight from the array passed in, so the list shows
			// exactly the search_type_array entries.
			return items.length;
		}
		
		/**
		 * 주어진 위치의 아답터 아이템객체를 반환한다.
		 */
		public String getItem(int position) 
		{
			return items[position];
		}
		
		/**
		 * 주어진 위치의 아이템 아이디를 반환한다.
		 */
		public long getItemId(int position) 
		{
			// The id is the position, which matches the position switch in onItemClick.
			return position;
		}
		
		/**
		 * 주어진 위치의 뷰를 반환한다.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;

			// A new row view is inflated only when no recycled view is given. Its text view is
			// kept in a ViewHolder tag, so reused rows skip findViewById.
			if(convertView == null) 
			{
				Activity activity = (Activity)context;
				// xml 파일로부터 주어진 layout을 인플레이션한다.
				convertView = activity.getLayoutInflater().inflate(layoutId, null);
				holder = new ViewHolder();
				
				// 각각의 셀 요소값들을 표시하기 위해 여기서 먼저 뷰를 참조한다.
				holder.textView = (TextView)convertView.findViewById(R.id.tvFileType);
				
				convertView.setTag(holder);					
			} 
			else 
			{
				holder = (ViewHolder)convertView.getTag();
			}
			String fileType = getItem(position);
			holder.textView.setText(fileType);
			return convertView;
		}

		/**
		 * 각각의 셀을 위한 참조데이터를 저장하는 클래스
		 */
		class ViewHolder 
		{
			TextView textView;
		}		
	}
	
}
