/*
 * Shows the details of one product in an order and opens a separate editor screen when the user
 * taps a row. initViews takes the order from UsageManager and picks the product by the "index"
 * extra. It binds each row, hides rows by order type, country and inspection option, and prepares
 * the progress dialog. The first onResume sends a keyword-search request and then an order-check
 * request. onMessage parses each response into handleResponse, which reads the category code list
 * and refills the text. When an editor returns RESULT_OK, onActivityResult refills the screen and,
 * if the category status is "Y", sends an EDI update carrying the mall URL.
 */
package com.mibenia.ehanex.usage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarel.sdk.common.util.StringUtil;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.productdetail.ProductBrandActivity;
import com.mibenia.ehanex.productdetail.ProductBrandNameActivity;
import com.mibenia.ehanex.productdetail.ProductCategoryActivity;
import com.mibenia.ehanex.productdetail.ProductColorSizeActivity;
import com.mibenia.ehanex.productdetail.ProductMadeinusaActivity;
import com.mibenia.ehanex.productdetail.ProductMallurlActivity;
import com.mibenia.ehanex.productdetail.ProductNameActivity;
import com.mibenia.ehanex.productdetail.ProductOrdernumActivity;
import com.mibenia.ehanex.productdetail.ProductPriceQuantityActivity;
import com.mibenia.ehanex.productdetail.ProductReqPackWayActivity;
import com.mibenia.ehanex.productdetail.ProductTrackingnumActivity;
import com.mibenia.ehanex.productdetail.ProductUrlImageActivity;
import com.mibenia.ehanex.vo.Service;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsageDetailProdActivity extends CommunicationBaseActivity
									implements View.OnClickListener {
	private UsageDetailProd usageDetailProd; // 물품 정보
  	
  	/**
  	 * Position of the shown product in usageDetail.getUsageDetailProds(). It is passed to every
  	 * editor so that they work on the same entry, and it is -1 when the "index" extra is absent.
  	 */
  	private int index;

	private TextView tvCategory;
	private TextView tvBrandProductName;
	private TextView tvBrand;
	private TextView tvMadeInUsa;
	private TextView tvTrackingNum;
	private TextView tvOrderNum;
	
	private TextView tvProductName;
	private TextView tvPriceQuantity;
	private TextView tvColorSize;
	private TextView tvMallUrl;
	private TextView tvProductUrlImage;
	private TextView tvRequest;
	private TextView tvDescription;
	private TextView tvMadeInUsaTitle;
	private LinearLayout llCategoryLayout;

	private LinearLayout llBrandProductNameLayout;
	private LinearLayout llBrandLayout;
	private LinearLayout llMadeInUsaLayout;
	private LinearLayout llTrackingNumLayout;
	private LinearLayout llOrderNumLayout;
	private LinearLayout llProductNameLayout;
	private LinearLayout llPriceQuantityLayout;
	private LinearLayout llColorSizeLayout;
	private LinearLayout llProductUrlImageLayout;
	private LinearLayout llMallUrlLayout;
	private LinearLayout llRequestLayout;

	/**
	 * Card flags from the intent extras. In updateSectionVisibility, either one set brings back
	 * the product URL/image row for uninspected orders from dollar or euro countries.
	 */
	private boolean shinhanVisaCardUse = false;
	private boolean hanaVisaCardUse = false;
	
	/**
	 * Maps delivery company code (code_valu) to display name (code_nm). It is filled only when a
	 * U010303 response arrives and is read by getDeliveryCompanyLabel.
	 */
	private HashMap<String, String> deliCompNames;
	
	/**
	 * True after the keyword-search request goes out and false after the order-check request goes
	 * out. handleResponse parses the category list only while it is false.
	 */
	private boolean countryRequest = false;
    /**
     * Set after the first onResume so that the two requests are sent once per activity instance,
     * not on every return from an editor.
     */
    private boolean dataRequested;
    private String siteUrl = "";
    private String firstCategory = "";
    
    private boolean addCategory = false;
    
    /**
     * Category table built by parseCodeList with n+1 rows and n+1 columns for n list entries. For
     * example, three categories give a 4x4 table. Row 0 holds the placeholder code and prompt.
     */
    protected String codeTable[][];
    /**
     * Values copied from the code-list entry whose code_valu matches the product's category. They
     * stay null when no entry matches.
     */
    protected String prodStatus;
    protected String prodMaxQty;
    protected String prodBrand;
    protected String prodHapYn;
    protected String prodMaxProdCnt;
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any editor that returns RESULT_OK passes that result on to this activity's caller and
		// refreshes the displayed fields. Other result codes change nothing here.
		if(resultCode == RESULT_OK){
			setResult(resultCode);
			fillProductInfo();
        	// The status comes from parseCodeList, which copies it from the matching category
        	// entry. An EDI update with the mall URL as P1/V1 is sent only for status "Y".
        	if(!StringUtil.isEmpty(usageDetailProd.getStatus())){
				if(usageDetailProd.getStatus().equals("Y")){
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("P1", "jehu_site_url");
					param.put("V1", usageDetailProd.getJehuSiteUrl());
					UsageDetailProd usageDetailTmp;
					
	    			usageDetailTmp = usageDetail.getUsageDetailProds().get(index);
	    			initWebInterface(RequestBuilder.buildEdiUpdateRequest(this, usageDetail.getEdiGrpSno(), usageDetailTmp.getEdiSno(), param));
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Finishes with RESULT_OK after the default back handling, so the caller gets an OK result
		// even when nothing was edited.
		Utils.finishWithResult(this, RESULT_OK);
	}
	
	@Override
	public void onClick(View v) {
		// Each row opens its own editor through startProductActivity. The tracking row only
		// reaches this method when initViews gave it a listener.
		switch(v.getId()) {
		case R.id.llCategory :
			LogUtil.info("NLC"," ?");
			startProductActivity(ProductCategoryActivity.class);
			break;

		case R.id.llBrandProductName :
			startProductActivity(ProductBrandNameActivity.class);

			break;

		case R.id.llBrand :
			startProductActivity(ProductBrandActivity.class);

			break;
		
		case R.id.llMadeInUSA:
			startProductActivity(ProductMadeinusaActivity.class);

			break;
			
		case R.id.llTrackingNum	:
			startProductActivity(ProductTrackingnumActivity.class);

			break;
			
		case R.id.llOrderNum:
			startProductActivity(ProductOrdernumActivity.class);

			break;
			
		case R.id.llProductName :
			startProductActivity(ProductNameActivity.class);

			break;
			
		case R.id.llPriceQuantity :
			startProductActivity(ProductPriceQuantityActivity.class);

			break;
			
		case R.id.llColorSize :
			startProductActivity(ProductColorSizeActivity.class);

			break;
			
		case R.id.llMallURL :
			startProductActivity(ProductMallurlActivity.class);
			break;
			
		case R.id.llProductURLImage :
			startProductActivity(ProductUrlImageActivity.class);
			break;
			
		case R.id.llRequest :
			startProductActivity(ProductReqPackWayActivity.class);
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// register runs before super.onCreate, so it takes effect before the base class's own
		// creation steps.
		register(this, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_usage_detail_prod;
	}

	@Override
	protected void initViews() {
		usageDetail = UsageManager.getInstance().getUsageDetail();
		
		// The index selects the product, and the card flags and category extras must come from the
		// launching intent. The first-category extras are forwarded later by startProductActivity.
		index = getIntent().getIntExtra("index", -1);
		
		usageDetailProd = usageDetail.getUsageDetailProds().get(index);
		
		shinhanVisaCardUse = getIntent().getExtras().getBoolean("shinhan_visa_card_use");
		hanaVisaCardUse = getIntent().getExtras().getBoolean("hana_visa_card_use");
		
		firstCategory = getIntent().getStringExtra("first_category");
		addCategory = getIntent().getBooleanExtra("add_category", false);
		
		((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.detail_info_product));
		((TextView) findViewById(R.id.tvTitle)).setGravity(Gravity.CENTER_HORIZONTAL);
		((ImageButton) findViewById(R.id.btnRight)).setVisibility(View.GONE);
		
		CommonFooterDef cf = (CommonFooterDef)findViewById(R.id.common_footer_def);
		cf.setButtonOn(R.id.ivUsage);
		
		llCategoryLayout = (LinearLayout) findViewById(R.id.llCategory);
		llCategoryLayout.setOnClickListener(this);
		tvCategory = (TextView) findViewById(R.id.tvCategory);
		
		llBrandProductNameLayout = (LinearLayout) findViewById(R.id.llBrandProductName);
		llBrandProductNameLayout.setOnClickListener(this);
		tvBrandProductName = (TextView) findViewById(R.id.tvBrandProductName);
		
		llBrandLayout = (LinearLayout) findViewById(R.id.llBrand);
		llBrandLayout.setOnClickListener(this);
		tvBrand = (TextView) findViewById(R.id.tvBrand);
		
		// Rebinds the category row and its text view to the same views found above.
		llCategoryLayout = (LinearLayout) findViewById(R.id.llCategory);
		llCategoryLayout.setOnClickListener(this);
		tvCategory = (TextView) findViewById(R.id.tvCategory);
		
		llMadeInUsaLayout = (LinearLayout) findViewById(R.id.llMadeInUSA);
		llMadeInUsaLayout.setOnClickListener(this);
		tvMadeInUsa = (TextView) findViewById(R.id.tvMadeInUSA);
		tvMadeInUsaTitle = (TextView) findViewById(R.id.tvMadeInUSATitle);
		
		llTrackingNumLayout = (LinearLayout) findViewById(R.id.llTrackingNum);
		tvTrackingNum = (TextView)findViewById(R.id.tvTrackingNum);
		
		// With inspection option "N", the tracking row is hidden and gets no click listener. A
		// later performClick from handleResponse then triggers no editor.
		if("N".equals(usageDetail.getInspection_option())){
			llTrackingNumLayout.setVisibility(View.GONE);
		}
		else{
			llTrackingNumLayout.setOnClickListener(this);
		}
		
		llOrderNumLayout = (LinearLayout) findViewById(R.id.llOrderNum);
		llOrderNumLayout.setOnClickListener(this);
		tvOrderNum = (TextView) findViewById(R.id.tvOrderNum);
		
		llProductNameLayout = (LinearLayout) findViewById(R.id.llProductName);
		llProductNameLayout.setOnClickListener(this);
		tvProductName = (TextView) findViewById(R.id.tvProductName);
		
		llPriceQuantityLayout = (LinearLayout) findViewById(R.id.llPriceQuantity);
		llPriceQuantityLayout.setOnClickListener(this);
		tvPriceQuantity = (TextView) findViewById(R.id.tvPriceQuantity);
		
		llColorSizeLayout = (LinearLayout) findViewById(R.id.llColorSize);
		llColorSizeLayout.setOnClickListener(this);
		tvColorSize = (TextView) findViewById(R.id.tvColorSize);
		
		llProductUrlImageLayout = (LinearLayout) findViewById(R.id.llProductURLImage);
		llProductUrlImageLayout.setOnClickListener(this);
		tvProductUrlImage = (TextView) findViewById(R.id.tvProductURLImage);
		
		llMallUrlLayout = (LinearLayout) findViewById(R.id.llMallURL);
		llMallUrlLayout.setOnClickListener(this);
		tvMallUrl = (TextView) findViewById(R.id.tvMallURL);
		
		llRequestLayout = (LinearLayout) findViewById(R.id.llRequest);
		llRequestLayout.setOnClickListener(this);
		tvRequest = (TextView) findViewById(R.id.tvRequest);
		
		tvDescription = (TextView) findViewById(R.id.tvDescription);
		tvDescription.setText(Html.fromHtml(getString(R.string.activity_product_info)));
		
		// The dialog is dismissed in onMessage's finally block once a response arrives.
		prepareProgressDialog(getString(R.string.search_data));
		
		// Runs after every row and text view has been found, because it toggles those views
		// directly.
		updateSectionVisibility();
	}
	
	/**
	 * Starts an editor for the current product and waits for its result, which onActivityResult
	 * handles. Request code 0 is not checked there.
	 */
	private void startProductActivity(Class<?> cls) {
		LogUtil.info("NLC", "이값은 언제오는가");
		LogUtil.info("NLC", "mUsageDetail.getBound_gubun()");
		Intent intent = new Intent (this, cls);
		// CLEAR_TOP with SINGLE_TOP reuses an editor instance already on top of the task instead
		// of stacking a duplicate.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("index", index);
		// The order's bound code is sent under the key "centercode".
		intent.putExtra("centercode",usageDetail.getBound_gubun());
		// The first-category pair is forwarded only when a non-empty first_category came in, so
		// editors launched without it get neither extra.
		if(!StringUtil.isEmpty(firstCategory)){
			intent.putExtra("first_category", firstCategory);
			intent.putExtra("add_category", addCategory);
			intent.putExtra("add_category", addCategory);
			LogUtil.info("NLC", "first_category intent 전달");
		}
		
		startActivityForResult(intent, 0);
	}
	
	// 택배사 이름 + " " (코드가 없거나 이름을 모르면 빈 문자열)
	private String getDeliveryCompanyLabel() {
		String deliCompName = null;
		String result = "";
		// An empty company code or an unknown code yields "". A known code whose name is "ABC"
		// yields "ABC ", ready to prefix the invoice number.
		if(!usageDetailProd.getGlobalDeliCompCd().equals("")){
			deliCompName = deliCompNames.get(usageDetailProd.getGlobalDeliCompCd());
		}
		if(deliCompName!=null){
			result += deliCompName + " ";
		}
		return result;
	}
	
	private void requestCountryInfo() {
		// Maps the order's bound code to the keyword-search value, for example "00004" to "IN_JP"
		// and "00012" to "IN_CN". Any other code leaves the value empty, and the request is still
		// sent.
		String bound_gubun = "";
		if(usageDetail.getBound_gubun().equals("00004")){
			bound_gubun = "IN_JP";
		}else if(usageDetail.getBound_gubun().equals("00006")) {
			bound_gubun = "IN_HK";
		}else if(usageDetail.getBound_gubun().equals("00002")) {
			bound_gubun = "IN_KR";
		}else if(usageDetail.getBound_gubun().equals("00008")){
			bound_gubun = "IN_UK";
    	}else if(usageDetail.getBound_gubun().equals("00007")){
    		bound_gubun = "IN_FRA";
    	}
    	else if(usageDetail.getBound_gubun().equals("00010")){
    		bound_gubun = "IN_FRC";
    	}
    	else if(usageDetail.getBound_gubun().equals("00011")){
    		bound_gubun = "IN_ITA";
    	}
    	else if(usageDetail.getBound_gubun().equals("00012")){	//중국
    		bound_gubun = "IN_CN";
    	}

		// Set before the request goes out. requestCategories, called right after in onResume,
		// clears it again.
		countryRequest = true;
		String gubun = bound_gubun;
		initWebInterface(RequestBuilder.buildKeywordSearchRequest( this,  gubun));
	}

	
	/**
	 * Sends the order-check request for this order's bound code, inspection option, order type
	 * and vehicle. That response carries the category list, and countryRequest is cleared so it
	 * gets parsed.
	 */
	protected void requestCategories() {
		// Replaces the message of the dialog prepared in initViews before the order-check request
		// is sent.
		prepareProgressDialog(getString(R.string.search_category));
		LogUtil.info("NLC", "USageDetailPRod");
		String request = RequestBuilder.buildOrderCheckRequest(this, usageDetail.getBound_gubun(), usageDetail.getInspection_option(), usageDetail.getOrd_type_cd(), usageDetail.getVehicle());
		LogUtil.info("NLC","USageDetailPRod : " + request);
		countryRequest = false;
		initWebInterface(request);
	}
	
	private void handleResponse(String type, int result, JSONObject jData) {
		LogUtil.info("NLC", "USAGEDetail prod dorecieve");
		// Only the order-check response carries the category list, so the code table is parsed
		// only when the keyword-search request was not the last one sent. The flag is cleared
		// again in requestCategories, just before that second request goes out.
		if(!countryRequest) {
			parseCodeList(jData);
		}
		// When showResultError returns false, nothing else happens for this response: no refill
		// and no tracking jump.
		if(!OrderUtil.showResultError(this, result)) return;
		// U010114 means the product was deleted. The screen closes with RESULT_OK so the caller
		// can refresh its list.
		if("U010114".equals(type)){
			Utils.showToastShort(this, getString(R.string.deleted_product));
			Utils.finishWithResult(this, RESULT_OK);
		}
		else
			fillProductInfo();
		
		// With the go_tracking extra, every response that gets past the error check simulates a
		// tap on the tracking row, which opens the tracking editor.
		if(getIntent().getBooleanExtra("go_tracking", false))
			llTrackingNumLayout.performClick();
	}

	@Override
	@Deprecated
	public void onMessage(String message) {
		try {
			JSONObject jObj = new JSONObject(message);

			// Delivery company names are stored before dispatch, so the tracking label in
			// fillProductInfo can show a company name.
			if ("U010303".equals(jObj.getString("type"))) { // 택배사 코드 목록 저장
				deliCompNames = new HashMap<String, String>();
				JSONArray deliJa = jObj.getJSONObject("data").getJSONArray("list");
				for(int i=0; i<deliJa.length(); i++){
					String code = deliJa.getJSONObject(i).getString("code_valu");
					String name = deliJa.getJSONObject(i).getString("code_nm");
					deliCompNames.put(code,name);
				}
			}

			// Every message must carry a "data" object, a "type" and a "code". A missing one
			// throws JSONException, which shows the parse-error toast instead of handling the
			// response.
			JSONObject jData = jObj.getJSONObject("data");
			
			handleResponse(jObj.getString("type"), jObj.getInt("code"), jData);
			
		} catch (JSONException e) {
			Log.e("Common", "onPostReceive JSONException: " + e.getMessage());
			Utils.showToastShort(this, getString(R.string.json_parse_exception));
		}
		finally {
			// The dialog is dismissed after every message, whether or not it parsed.
			progressDialog.dismiss();
		}
	}

    private void updateSectionVisibility() {
    	String ordTypeCd = usageDetail.getOrd_type_cd();
    	String countryCode = usageDetail.getBound_gubun();
    	String inspection_option = usageDetailProd.getInspectionOption();
    	LogUtil.info("nlc","countryCode: "+ countryCode);

    	// Order type "C" hides the made-in, tracking and order-number rows, whatever the country.
    	if("C".equals(ordTypeCd)) {
    		llMadeInUsaLayout.setVisibility(View.GONE);
			llTrackingNumLayout.setVisibility(View.GONE);
			llOrderNumLayout.setVisibility(View.GONE);
    	}
    	
    	// Country "00007" only retitles the made-in row. Because of the else-if, the order-type
    	// "B" rules below are skipped for it.
    	if("00007".equals(countryCode)){ //프랑스
    		tvMadeInUsaTitle.setVisibility(View.VISIBLE);
    		tvMadeInUsaTitle.setText(R.string.madeineu);  		
    		LogUtil.info("NLC", "==================여긴와?");
    	}
		else if("B".equals(ordTypeCd)) {
			// Example: type "B", country "00002" and inspection "N" first hide the order-number,
			// colour/size and URL-image rows here. The "00002" branch below then also hides the
			// category and made-in rows.
			if("N".equals(inspection_option)){
				llOrderNumLayout.setVisibility(View.GONE); 
				llColorSizeLayout.setVisibility(View.GONE);
				llProductUrlImageLayout.setVisibility(View.GONE);
			}
			
			// Dollar-country orders show the made-in row. Uninspected orders paid with either card
			// bring back the URL/image row hidden just above, along with the second description.
			if(OrderUtil.isDollarCountry(countryCode)){
				llMadeInUsaLayout.setVisibility(View.VISIBLE);
				if("N".equals(inspection_option) && (shinhanVisaCardUse|| hanaVisaCardUse)){
					llProductUrlImageLayout.setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.tvDescription_2)).setVisibility(View.VISIBLE);
				}
			}

			else if(OrderUtil.isEuroCountry(countryCode)){
				llMadeInUsaLayout.setVisibility(View.VISIBLE);
				if("N".equals(inspection_option) && (shinhanVisaCardUse|| hanaVisaCardUse)){
					llProductUrlImageLayout.setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.tvDescription_2)).setVisibility(View.VISIBLE);
				}
			}
			else if(OrderUtil.isEuroCountry(countryCode)){
				llMadeInUsaLayout.setVisibility(View.VISIBLE);
				if("N".equals(inspection_option) && (shinhanVisaCardUse|| hanaVisaCardUse)){
					llProductUrlImageLayout.setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.tvDescription_2)).setVisibility(View.VISIBLE);
				}
			}
			else if ("00002".equals(countryCode)){
				llCategoryLayout.setVisibility(View.GONE);
				llMadeInUsaLayout.setVisibility(View.GONE);
				llOrderNumLayout.setVisibility(View.GONE); 
				llColorSizeLayout.setVisibility(View.GONE);
				llProductUrlImageLayout.setVisibility(View.GONE);
			}
			else if(OrderUtil.isUkCode(countryCode)){
				llMadeInUsaLayout.setVisibility(View.VISIBLE);
				tvMadeInUsaTitle.setVisibility(View.VISIBLE);
				tvMadeInUsaTitle.setText(R.string.madeinuk);
			}
			else {
				llMadeInUsaLayout.setVisibility(View.GONE);
			}
			
		}
		
		// The request row is hidden in every case, so its click handler is never reachable.
		llRequestLayout.setVisibility(View.GONE);
	}
    
    private void fillProductInfo() {
    	LogUtil.info("NLC", "여긴언제오는가");
    	if(usageDetailProd.getStatus()!=null)
    	if(usageDetailProd.getStatus().contains("Y")){
    		LogUtil.info("NLC", "mUsageDetailProd.getStatus() 안 " + usageDetailProd.getStatus());
    	}
    	// The symbol is followed by a space, then the formatted price, " / ", the formatted
    	// quantity and the count suffix (see tvPriceQuantity below).
    	String currencySymbol = OrderUtil.getCurrencySymbol(usageDetail.getBound_gubun()) + " ";
    	
    	tvCategory.setText(usageDetailProd.getProdCategoryNm());
		
		tvBrandProductName.setText(usageDetailProd.getProd_brand() + " / " + usageDetailProd.getJehuProdNmEng());
		
		tvBrand.setText(usageDetailProd.getProd_brand());
		
    	tvProductName.setText(usageDetailProd.getJehuProdNmEng());
    	
    	tvMadeInUsa.setText(usageDetailProd.getMadeInUsa());
    	
    	// String concatenation turns a null invoice number into "null". With no company label the
    	// whole string is "null" and is shown as empty. With a label such as "ABC ", the result
    	// "ABC null" is shown as is.
    	String tracking_num = getDeliveryCompanyLabel() + usageDetailProd.getGlobalInvcSno();
    	
    	if(!TextUtils.isEmpty(tracking_num)){
    		if(!tracking_num.equals("null"))
    			tvTrackingNum.setText(tracking_num);
    		else
    			tvTrackingNum.setText("");
    	}
    	else
    		tvTrackingNum.setText("");
    	
    	tvOrderNum.setText(usageDetailProd.getJehuOrdSno());
    	
   		tvPriceQuantity.setText(currencySymbol + Utils.formatNumber(usageDetailProd.getJehuPrice()) + " / " + Utils.formatNumber(usageDetailProd.getOrdQty()) + getString(R.string.count));
   		
    	tvColorSize.setText(usageDetailProd.getProdColor() + " / " + usageDetailProd.getProdSize());
    	
    	tvMallUrl.setText(usageDetailProd.getJehuSiteUrl());
    	
    	tvProductUrlImage.setText(usageDetailProd.getJehuProdImgUrl());
    	    	
    	tvRequest.setText(usageDetail.getJehu_prod_deli_note());

    	LogUtil.info("NLC", "여기는오나  : "+  Service.getInstance().getJehu_site_url());
    	// Keeps the service-wide mall URL, or "" when it is null or empty. The EDI update in
    	// onActivityResult sends the product's own URL instead.
    	siteUrl = (TextUtils.isEmpty(Service.getInstance().getJehu_site_url())) ? "" : Service.getInstance().getJehu_site_url();
    	LogUtil.info("NLC","PROD SiteUrl : "+siteUrl);
    	LogUtil.info("NLC","PROD mUsageDetailProd : "+usageDetailProd.getJehuSiteUrl());
    }
	
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Both requests go out on the first resume only. Later resumes after an editor closes rely
    	// on onActivityResult to refresh.
    	if(!dataRequested) {
    		requestCountryInfo();
    		requestCategories();
    		dataRequested = true;
    	}
    }
    private void parseCodeList(JSONObject jData){
    	LogUtil.verbose("NLC","jData: "+jData.toString());
    	JSONArray ja;
		try {
			ja = jData.getJSONArray("list");
	    	// A list of n entries gives an (n+1)x(n+1) table. Only row 0 is assigned here.
	    	codeTable = new String[ja.length() + 1][ja.length() + 1];
	    	// define 
    		codeTable[0][0] = "DEFAULT_CODE_VALUE";
    		codeTable[0][1] = "카테고리를 선택하세요.";
			// i runs from 1 to n while jaidx runs from 0 to n-1 over the list. Each entry must
			// have all the keys read below, or JSONException ends the whole loop and is only
			// printed.
			for (int i = 1; i <= ja.length(); i++) {
	    		// parse
		    	LogUtil.verbose("NLC", "index: "+i);
    			int jaidx = i-1;
				String codeVal = ja.getJSONObject(jaidx).getString("code_valu");
	    		String codeNm = ja.getJSONObject(jaidx).getString("code_nm");
	    		String codeSt = ja.getJSONObject(jaidx).getString("status");
	    		String altMsg = ja.getJSONObject(jaidx).getString("alert_msg");
	    		String max_qty = ja.getJSONObject(jaidx).getString("max_qty");
	    		String prod_brand = ja.getJSONObject(jaidx).getString("prod_brand_nm");
	    		String hap_yn = ja.getJSONObject(jaidx).getString("hap_yn");
	    		String max_prod_cnt = ja.getJSONObject(jaidx).getString("max_prod_cnt");
	    		// The image URL is read and discarded. A missing key still throws like the others.
	    		ja.getJSONObject(jaidx).getString("prod_img_url");
	    		
	    		// Only the entry matching the product's category updates the product. With no
	    		// match, the product keeps its existing status and limits.
	    		if(codeVal.equals(usageDetailProd.getProdCategory())) {
	    			prodStatus = codeSt;
		    		prodMaxQty = max_qty;
		    		prodBrand = prod_brand;
		    		prodHapYn = hap_yn;
		    		prodMaxProdCnt = max_prod_cnt;
		    		LogUtil.info("NLC", "codeNm : "+codeNm);
		    		LogUtil.info("NLC", "codeValu : "+codeVal);
		    		LogUtil.info("NLC", "codeSt : "+codeSt);
		    		LogUtil.info("NLC", "Altmsg : "+altMsg);
		    		LogUtil.info("NLC", "max_qty : "+ max_qty);
		    		LogUtil.info("NLC", "max_qty : "+ prod_brand);
		    		LogUtil.info("NLC", "hap : "+ hap_yn);
		    		LogUtil.info("NLC", "max_prod_cnt : "+ max_prod_cnt);
	    			// Status and max quantity are copied unconditionally. Brand, hap_yn and
	    			// max_prod_cnt replace the product's values only when the status is "Y" and
	    			// the value does not contain "null".
	    			usageDetailProd.setStatus(prodStatus);
	    			usageDetailProd.setMax_qty(prodMaxQty);
	    			usageDetailProd.setMax_qty(prodMaxQty);
	    			if(prodStatus.equals("Y") && !prod_brand.contains("null")){
	    				usageDetailProd.setProd_brand(prod_brand);
	    			}
	    			if(prodStatus.equals("Y") && !hap_yn.contains("null")){
	    				usageDetailProd.setHap_yn(hap_yn);
	    			}
	    			if(prodStatus.equals("Y") && !max_prod_cnt.contains("null")){
	    				usageDetailProd.setMax_prod_cnt(max_prod_cnt);
	    			}
	    		}
	    		
	    	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
}
