/*
 * Lets the user enter one or more product rows for a service application, checks them and either
 * submits them or moves to the next step. The rows come from the shared Service object (mService)
 * and are kept in three parallel lists (prods, prodLayouts, checkBoxes) that share one index, each
 * row shown by a ServiceDetailProdLayout inside inputLayout. A field is edited in a separate
 * activity started by startProdEdit, and its result comes back through onActivityResult to
 * updateProdView, which redraws only the changed part of that row. Server replies arrive in
 * onMessage and are passed on to handleResponse, which stores category data from the list request
 * made at start-up through parseCodeList. An order-import screen can return an Order whose items
 * replace all rows through resetProdLayouts and applyOrder.
 */
package com.mibenia.ehanex.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarel.sdk.common.util.StringUtil;
import com.mibenia.ehanex.LoginActivity;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.amazon.AmazonMainActivity;
import com.mibenia.ehanex.amazon.Order;
import com.mibenia.ehanex.amazon.OrderProd;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.WebMultipart;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.DensityUtils;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.productdetail.ex.ProductTrackingnumActivityEx;
import com.mibenia.ehanex.vo.Service;
import com.mibenia.ehanex.vo.ServiceDetailProd;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two modes share this screen: usage mode (isUsage) starts from a single row built from intent
 * extras and submits it directly, while application mode adds, deletes and validates rows before
 * going on to a later step.
 */
public class ServiceDetailProdActivity extends CommunicationBaseActivity implements
		View.OnClickListener {
	/** 수정된 상품 항목을 구분하는 코드 */
	public static int REQ_CATEGORY = 10000 + 1;
	/**
	 * Each REQ_ value is matched in updateProdView against the first element of the codeAndIndex
	 * array returned by an edit screen, so it decides which text view of the row is redrawn.
	 */
	public static int REQ_MADE_IN_USA = 10000 + 2;
	public static int REQ_ORDER_NUM = 10000 + 3;
	public static int REQ_TRACKING_NUM = 10000 + 4;
	public static int REQ_CODE_5 = 10000 + 5;
	public static int REQ_CODE_6 = 10000 + 6;
	public static int REQ_CODE_7 = 10000 + 7;
	public static int REQ_CODE_8 = 10000 + 8;
	public static int REQ_CODE_9 = 10000 + 9;
	public static int REQ_MALL_URL = 10000 + 10;
	public static int REQ_CODE_11 = 10000 + 11;
	public static int REQ_CODE_13 = 10000 + 13;
	public static int REQ_PRICE_QTY = 10000 + 14;
	public static int REQ_CODE_15 = 10000 + 15;
	public static int REQ_COLOR_SIZE = 10000 + 16;
	public static int REQ_PROD_URL_IMAGE = 10000 + 17;
	public static int REQ_BRAND_PROD_NAME = 10000 + 18;

	/**
	 * Used as the request code for the order-import activity; onActivityResult treats a RESULT_OK
	 * reply under this code as an Order to apply.
	 */
	public static int RESULT_ORDER = 20001;

	/**
	 * Compared with the intent extra "type"; if the extra is missing the default TYPE_DEFAULT
	 * applies, so usage mode only starts when the caller passes TYPE_USAGE.
	 */
	public static int TYPE_USAGE = 1001;
	public static int TYPE_DEFAULT = 1002;

	private Service mService;
	/**
	 * Taken from mService.getArrProd() in initViews; prods, prodLayouts and checkBoxes must stay
	 * the same length and order, so every add, delete and reset changes all three together.
	 */
	private ArrayList<ServiceDetailProd> prods;
	private ArrayList<ServiceDetailProdLayout> prodLayouts;
	/**
	 * Holds the selection state read by the delete button and by the delete dialog; entry i is the
	 * check box of prodLayouts entry i.
	 */
	private ArrayList<CheckBox> checkBoxes;
	/**
	 * Parent view of the row layouts; showDeleteConfirm removes child views by the same index as
	 * the lists, so its children have to stay in row order.
	 */
	private LinearLayout inputLayout;
	private Button deleteButton, addButton;

	/**
	 * Chooses between usage mode and application mode; initViews, startProdEdit and the next
	 * button all branch on it.
	 */
	private boolean isUsage;
	/**
	 * Set from the extra edi_grp_sno in addProductFromIntent and sent on only in usage mode, both
	 * to edit screens and in the registration request.
	 */
	private String ediGroupNo;

	/**
	 * Read from intent extras; when either of these two flags is true and the inspection option is
	 * "N", each row that is created gets setEnableImage(true).
	 */
	private boolean enableShinhanVisa;
	private boolean enableHanaVisa;
	
	/**
	 * isTemp changes back and previous behaviour; backMain decides whether goToMainService opens
	 * MainServiceActivity before this screen finishes.
	 */
	private boolean isTemp;
	private boolean backMain;


	/**
	 * Stays empty until updateProdView reads the service site URL after a category change with
	 * status Y; a non-empty value changes the result code sent back by back (10001) and previous
	 * (20001 instead of 20002).
	 */
	private String siteUrl = "";
	/**
	 * Passed on to edit screens only when first_category is not empty, and add_category travels
	 * with it.
	 */
	private String first_category = "";
	private boolean add_category = false;

	/**
	 * Filled by parseCodeList from the category list entry whose code matches the first row's
	 * category; the same values are also copied onto prods.get(0).
	 */
	protected String codeStatus;
	protected String maxQty;
	protected String brandName;
	protected String hapYn;
	protected String maxProdCnt;
	/**
	 * Sized as the list length plus one by two columns, with row 0 holding a placeholder code and
	 * prompt.
	 */
	protected String categoryCodes[][];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 통신 객체 등록.
		register(this, false);

		// Read before super.onCreate so that the mode is already known when the base class runs.
		isUsage = getIntent().getIntExtra("type", TYPE_DEFAULT) == TYPE_USAGE;

		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_service_detail_prod;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Plain one-button alert; the OK handler is empty because the dialog closes itself when the
	 * button is pressed.
	 */
	private void showMessage(String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(msg);
		alert.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alert.show();
	}


	@Override
	public void onMessage(String message) {
		LogUtil.info("NLC", "onPostReceive");

		try {
			JSONObject json = new JSONObject(message);
			String type = json.getString("type");
						
			// U010302 replies are passed on at once without reading "msg", so they do not need
			// that key; handleResponse's finally block closes the progress dialog on this path.
			if ("U010302".equals(type)) {
				handleResponse(type, json.getInt("code"), "", "", json.getJSONObject("data"));
				return;
			}

			// For every other type, both "code" and "msg" must be present, otherwise the catch
			// below shows save_error.
			int code = json.getInt("code");
			String msgBase = json.getString("msg");

			// On a code accepted by OrderUtil.isZeroValue, U010105 goes to handleResponse and any
			// other type ends the screen with RESULT_OK for the caller.
			if (OrderUtil.isZeroValue(code))
			{
				if (type.equals("U010105"))
				{
					handleResponse(type, code, msgBase, "", json.getJSONObject("data"));
				}
				else
				{
					setResult(RESULT_OK);
					finish();
				}
			}
			else if (code == -5)
			{
				Intent intent = new Intent(this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
			else
			{
				Utils.showToastShort(this, msgBase);
			}
			
			// Checked first so that a dialog that is already closed is not dismissed a second
			// time.
			if(progressDialog.isShowing())
				progressDialog.dismiss();
			
		} catch (JSONException e) {
			// Any missing key or malformed JSON ends here with a generic save error toast.
			progressDialog.dismiss();
			Utils.showToastShort(this, getString(R.string.save_error));
		}
	}

	/**
	 * One-button notice with no title; the click listener is empty, so pressing OK only closes the
	 * dialog.
	 */
	protected void showAlertDialog(String message){
		MessageDialog dialog = new MessageDialog(this);
		dialog.setMessage(message);
		dialog.show();
		dialog.hideTitle();
		dialog.setLeftText(R.string.ok);
		dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
		dialog.hideRightButton();
		dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
			@Override
			public void onLeftClick() {

			}

			@Override
			public void onRightClick() {

			}
		});
	}

	@Override
	protected void initViews() {
		mService = Service.getInstance();

		String title = "";

		// An "is_add" launch shows the title without a step number; otherwise the step is 4 by
		// default, 5 for bound_gubun 00012 and 3 for 00002, so 00002 gives "3." followed by the
		// title text.
		if (getIntent().getBooleanExtra("is_add", false)) {
			title = getString(R.string.input_prod_info);
		} else {
			int step = 4;
			if ("00012".equals(mService.getBound_gubun())) {
				step = 5;
			} else if ("00002".equals(mService.getBound_gubun())) {
				step = 3;
			}

			title = step + "." + getString(R.string.input_prod_info);
		}

		LogUtil.info("NLC", "mService.getBound_gubun() : " + mService.getBound_gubun());
		LogUtil.info("NLC", "mService.getVehicle() : " + mService.getVehicle());


		((TextView) findViewById(R.id.tvTitle)).setText(title);

		CommonFooterDef commonFooterDef = (CommonFooterDef) findViewById(R.id.common_footer_def);
		
		// Highlights the footer entry for the current mode; only application mode shows the
		// previous button.
		if(isUsage)
		{
			commonFooterDef.setButtonOn(R.id.ivUsage);
		} else {
			commonFooterDef.setButtonOn(R.id.ivServiceApplication);
			
			ImageButton btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
			btnPrevious.setVisibility(View.VISIBLE);
			btnPrevious.setBackgroundResource(R.drawable.selector_btn_previous);
			btnPrevious.setOnClickListener(this);
		}
				
		enableShinhanVisa = getIntent().getBooleanExtra(
				"enable_shinhan_visa", false);
		enableHanaVisa = getIntent().getBooleanExtra(
				"enable_hana_visa", false);
		this.first_category = getIntent().getStringExtra("first_category");
		this.add_category = getIntent().getBooleanExtra("add_category", false);

		if (!StringUtil.isEmpty(this.first_category)) {
			LogUtil.info("NLC", "First_Category : " + this.first_category);
		}

		// Existing rows are restored from the Service object; when it returns null no layouts are
		// created here.
		prods = mService.getArrProd();

		inputLayout = (LinearLayout) findViewById(R.id.inputLayout);
		prodLayouts = new ArrayList<ServiceDetailProdLayout>();
		checkBoxes = new ArrayList<CheckBox>();
		if (prods != null) {
			createProdLayouts();
		}
		deleteButton = (Button) findViewById(R.id.btnDel);
		deleteButton.setOnClickListener(this);
		addButton = (Button) findViewById(R.id.btnAdd);
		addButton.setOnClickListener(this);
		// Called before any row is added so that the delete button starts disabled for zero or one
		// row.
		updateDeleteButton();

		// With no restored rows, usage mode takes its single row from intent extras and
		// application mode starts with one empty row, so the first row exists before
		// requestCategoryList reads prods.get(0).
		if (this.prodLayouts != null) {
			if (this.prodLayouts.size() <= 0) {
				if (isUsage) {
					showOrderFooter();
					addProductFromIntent();
				} else {
					addEmptyProduct();
				}
			}
		}

		// btnRight is the next button; onClick validates the rows before anything is sent or any
		// screen is opened.
		ImageButton btnRight = (ImageButton) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
		
		// Temporary save is offered only in application mode; the next button gets the "next"
		// style here.
		if (!isUsage)
		{
			ImageButton btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
			btnPrevious.setVisibility(View.VISIBLE);
			btnPrevious.setBackgroundResource(R.drawable.selector_btn_previous);
			btnPrevious.setOnClickListener(this);
			
			Button btnSaveTemp = (Button) findViewById(R.id.btn_save);
			btnSaveTemp.setVisibility(View.VISIBLE);
			btnSaveTemp.setOnClickListener(this);
			
			btnRight.setBackgroundResource(R.drawable.selector_btn_next);
		}

		// Must come after the row setup above, because the request parameters are read from the
		// first row.
		requestCategoryList();
		
		checkAmazonMall();
		
		// Read last because they are used only by later back, previous and save actions.
		isTemp = getIntent().getBooleanExtra("isTemp", false);
		backMain = getIntent().getBooleanExtra("backMain", false);
	}

	// goto edit product_detail intent.
	public void startProdEdit(Class<?> targetClass, int index) {
		LogUtil.info("NLC", "mService.getBound_gubun() : " + mService.getBound_gubun());

		// Opens the edit screen for the row at index. CLEAR_TOP together with SINGLE_TOP reuses an
		// instance of the target that is already on the stack, and request code 10000 makes
		// onActivityResult pass the answer to updateProdView.
		Intent intent = new Intent(this, targetClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		intent.putExtras(bundle);
		intent.putExtra("isUsage", isUsage);
		intent.putExtra("centercode", mService.getBound_gubun());
		if (!StringUtil.isEmpty(this.first_category)) {
			intent.putExtra("first_category", this.first_category);
			intent.putExtra("add_category", this.add_category);
			LogUtil.info("NLC", "first_category intent 전달");
		}

		if (isUsage) {
			intent.putExtra("ediGrpSno", ediGroupNo);
		}
		startActivityForResult(intent, 10000);
	}

	// 상품 정보 입력 뷰 생성.
	private void createProdLayouts() {
		// Creates one layout per restored row, adds it to the three lists and the container in the
		// same order, and numbers headers from one, so index 0 shows "product1".
		for (int i = 0; i < prods.size(); i++) {
			ServiceDetailProdLayout prodLayout = new ServiceDetailProdLayout(
					this, this, i);
			prodLayouts.add(prodLayout);
			checkBoxes.add(prodLayout.getCheckBox());
			inputLayout.addView(prodLayout);
			prodLayout.setHeaderTitle(getString(R.string.product) + (i + 1));

			// Image entry is enabled only when the inspection option is "N" and one of the two
			// intent flags is set; the same rule is repeated when rows are added later.
			if ("N".equals(mService.getInspection_option())
					&& (enableShinhanVisa || enableHanaVisa)) {
				prodLayout.setEnableImage(true);
			}
		}
	}

	// 입력된 상품 정보 검증.
	private boolean validateProds() {
		if (prods == null && prods.size() <= 0) {
			return false;
		}

		// Rules depend on ord_type_cd. For C, fields only need to be non-null, so an empty string
		// passes. Any code other than C or B reaches the final return true with no checks. The
		// first failing row shows a toast and stops the loop.
		if ("C".equals(mService.getOrd_type_cd())) {
			for (int i = 0; i < prods.size(); i++) {
				ServiceDetailProd prod = prods.get(i);
				if (prod.getProdCategoryNm() == null
						|| prod.getProdCategory() == null) {
					// 카테고리를 선택해 주세요.
					Utils.showToastShort(this,
							getString(R.string.input_category));
					return false;
				}
				if (prod.getJehuPrice() == null) {
					// 금액을 입력해 주세요.
					Utils.showToastShort(this, getString(R.string.input_money));
					return false;
				}
				if (prod.getOrdQty() == null) {
					// 수량을 입력해 주세요.
					Utils.showToastShort(this,
							getString(R.string.input_quantity));
					return false;
				}
				if (prod.getProdColor() == null) {
					// 색상을 입력해 주세요.
					Utils.showToastShort(this, getString(R.string.input_color));
					return false;
				}
				if (prod.getProdSize() == null) {
					// 사이즈를 입력해 주세요.
					Utils.showToastShort(this, getString(R.string.input_size));
					return false;
				}
				if (prod.getJehuProdNmEng() == null) {
					// 상품명을 입력해 주세요.
					Utils.showToastShort(this, getString(R.string.input_name));
					return false;
				}
				if (TextUtils.isEmpty(prod.getJehuProdUrl())
						&& TextUtils.isEmpty(prod.getImgFileName())
						&& TextUtils.isEmpty(prod.getJehuProdImgUrl())) {
					// 상품 Url 또는 이미지를 등록해주세요.
					Utils.showToastShort(this,
							getString(R.string.input_product_url_or_image));
					return false;
				}
			}
		}

		// For B, bound_gubun 00002 is checked first, so its rules apply whatever the inspection
		// option is; after that, inspection option Y gets the full set of rules and N a shorter
		// set.
		if ("B".equals(mService.getOrd_type_cd())) {
			if ("00002".equals(mService.getBound_gubun())) {
				ServiceDetailProd prod;
				for (int i = 0; i < prods.size(); i++) {
					prod = prods.get(i);

					if (TextUtils.isEmpty(prod.getJehuProdNmEng())) {
						// 상품명을 입력해 주세요.
						Utils.showToastShort(this,
								getString(R.string.input_name));
						return false;
					}

					if (TextUtils.isEmpty(prod.getJehuPrice())) {
						// 금액을 입력해 주세요.
						Utils.showToastShort(this,
								getString(R.string.input_money));
						return false;
					}

					// The test compares the exact string "0", so an empty field is caught above
					// and "0" here, while text such as "0.00" still passes.
					if("0".equals(prod.getJehuPrice()))
	                {
	                	// 금액을 입력해 주세요.
	                    Utils.showToastShort(this, getString(R.string.input_money));
	                    return false;
	                }

					if (TextUtils.isEmpty(prod.getOrdQty())) {
						// 수량을 입력해 주세요.
						Utils.showToastShort(this,
								getString(R.string.input_quantity));
						return false;
					}
				}
			} else if ("Y".equals(mService
					.getInspection_option())) {
				ServiceDetailProd prod;
				for (int i = 0; i < prods.size(); i++) {
					prod = prods.get(i);

					if (TextUtils.isEmpty(prod.getProdCategoryNm())
							|| TextUtils.isEmpty(prod.getProdCategory())) {
						// 카테고리를 선택해 주세요.
						Utils.showToastShort(this,
								getString(R.string.input_category));
						return false;
					}
					
					// 특수 카테고리 상품은 하나만 등록 가능
					String prodCategory = prod.getProdCategory();
					// A special category is allowed only when it is the only row: with two rows, a
					// special-coded category in any row fails at that row, while a single special
					// row passes.
					if(prods.size() > 1){
						if(OrderUtil.isSpecialServiceCode(prodCategory)){
							
							Utils.showToastShort(this, getString(R.string.alert_tv_over_1));
							return false;
						}
					}
					
					if (TextUtils.isEmpty(prod.getJehuProdNmEng())) {
						// 상품명을 입력해 주세요.
						Utils.showToastShort(this,
								getString(R.string.input_name));
						return false;
					}

					// Only inspection option Y requires an order number on every row.
					if (TextUtils.isEmpty(prod.getJehuOrdSno())) {
						Utils.showToastShort(this,
								getString(R.string.input_ordernum));
						return false;
					}
					
					// Validation also fills in a default: for dollar-country bound codes a missing
					// made-in-USA value is set to "N" on the row itself.
					if (OrderUtil.isDollarCountry(mService.getBound_gubun())) {
						if (prod.getMadeInUsa() == null) {
							prod.setMadeInUsa("N");
						}
					}

					if (TextUtils.isEmpty(prod.getJehuPrice())) {
						// 금액을 입력해 주세요.
						Utils.showToastShort(this,
								getString(R.string.input_money));
						return false;
					}
					
					if("0".equals(prod.getJehuPrice()))
					{
						// 금액을 입력해 주세요.
						Utils.showToastShort(this, getString(R.string.input_money));
						return false;
					}

					if (TextUtils.isEmpty(prod.getOrdQty())) {
						// 수량을 입력해 주세요.
						Utils.showToastShort(this,
								getString(R.string.input_quantity));
						return false;
					}

					// Quantity gets the same exact "0" test as price, so "0" is rejected and "00"
					// is not.
					if("0".equals(prod.getOrdQty()))
					{
						// 수량을 입력해 주세요.
						Utils.showToastShort(this, getString(R.string.input_quantity));
						return false;
					}

					// A row needs at least one of a product URL, an uploaded image file name or an
					// image URL.
					if (TextUtils.isEmpty(prod.getJehuProdUrl())
							&& TextUtils.isEmpty(prod.getImgFileName())
							&& TextUtils.isEmpty(prod.getJehuProdImgUrl())) {
						// 상품 Url 또는 이미지를 등록해주세요.
						Utils.showToastShort(this,
								getString(R.string.input_product_url_or_image));
						return false;
					}
				}
			} else if ("N".equals(mService
					.getInspection_option())) {
				// The row is read through UsageDetailProd, which the ServiceDetailProd elements
				// must be assignable to; this branch has no zero-value checks and no URL or image
				// check.
				UsageDetailProd prod;
				for (int i = 0; i < prods.size(); i++) {
					prod = prods.get(i);

					if (TextUtils.isEmpty(prod.getProdCategoryNm())
							|| TextUtils.isEmpty(prod.getProdCategory())) {
						// 카테고리를 선택해 주세요.
						Utils.showToastShort(this,
								getString(R.string.input_category));
						return false;
					}

					if (TextUtils.isEmpty(prod.getJehuProdNmEng())) {
						// 상품명을 입력해 주세요.
						Utils.showToastShort(this,
								getString(R.string.input_name));
						return false;
					}
					
					if (OrderUtil.isDollarCountry(mService.getBound_gubun())) {
						if (prod.getMadeInUsa() == null) {
							prod.setMadeInUsa("N");
						}
					}

					if (TextUtils.isEmpty(prod.getJehuPrice())) {
						// 금액을 입력해 주세요.
						Utils.showToastShort(this,
								getString(R.string.input_money));
						return false;
					}

					if (TextUtils.isEmpty(prod.getOrdQty())) {
						// 수량을 입력해 주세요.
						Utils.showToastShort(this,
								getString(R.string.input_quantity));
						return false;
					}
				}
			}
		}

		return true;
	}

	// 모든 상품에 배송사와 송장번호가 입력되었는지 확인.
	private boolean checkTrackingInfo() {
		// Returns false at the first row that lacks a delivery company name or an invoice number;
		// an empty list returns true.
		for (int i = 0; i < prods.size(); i++) {
			UsageDetailProd prod = prods.get(i);
			if (TextUtils.isEmpty(prod.getGlobalDeliCompNm())
					|| TextUtils.isEmpty(prod.getGlobalInvcSno())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Asks before deleting the checked rows; the delete itself runs inside the positive button
	 * handler.
	 */
	public void showDeleteConfirm() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);

		mBuilder.setTitle(getString(R.string.title_del_prodinfo));
		mBuilder.setMessage(getString(R.string.msg_del_prodinfo));
		mBuilder.setPositiveButton(getString(R.string.delete),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deleting is refused when every row is checked, so at least one row
						// always remains.
						boolean isCheckAll = true;
						// 전체 선택하여 상품 삭제 불가
						for (int i = 0; i < checkBoxes.size(); i++) {
							if (!checkBoxes.get(i).isChecked()) {
								isCheckAll = false;
								break;
							}
						}
						if (isCheckAll) {
							Utils.showToastShort(
									ServiceDetailProdActivity.this,
									getString(R.string.alert_cannot_prod_del));
							return;
						}

						boolean isDeleted = false;
						// prods 역순으로 삭제 진행(삭제하려는 3번째 prod부터 삭제 후 2,1순서로
						// 삭제해야함)
						for (int i = checkBoxes.size() - 1; i >= 0; i--) {
							if (checkBoxes.get(i).isChecked()) {
								// View, data, layout and check box are removed at the same index
								// so that the four sequences stay aligned.
								inputLayout.removeViewAt(i);
								prods.remove(i);
								prodLayouts.remove(i);
								checkBoxes.remove(i);
								isDeleted = true;
							}
						}

						if (!isDeleted) {
							Utils.showToastShort(
									ServiceDetailProdActivity.this,
									getString(R.string.select_prod_del));
						} else {
							// After a deletion, the remaining rows are given new indexes and
							// headers, so rows that were 2 and 3 become 1 and 2, and the indexes
							// sent by startProdEdit match prods again.
							ServiceDetailProdLayout prodLayout;
							for (int i = 0; i < prodLayouts.size(); i++) {
								prodLayout = prodLayouts.get(i);
								prodLayout.setIndex(i);
								prodLayout.setHeaderTitle(getString(R.string.product)
										+ (i + 1));
							}
						}
						updateDeleteButton();
					}
				});
		mBuilder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		mBuilder.show();
	}

	private void updateDeleteButton() {
		// Zero or one row disables the delete button and more rows enable it; a null list leaves
		// the button as it is.
		if (prods != null && prods.size() <= 1) {
			deleteButton
					.setBackgroundResource(R.drawable.shape_del_btn_disable);
			deleteButton.setTextAppearance(this, R.style.grayText18_6);
			deleteButton.setEnabled(false);

		} else if (prods != null && prods.size() > 1) {
			deleteButton.setBackgroundResource(R.drawable.selector_del_btn);
			deleteButton.setTextAppearance(this, R.style.whiteText18);
			deleteButton.setEnabled(true);
		}
	}

	@Override
	public void onBackPressed() {
		// When the screen was opened as a temporary application, back may first open the main
		// service screen and then finishes with result 10001 if a site URL was found; otherwise
		// the default back handling runs and no result is set.
		if(isTemp) {
			goToMainService();
			
			if (!siteUrl.equals("")) {
				setResult(10001);
			}
			finish();
		} else {
			super.onBackPressed();
		}	
	}

	@Override
	public void onClick(View v) {
		
		// Dispatches every button of the screen, including the mall shortcut button that
		// showAmazonMall enables.
		switch (v.getId()) {
		case R.id.btnAdd:
			addEmptyProduct();
			break;
		case R.id.btnDel:

			// Deleting needs more than one row and at least one checked box; the confirm dialog
			// then checks the "all checked" case.
			if (checkBoxes.size() > 1) {
				boolean isChecked = false;
				for (int i = 0; i < checkBoxes.size(); i++) {
					if (checkBoxes.get(i).isChecked()) {
						isChecked = true;
						break;
					}
				}
				if (!isChecked) {
					Utils.showToastShort(this,
							getString(R.string.alert_check_del));
				} else {
					showDeleteConfirm();
				}
			} else {
				Utils.showToastShort(this, getString(R.string.alert_prod_del));
			}
			break;
		case R.id.btnRight:
			// After validation, the missing tracking-info check applies only for bound_gubun
			// 00002; its dialog lets the user continue anyway, and OK then proceeds the same way
			// as when tracking info is complete.
			if (validateProds()) {
				if ("00002".equals(mService.getBound_gubun())
						&& !checkTrackingInfo()) {
					final MessageDialog dialog = new MessageDialog(this);	
					dialog.setMessage(getString(R.string.input_tracking_info_msg_kor));
					dialog.show();
					dialog.hideTitle();
					dialog.setLeftText(R.string.ok);
					dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
					dialog.setRightText(R.string.cancel);
					dialog.setRightTextAppearance(this, R.style.whiteText17_bold);
					dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
						@Override
						public void onLeftClick() {
							if (isUsage) {
								submitApplication();
							} else {
								goToTrackingNum();
							}
						}
						@Override
						public void onRightClick() {
						}
					});
				} else {
					if (isUsage) {
						submitApplication();
					} else {
						goToTrackingNum();
					}
				}
			}
			break;

		case R.id.btnGo:
			Intent intent = new Intent(this, AmazonMainActivity.class);
			// A site URL that contains "102^" is replaced by a fixed url extra; any other value,
			// including null, is passed on as it is. The reply comes back under RESULT_ORDER.
			if(mService.getJehu_site_url() != null && mService.getJehu_site_url().contains("102^")){
				intent.putExtra("url", "amazon.com");	
			}else {
				intent.putExtra("url", mService.getJehu_site_url());
			}
			intent.putExtra("isOrder", true );
			startActivityForResult(intent, RESULT_ORDER);
			
			break;
		case R.id.btnPrevious:
			// goToMainService runs first when isTemp is set; the result code then tells the caller
			// whether a site URL was found (20001) or not (20002).
			if(isTemp){
				goToMainService();
			}
			if(!siteUrl.equals("")){
				setResult(20001);
				LogUtil.info("NLC", "onClick btnPrevious: ");
			}
			else{
				setResult(20002);
			}
			finish();
			break;
			
		case R.id.btn_save:

			// A temporary save runs only after the user confirms, and it sends the whole mService
			// through submitService.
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
				public void onLeftClick() {
					submitService(mService);	
				}

				@Override
				public void onRightClick() {

				}
			});
			
			break;		
		}
	}

	/**
	 * Any inspection option other than "N", null included, leads to OrderPriceInfoActivity; "N"
	 * opens the tracking number screen with CLEAR_TOP. This screen stays open in both cases.
	 */
	private void goToTrackingNum() {
		if(mService != null) {
			if(!"N".equals(mService.getInspection_option())) {
				startActivity(new Intent(ServiceDetailProdActivity.this, OrderPriceInfoActivity.class));
			} else {
				Intent intent = new Intent(this,
						ProductTrackingnumActivityEx.class);
				intent.putExtra("isUsage", false);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Opens the main service screen only when the caller asked for it through backMain; callers
	 * still finish this screen themselves.
	 */
	private void goToMainService() {
		if(backMain) {
			startActivity(new Intent(ServiceDetailProdActivity.this, MainServiceActivity.class));
		}
	}

	private void submitApplication() {
		// Only the first row is submitted, because usage mode holds a single row.
		ServiceDetailProd prod = mService.getProd(0);
		String reqServiceRegist = RequestBuilder.buildProductRegisterRequest(
				ServiceDetailProdActivity.this, ediGroupNo,
				mService.getBound_gubun(), prod.getJehuProdNmEng(),
				prod.getMadeInUsa(), prod.getProdCategory(),
				prod.getJehuPrice(), prod.getOrdQty(), prod.getJehuOrdSno(),
				prod.getJehuSiteUrl(), prod.getJehuProdImgUrl(),
				prod.getJehuProdUrl(), prod.getGlobalDeliCompCd(),
				prod.getGlobalInvcSno(), prod.getProdColor(),
				prod.getProdSize(),prod.getProd_brand());

		String fileName = prod.getImgFileName();
		byte[] imgStream = prod.getImgStream();
		// A multipart upload is used only when both the file name and the image bytes are present;
		// otherwise the request is sent without the image. The reply arrives in onMessage.
		if (!TextUtils.isEmpty(fileName) && imgStream != null) {
			multipart = new WebMultipart(this, reqServiceRegist, fileName,
					imgStream, this);
		} else {
			initWebInterface(reqServiceRegist);
		}
		
		
	}

	// 사용처 조회 화면 표시: 진행 메시지, 하단 메뉴 선택, 버튼 영역 숨김.
	private void showOrderFooter() {
		prepareProgressDialog(getString(R.string.process_data));
		((CommonFooterDef) findViewById(R.id.common_footer_def))
				.setButtonOn(R.id.ivUsage);
		findViewById(R.id.btnLayout).setVisibility(View.GONE);
	}

	// 입력된 상품과 뷰를 모두 지우고 빈 상품 하나로 다시 시작.
	private void resetProdLayouts() {
		// Emptying the lists and views before addEmptyProduct makes the new row index 0 with
		// nothing copied from an earlier row, since the copy step needs a non-empty list.
		prods.clear();
		prodLayouts.clear();
		checkBoxes.clear();
		inputLayout.removeAllViews();
		inputLayout.invalidate();
		updateDeleteButton();
		addEmptyProduct();
	}

	protected void addProductFromIntent() {
		ServiceDetailProd prodData;
		prodData = new ServiceDetailProd();

		// 특수 카테고리 상품이 있으면 추가 불가
		if(prods != null && prods.size() > 0){
			String prodCategory = prods.get(0).getProdCategory();
			if(prodCategory != null){
				if(OrderUtil.isSpecialServiceCode(prodCategory)){
					Utils.showToastShort(this, getString(R.string.alert_tv_over_1));
					return;
				}	
			}
		}
		
		// The extras bundle is used without a null check, so usage mode expects the caller to
		// supply these values; ediGroupNo is stored here for later requests.
		Bundle bundle = getIntent().getExtras();
		ediGroupNo = bundle.getString("edi_grp_sno");
		prodData.setJehuOrdSno(bundle.getString("edi_sno"));

		prodData.setJehuSiteUrl(bundle.getString("jehu_site_url"));
		prodData.setGlobalDeliCompCd(bundle.getString("global_deli_comp_cd"));
		prodData.setGlobalDeliCompNm(bundle.getString("global_deli_comp_nm"));
		prodData.setGlobalInvcSno(bundle.getString("global_invc_sno"));

		if (bundle.getString("jehu_site_url") != null) {
			prodData.setJehuSiteUrl(bundle.getString("jehu_site_url"));
		}

		// Added with index prods.size() - 1, the position it has just taken; the header is hidden
		// because usage mode shows a single row.
		prods.add(prodData);
		ServiceDetailProdLayout prodLayout = new ServiceDetailProdLayout(this,
				this, prods.size() - 1);
		prodLayouts.add(prodLayout);
		checkBoxes.add(prodLayout.getCheckBox());

		// 11 dp is converted to pixels for the current screen density and used as the gap below
		// each added row.
		int margin = DensityUtils.dpToPixels(this, 11);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, margin);

		inputLayout.addView(prodLayout, layoutParams);
		prodLayout.hideHeader();

		if ("N".equals(mService.getInspection_option())
				&& (enableShinhanVisa || enableHanaVisa)) {
			prodLayout.setEnableImage(true);
		}
	}

	protected void addEmptyProduct() {
		// Adds a new empty product row; it refuses once the list already holds 49 rows,
		// so at most 50 rows can exist.
		if (this.prods.size() >= 49) {
			showMessage(getString(R.string.over_50_prods));
			return;
		}

		// These two checks only warn: at exactly 10 rows with inspection option Y, or at exactly
		// 45 rows, a message is shown and the next row is still added below.
		if (this.prods.size() == 10 && "Y".equals(mService.getInspection_option())) {
			showMessage(getString(R.string.over_10_prods));
		} else if (this.prods.size() == 45) {
			showMessage(getString(R.string.over_46_prods));
		}

		ServiceDetailProd prodData;
		prodData = new ServiceDetailProd();
		
		// 특수 카테고리 상품이 있으면 추가 불가
		if(this.prods.size() > 0){
			String prodCategory = prods.get(0).getProdCategory();
			if(prodCategory != null){
				if(OrderUtil.isSpecialServiceCode(prodCategory)){
					Utils.showToastShort(this, getString(R.string.alert_tv_over_1));
					return;
				}	
			}
		}
		
		if (this.prods.size() > 0) {

			// Limits apply only when the first row's category status is "Y". hap_yn "N" refuses
			// any second row. With max_prod_cnt "3", sizes 0, 1 and 2 pass and size 3 is refused,
			// so at most three rows exist; the value must be numeric text for Integer.parseInt.
			if (this.prods.get(0).getStatus() != null) {
				if (this.prods.get(0).getStatus().equals("Y")) {

					if (this.prods.get(0).getHap_yn() != null) {
						if (this.prods.get(0).getHap_yn().equals("N")) {
							showAlertDialog(String.format(getString(R.string.fixing_hap),this.prods.get(0).getProdCategoryNm()));
							return;
						}

					}
					
					if (this.prods.get(0).getMax_prod_cnt() != null) {
						if (this.prods.size() > Integer.parseInt(this.prods.get(0).getMax_prod_cnt()) - 1)  {
							showAlertDialog(String.format(getString(R.string.fixing_max_cnt),this.prods.get(0).getProdCategoryNm(),this.prods.get(0).getMax_prod_cnt()));
							return;
						}

					}
				}
			}

			// 마지막 상품의 몰, 주문번호, 배송 정보를 이어받는다.
			ServiceDetailProd prevData = prods.get(prods.size() - 1);
			prodData.setJehuSiteUrl(prevData.getJehuSiteUrl());
			prodData.setJehuOrdSno(prevData.getJehuOrdSno());
			prodData.setGlobalDeliCompCd(prevData.getGlobalDeliCompCd());
			prodData.setGlobalDeliCompNm(prevData.getGlobalDeliCompNm());
			prodData.setGlobalInvcSno(prevData.getGlobalInvcSno());
		}

		// The index passed to the layout is the new row's position, and the header uses the layout
		// count after the add, so a third row is titled "product3".
		prods.add(prodData);
		ServiceDetailProdLayout prodLayout = new ServiceDetailProdLayout(this,
				this, prods.size() - 1);

		prodLayouts.add(prodLayout);
		checkBoxes.add(prodLayout.getCheckBox());

		int margin = DensityUtils.dpToPixels(this, 11);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, margin);

		inputLayout.addView(prodLayout, layoutParams);
		prodLayout.setHeaderTitle(getString(R.string.product)
				+ (prodLayouts.size()));

		if ("N".equals(mService.getInspection_option())
				&& (enableShinhanVisa || enableHanaVisa)) {
			prodLayout.setEnableImage(true);
		}
		updateDeleteButton();
	}

	// 카테고리 목록 요청
	protected void requestCategoryList() {
		// Request parameters come from the first row, so prods must hold at least one row at this
		// point; the progress dialog is prepared before the request is sent.
		prepareProgressDialog(getString(R.string.search_category));
		String reqOrderCheck = RequestBuilder.buildOrderCheckRequest(this, prods.get(0).getBoundGubun(),
				prods.get(0).getInspectionOption(),prods.get(0).getOrdTypeCd(),prods.get(0).getVehicle());;
		initWebInterface(reqOrderCheck);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10000 comes from startProdEdit and carries codeAndIndex as {code, index};
		// RESULT_ORDER comes from the order-import screen and replaces all rows. Both paths expect
		// data to be non-null when the result is RESULT_OK.
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && requestCode == 10000) {
			Bundle extras = data.getExtras();
			if (extras == null) {
				return;
			}
			int[] codeAndIndex = extras.getIntArray("codeAndIndex");
			if (codeAndIndex != null) {
				updateProdView(codeAndIndex[0], codeAndIndex[1]);
			}
		} else if (resultCode == RESULT_OK && requestCode == RESULT_ORDER) {
			resetProdLayouts();
			Order order = data.getParcelableExtra("order");
			applyOrder(order);
		}
	}

	/**
	 * Redraws only the part of the row named by code, reading values that the edit screen has
	 * already written onto the row object at index.
	 */
	private void updateProdView(int code, int index) {
		ServiceDetailProd prod = prods.get(index);
		ServiceDetailProdLayout prodLayout = prodLayouts.get(index);
		
		LogUtil.info("NLC", "ServiceDetailProd tostring : " +prod.toString());
		
		// A category change also redraws the brand, price and quantity and image lines, but only
		// when the category status contains "Y".
		if (code == REQ_CATEGORY) {
			((TextView) prodLayout.findViewById(R.id.tvCategory)).setText(prod
					.getProdCategoryNm());
			if(prod.getStatus() != null){
				if(prod.getStatus().contains("Y")){
					
					String brand = TextUtils.isEmpty(prod.getProd_brand()) ? "" : prod.getProd_brand();
					String product = TextUtils.isEmpty(prod.getProd_nm()) ? "" : prod.getProd_nm();

					// The brand and name line is written only when a brand is present; the product
					// name falls back to the English name, and values equal to the text "null"
					// count as empty.
					if(brand.equals("") || brand.equals("null")){

					}else{
						if(product.equals("") || product.equals("null")){
							product = TextUtils.isEmpty(prod.getJehuProdNmEng()) ? "" : prod.getJehuProdNmEng();
						}
						String content = brand + " / " + product;
						((TextView) prodLayout.findViewById(R.id.tvBrandProductName)).setText(content);
					}
					
					
					String maxqty = TextUtils.isEmpty(prod.getMax_qty()) ? "" : prod.getMax_qty();
					String qty = TextUtils.isEmpty(prod.getOrdQty()) ? "" : prod.getOrdQty();;
					String price = TextUtils.isEmpty(prod.getJehuPrice()) ? "" : prod.getJehuPrice();
					String count = Utils.formatLong(qty);
					
					
					// A maximum quantity of "1" shows that fixed count and takes the price from
					// jehuPrice; otherwise the entered quantity is shown, formatted by
					// Utils.formatLong, and an empty price falls back to prod_price.
					if(maxqty.equals("1")){
						if(price.equals("") || price.contains("null")){
							price = TextUtils.isEmpty(prod.getJehuPrice()) ? "" : prod.getJehuPrice();
							price = Utils.formatDecimal(price);	
						}
						
						
						String priceBoard = OrderUtil.getCurrencySymbol(mService.getBound_gubun()) + " " + price;
						// A price of exactly "0" blanks the price part, so the line becomes " / 1"
						// followed by the count text; price 12.5 gives the currency symbol, " 12.5
						// / 1" and the count text.
						String conteent = (price.equals("0")) ? "" : priceBoard;	
						String content = conteent + " / " + maxqty + getString(R.string.count);
						((TextView) prodLayout.findViewById(R.id.tvPriceQuantity)).setText(content);
						LogUtil.info("NLC", "여기1");
					}else{
						if(price.equals("") || price.contains("null")){
							price = TextUtils.isEmpty(prod.getProd_price()) ? "" : prod.getProd_price();
							price = Utils.formatDecimal(price);
						}
						
						String priceBoard = OrderUtil.getCurrencySymbol(mService.getBound_gubun()) + " " + price;
						String conteent = (price.equals("0")) ? "" : priceBoard;
						
						
						String content = conteent + " / " + count + getString(R.string.count);
						((TextView) prodLayout.findViewById(R.id.tvPriceQuantity)).setText(content);
						LogUtil.info("NLC", "여기2");
					}
					
					
					String Img = TextUtils.isEmpty(prod.getProd_img_url()) ? "" : prod.getProd_img_url();
					String Url = prod.getJehuProdUrl();
					
					TextView tvProductURLImage;
					tvProductURLImage = (TextView) prodLayout.findViewById(R.id.tvProductURLImage);
					// The category's image URL is shown only when the row has no product URL of
					// its own, so a URL typed by the user is not overwritten.
					if(Img.contains("null") || Img.equals("") ){
						
					}else{
						if(TextUtils.isEmpty(Url)){
							tvProductURLImage.setText(Img);
						}		
					}
					
					
					LogUtil.info("NLC", "여기는오나  : " + mService.getInstance().getJehu_site_url());
					
					// The site URL is read again from the Service instance, and the mall shortcut
					// is checked again when it contains the mall keyword tested here or "102^".
					siteUrl = TextUtils.isEmpty(mService.getInstance().getJehu_site_url()) ? "" : mService.getInstance().getJehu_site_url();
					
					if ((!siteUrl.contains("null") && !siteUrl.equals("") && !TextUtils.isEmpty(siteUrl)
							&& siteUrl.contains("amazon")) || siteUrl.contains("102^")) {
						checkAmazonMall();
						LogUtil.info("NLC", "PROD SiteUrl : " + siteUrl);
					}
				}
			}
			
		} else if	(code == REQ_BRAND_PROD_NAME) {
			String brand = TextUtils.isEmpty(prod.getProd_brand()) ? "" : prod.getProd_brand();
			String product = TextUtils.isEmpty(prod.getJehuProdNmEng()) ? "" : prod.getJehuProdNmEng();
			String content = brand + " / " + product;
			
			((TextView) prodLayout.findViewById(R.id.tvBrandProductName)).setText(content);
		} else if (code == REQ_MADE_IN_USA) {
			((TextView) prodLayout.findViewById(R.id.tvMadeInUSA))
					.setText(prod.getMadeInUsa());
		} else if (code == REQ_ORDER_NUM) {
			((TextView) prodLayout.findViewById(R.id.tvOrderNum)).setText(prod
					.getJehuOrdSno());
		} else if (code == REQ_TRACKING_NUM) {
			// Company and invoice are joined with a space; a missing part is printed as the text
			// null by string concatenation.
			String content = prod.getGlobalDeliCompNm() + " "
					+ prod.getGlobalInvcSno();
			((TextView) prodLayout.findViewById(R.id.tvTrackingNum))
					.setText(content);
		} else if (code == REQ_PRICE_QTY) {
			// Unlike the category branch, zero is not blanked here: the currency symbol, the
			// formatted price and the count are always shown.
			String price = Utils.formatDecimal(prod.getJehuPrice());
			String priceBoard = OrderUtil.getCurrencySymbol(mService.getBound_gubun()) + " " + price;
			String conteent =priceBoard;
			
			String count = Utils.formatLong(prod.getOrdQty());
			String content = conteent + " / " + count + getString(R.string.count);
			
			
			((TextView) prodLayout.findViewById(R.id.tvPriceQuantity))
					.setText(content);
		} else if (code == REQ_COLOR_SIZE) {
			// Empty parts are left blank around the separator, so color "Red" with no size shows
			// "Red / ".
			String content = (TextUtils.isEmpty(prod.getProdColor()) ? ""
					: prod.getProdColor())
							+ " / "
							+ (TextUtils.isEmpty(prod.getProdSize()) ? "" : prod
									.getProdSize());
			((TextView) prodLayout.findViewById(R.id.tvColorSize))
					.setText(content);
		} else if (code == REQ_MALL_URL) {
			((TextView) prodLayout.findViewById(R.id.tvMallURL)).setText(prod
					.getJehuSiteUrl());
		} else if (code == REQ_PROD_URL_IMAGE) {
			String jehuProdUrl = prod.getJehuProdUrl();
			String imgFilename = prod.getImgFileName();

			TextView tvProductURLImage;
			tvProductURLImage = (TextView) prodLayout
					.findViewById(R.id.tvProductURLImage);
			// A product URL takes priority over an image; with neither, the line is cleared.
			if (!TextUtils.isEmpty(jehuProdUrl)) {
				tvProductURLImage.setText(prod.getJehuProdUrl());
			} else {
				if (!TextUtils.isEmpty(imgFilename)) {
					tvProductURLImage
							.setText(imageStatusText(prod.getImgFileName()));
				} else {
					tvProductURLImage.setText("");
				}
			}
		}
	}

	/**
	 * Returns the "extra" text for any non-empty name and "no_extra" otherwise; here it is only
	 * called after a non-empty check.
	 */
	private String imageStatusText(String filename) {
		String imagePathString;
		if ((filename != null) && (0 < filename.length())) {
			imagePathString = getString(R.string.extra);
		} else {
			imagePathString = getString(R.string.no_extra);
		}
		return imagePathString;
	}

	/**
	 * The shortcut appears only when the stored preference is "Y" and the service has a site URL;
	 * dollar-country bound codes use one domain list and 00008 another, and the URL is lowercased
	 * before it is compared.
	 */
	private void checkAmazonMall() {
		String site_url = mService.getJehu_site_url();
		String amazonYn = PrefManager.getInstance().getAmazonYn(
				ServiceDetailProdActivity.this);

		LogUtil.info("NLC", "mService.getBound_gubun():  " + mService.getBound_gubun());
	
		if ("Y".equals(amazonYn) && !TextUtils.isEmpty(site_url)) {
			if (OrderUtil.isDollarCountry(mService.getBound_gubun())) {
				showAmazonMall(OrderUtil.amazonDomains, site_url.toLowerCase());
			} else if ("00008".equals(mService.getBound_gubun())) {
				showAmazonMall(OrderUtil.amazonUkDomains,
						site_url.toLowerCase());
			}
		}
	}

	/**
	 * The first match shows the panel and stops the loop. A URL that contains "102^" matches on
	 * the first domain whatever it is, and its label drops the first four characters, so "102^xyz"
	 * shows "xyz"; an empty domain list shows nothing.
	 */
	private void showAmazonMall(String[] domains, String siteUrl) {
		for (String domain : domains) {
			if (siteUrl.equals(domain) || siteUrl.contains("102^")) {
				findViewById(R.id.rlAmazon).setVisibility(View.VISIBLE);
				TextView tvMall = (TextView) findViewById(R.id.tvMall);
				if (siteUrl.contains("102^")) {
					tvMall.setText(siteUrl.substring(4));
				} else {
					tvMall.setText(siteUrl);
				}
				findViewById(R.id.btnGo).setOnClickListener(this);
				findViewById(R.id.line).setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Row 0 is the empty row left by resetProdLayouts; each further item first gets a new row from
	 * addEmptyProduct, which copies mall, order and delivery fields from the row before, and
	 * applyOrderProd then expects index i to exist.
	 */
	private void applyOrder(Order order) {

		for (int i = 0; i < order.getArrOrderProd().size(); i++) {
			if (i != 0) {
				addEmptyProduct();
			}
			applyOrderProd(order, i);
		}
		final MessageDialog dialog = new MessageDialog(this);
		dialog.setMessage(getString(R.string.success_get_order_info_2));
		dialog.show();
		dialog.hideTitle();
		dialog.setLeftText(R.string.ok);
		dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
		dialog.hideRightButton();
		dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
			@Override
			public void onLeftClick() {

			}

			@Override
			public void onRightClick() {

			}
		});
	}

	private void applyOrderProd(Order order, int index) {
		// Copies the non-empty fields of order item index onto row index and its text views;
		// fields that are empty are left as they were.
		OrderProd orderProd = order.getArrOrderProd().get(index);

		UsageDetailProd prod = prods.get(index);
		ServiceDetailProdLayout prodLayout = prodLayouts.get(index);
		String price = "";
		if (!TextUtils.isEmpty(orderProd.getName())) {
			String name = orderProd.getName().trim();
			prod.setJehuProdNmEng(name);
			
			String brand = TextUtils.isEmpty(prod.getProd_brand()) ? "" : prod.getProd_brand();
			String title = brand + " / " + name;
			((TextView) prodLayout.findViewById(R.id.tvBrandProductName))
					.setText(title);
		}
		if (!TextUtils.isEmpty(orderProd.getPrice())) {
			String pricePlane = orderProd.getPrice().trim();
			// The first character is dropped after trimming, so "$12.99" is stored as "12.99".
			pricePlane = pricePlane.isEmpty() ? pricePlane : pricePlane.substring(1, pricePlane.length());

			prod.setJehuPrice(pricePlane);
			price = OrderUtil.getCurrencySymbol(mService.getBound_gubun())
					+ " " + pricePlane;
		}
		if (!TextUtils.isEmpty(orderProd.getQuantity())) {
			String quantity = orderProd.getQuantity().trim();
			// Removing "Qty:" turns "Qty:3" into "3"; when the price was empty, the line shows
			// only " / 3" followed by the count text.
			quantity = quantity.replace("Qty:", "");
			prod.setOrdQty(quantity);
			String priceAndQty = price + " / " + quantity
					+ getString(R.string.count);
			((TextView) prodLayout.findViewById(R.id.tvPriceQuantity))
					.setText(priceAndQty);
		}
		if (!TextUtils.isEmpty(order.getProd_order_no())) {
			String orderNo = order.getProd_order_no().trim();
			// Dashes are removed, so "123-456-789" is stored as "123456789"; every row gets the
			// same order number because it comes from the Order, not from the item.
			orderNo = orderNo.replace("-", "");
			prod.setJehuOrdSno(orderNo);
			((TextView) prodLayout.findViewById(R.id.tvOrderNum))
					.setText(orderNo);
		}
		if (!TextUtils.isEmpty(orderProd.getImage())) {
			String image = orderProd.getImage();
			// One image address fills both the product URL and the image URL, which is enough for
			// the URL-or-image check in validateProds.
			prod.setJehuProdUrl(image);
			prod.setJehuProdImgUrl(image);
			((TextView) prodLayout.findViewById(R.id.tvProductURLImage))
					.setText(image);
		}
	}

	@Override
	public void handleResponse(String type, int code, String msg, String error, JSONObject data) {
		LogUtil.info("NLC", "시작");
		try {
			super.handleResponse(type, code, msg, error, data);

			if ("U010302".equals(type)) {
				parseCodeList(data);
			} else {
				// Codes -6 and -8 only show the server message; any other code has to pass
				// OrderUtil.showResultError before the type is handled.
				if(code == -6 || code == -8) {
					Utils.showToastShort(this, msg);
					return;
				}

				if (!OrderUtil.showResultError(this, code)) {
					return;
				}

				// A U010105 reply ends the flow: MainServiceActivity is brought back with
				// CLEAR_TOP, which drops the screens above it, and this screen finishes.
				if (type.equals("U010105"))
				{
					Utils.showToastShort(this, msg);
					Intent intent = new Intent(this, MainServiceActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
			
			LogUtil.info("NLC", "try 끝");
		} catch (JSONException e) {
			LogUtil.error("Common",
					"onPostReceive JSONException: " + e.getMessage());
			Utils.showToastShort(this,
					getString(R.string.json_parse_exception));
			progressDialog.dismiss();
		} finally {
			LogUtil.info("NLC", "final");
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		LogUtil.info("NLC", "final 밖");
	}
	
	// 카테고리 리스트를 요청한 결과 data를 파싱하기 위한 함수
	private void parseCodeList(JSONObject data){
		LogUtil.info("NLC", "이값은? ");
		String codeNm;
		String codeValu;
		String codeSt;
		String Altmsg;
		String max_qty;
		String prod_brand_nm;
		String max_prod_cnt;
		String hap;
		
		try {
			JSONArray list = data.getJSONArray("list");
			// An extra slot is kept for the placeholder, so n list entries give n + 1 rows and
			// entry k is read from list index k - 1.
			categoryCodes = new String[list.length() + 1][2];
			categoryCodes[0][0] = "DEFAULT_CODE_VALUE";
			categoryCodes[0][1] = "카테고리를 선택하세요.";
			for (int index = 1; index <= list.length(); ++index)
			{
				LogUtil.verbose("NLC", "index: " + index);
				// getString throws when a key is missing, so the first entry without any of these
				// keys stops the loop; the catch only prints the stack trace, and entries already
				// handled keep their effect.
				codeValu = list.getJSONObject(index - 1).getString("code_valu");
				codeNm = list.getJSONObject(index - 1).getString("code_nm");
				codeSt = list.getJSONObject(index - 1).getString("status");
				Altmsg = list.getJSONObject(index - 1).getString("alert_msg");
				max_qty = list.getJSONObject(index - 1).getString("max_qty");
				prod_brand_nm = list.getJSONObject(index - 1).getString("prod_brand_nm");
				hap = list.getJSONObject(index - 1).getString("hap_yn");
				max_prod_cnt = list.getJSONObject(index - 1).getString("max_prod_cnt");
				// 값은 쓰지 않지만 키가 없으면 예외로 처리된다.
				list.getJSONObject(index - 1).getString("prod_img_url");
				
				
				// Only the entry whose code equals the first row's category is used; with no
				// match, the fields and the row stay unchanged.
				if (codeValu.equals(prods.get(0).getProdCategory())) {
					codeStatus = codeSt;
					maxQty = max_qty;
					brandName = prod_brand_nm;
					hapYn = hap;
					maxProdCnt = max_prod_cnt;
					LogUtil.info("NLC", "codeNm : " + codeNm);
					LogUtil.info("NLC", "codeValu : " + codeValu);
					LogUtil.info("NLC", "codeSt : " + codeSt);
					LogUtil.info("NLC", "Altmsg : " + Altmsg);
					LogUtil.info("NLC", "max_qty : " + max_qty);
					LogUtil.info("NLC", "max_qty : " + prod_brand_nm);
					LogUtil.info("NLC", "hap : " + hap);
					LogUtil.info("NLC", "max_prod_cnt : " + max_prod_cnt);
					
					prods.get(0).setStatus(codeStatus);
					prods.get(0).setMax_qty(maxQty);
					prods.get(0).setMax_qty(maxQty);
					
					// Brand, hap_yn and max_prod_cnt are copied only when the status is "Y" and
					// the value does not contain the text "null"; addEmptyProduct then applies the
					// hap_yn and max_prod_cnt limits.
					if(codeStatus.equals("Y") && !brandName.contains("null")){
						prods.get(0).setProd_brand(brandName);
					}

					if(codeStatus.equals("Y") && !hapYn.contains("null")){
						prods.get(0).setHap_yn(hapYn);
					}

					if(codeStatus.equals("Y") && !maxProdCnt.contains("null")){
						prods.get(0).setMax_prod_cnt(maxProdCnt);
					}

				}
			}	

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
