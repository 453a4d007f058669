/*
 * Shows the amount breakdown for one usage group, named by the "edi_grp_sno" extra, lets the user
 * apply points against the settlement amount, and hands the chosen payment to WebPaymentActivity
 * as POST data. initViews first looks for a usage detail cached in UsageManager. Only when none is
 * cached does it send a group-info request. The JSON reply arrives in onMessage, is parsed into
 * usageDetail, cached and then shown. Point entry, the use-all check box, the payment-method
 * dialog and the pay button all read from usageDetail, so they need it to be loaded.
 */
package com.mibenia.ehanex.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.functional.NetworkManager;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebCallback;
import com.mibenia.ehanex.functional.WebInterface;
import com.mibenia.ehanex.point.PointChargeActivity;
import com.mibenia.ehanex.point.PointCodeRegActivity;
import com.mibenia.ehanex.point.PointPrecautionsActivity;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.vo.MyPromoInfo;
import com.mibenia.ehanex.vo.MyRepPromoInfo;
import com.mibenia.ehanex.vo.UsageDetail;
import com.mibenia.ehanex.vo.UsageDetailProd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * The activity acts as its own click, check-change and web callback listener; the view fields
 * below are the targets that setUsePoint and updateAmountViews write to.
 */
@Deprecated
public class PaymentBuyActivity extends CommunicationBaseActivity implements View.OnClickListener, WebCallback, CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Unit text appended to the amounts shown by updateAmountViews and setUsePoint; it is read
	 * once from resources in initViews.
	 */
	private String wonUnit;
	
	/**
	 * Group key from the launching intent, used both to look up the cached usage detail and to
	 * store a freshly parsed one.
	 */
	private String ediGrpSno;
	
	private TextView myPointView;
	private TextView productAmountView;
	private TextView shippingFeeView;
	private TextView exciseFeeView;
	private TextView commissionView;
	private TextView pointUseView;
	private TextView totalAmountView;
	private EditText pointInput;
	private CheckBox useAllCheckBox;
	private RelativeLayout paymentMethodLayout;
	private TextView paymentMethodView; 
	private Button payButton;

	@Override
	protected int getLayoutId() { return R.layout.activity_payment_buy;	}

	@Override
	protected void initViews() {
		
		wonUnit = getString(R.string.won);
		
		Intent intent = getIntent();
		ediGrpSno = intent.getStringExtra("edi_grp_sno");
		
		((TextView)findViewById(R.id.tvTitle)).setText(getString(R.string.payment_title));
		((TextView)findViewById(R.id.tvTitle)).setGravity(Gravity.CENTER_HORIZONTAL);
		((ImageButton)findViewById(R.id.btnRight)).setVisibility(View.GONE);
		((CommonFooterDef)findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivUsage);
		
		productAmountView = (TextView)findViewById(R.id.tvBProduct);
		shippingFeeView = (TextView)findViewById(R.id.tvBShipping);
		exciseFeeView = (TextView)findViewById(R.id.tvBExcise);
		commissionView = (TextView)findViewById(R.id.tvBOther);
		totalAmountView = (TextView)findViewById(R.id.tvBTotal);
		
		paymentMethodLayout = (RelativeLayout)findViewById(R.id.rlPaymentMethod);
		paymentMethodLayout.setOnClickListener(this);
		paymentMethodView = (TextView)findViewById(R.id.tvPaymentMethod);
		
		payButton = (Button) findViewById(R.id.btnPayment);
		payButton.setOnClickListener(this);
		
		// Point views must be bound before any amount update, since updateAmountViews writes the
		// balance into myPointView.
		bindViews();
		
		/** 메모리에 유지되는 사용상세 구하기 */
		usageDetail = UsageManager.getInstance().getUsageDetail(ediGrpSno);
		
		// The progress dialog is prepared before any request so that the finally block in
		// onMessage has a dialog to dismiss.
		prepareProgressDialog(getString(R.string.process_data));
		if( ! NetworkManager.getInstance().isNetworkConnected(this) ) {
			Utils.showToastShort(this, getString(R.string.error_network));
			finish();
		} else {
			// With a cached detail the views are filled at once; otherwise they stay empty until
			// onMessage handles the group-info reply.
			if(usageDetail != null) {
				updateAmountViews();
			} else {
				// Reads the same extra as ediGrpSno, so the request and the later cache store use
				// one key.
				requestUsageDetail(getIntent().getStringExtra("edi_grp_sno"));
			}			
		}
	}
	
	private void bindViews() {		
		myPointView = (TextView)findViewById(R.id.tvMyPoint);
		findViewById(R.id.rlPrecautionPoint).setOnClickListener(this);		
		findViewById(R.id.btnCharge).setOnClickListener(this);
		findViewById(R.id.btnReg).setOnClickListener(this);
		findViewById(R.id.btnUse).setOnClickListener(this);
		pointUseView = (TextView)findViewById(R.id.tvPointUse);
		pointInput = (EditText)findViewById(R.id.etPoint);
		useAllCheckBox = (CheckBox)findViewById(R.id.chkUseAll); 
		useAllCheckBox.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		register(this, false);
		super.onCreate(savedInstanceState);			
	}
	
	@Override
	public void onRequestFail() {
		super.onRequestFail();
		Utils.showToastShort(this, getString(R.string.cannot_pay));
		finish();
	}
	
	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    if(buttonView.getId() == R.id.chkUseAll) {
	    	if(isChecked) {
	    		// Use-all applies the smaller of settlement amount and point balance; e.g. a
	    		// settlement of 30000 with 12000 points applies 12000 and shows 18000, while a
	    		// settlement of 5000 with 12000 points applies 5000 and shows 0.
	    		long settAmt = getSettlementAmount();
	    		long pntAmt = getMyPoint();
	    		
	    		if( settAmt > pntAmt ) {
	    			setUsePoint(pntAmt);
	    		} else {
	    			setUsePoint(settAmt);
	    		}
	    	} else {
	    		// Unchecking clears the input and restores the full settlement amount as the
	    		// total.
	    		setUsePoint(0);
	    	}
	    }
    }	
	
	@Override
    public void onClick(View v) {		
		Intent intent;
		switch(v.getId()) {
		case R.id.rlPrecautionPoint: // 포인트 유의사항
			intent = new Intent(this, PointPrecautionsActivity.class);
			startActivity(intent);
			break;
		case R.id.btnCharge:
			intent = new Intent(this, PointChargeActivity.class);
			intent.putExtra("type", 		"pay");
			startActivity(intent);
			break;
		case R.id.btnReg:
			intent = new Intent(this, PointCodeRegActivity.class);
			// Passes the point balance as text, falling back to "0" when the detail has none;
			// usageDetail must already be loaded here.
			if( !TextUtils.isEmpty(usageDetail.getMyPoint())) {				
				intent.putExtra("my_point", 	usageDetail.getMyPoint());
			} else {
				intent.putExtra("my_point", 	"0");
			}
			intent.putExtra("type", "pay");
			startActivity(intent);
			break;
		case R.id.rlPaymentMethod:
			showPaymentMethodDialog();			
			break;
		case R.id.btnPayment:
			// Without a loaded detail there is nothing to pay, so the screen closes instead of
			// building a request.
			if(usageDetail == null) {
				Utils.showToastShort(this, getString(R.string.cannot_pay));
				finish();				
			} else {
				processPayment();				
			}
			break;
		case R.id.btnUse:
			// Manual entry is ignored while use-all is checked, so the two ways of setting points
			// do not overwrite each other.
			if(!useAllCheckBox.isChecked()) {
				long usePnt = getInputPoint();
				long myPnt = getMyPoint();
				
				// The entered value must fit both the balance and the settlement amount; e.g. 8000
				// entered with a 5000 balance is rejected for the balance even when the bill is
				// larger.
				if( usePnt > myPnt ) {
					Utils.showToastShort(this, getString(R.string.over_mypoint));
				} else if( usePnt > getSettlementAmount() ) {
					Utils.showToastShort(this, getString(R.string.over_pay));					
				} else {
					// The box is already unchecked in this branch, so no change event fires and
					// setUsePoint alone updates the views.
					useAllCheckBox.setChecked(false);
					setUsePoint(usePnt);
				}				
			}
			break;
		}
	}
	
	/**
	 * Empty input counts as zero; any other text is handed to Long.parseLong and must be plain
	 * digits.
	 */
	private long getInputPoint() {
		String usePoint = pointInput.getText().toString();
		if(TextUtils.isEmpty(usePoint))
			return 0;
		else
			return Long.parseLong(usePoint);
	}
	
	/**
	 * The balance is read back from the displayed text after Utils.stripCurrency removes
	 * formatting, so it depends on updateAmountViews having filled myPointView.
	 */
	private long getMyPoint() {
		String myPoint = myPointView.getText().toString();
		myPoint = Utils.stripCurrency(this, myPoint);
		return Long.parseLong(myPoint);
	}
	
	/**
	 * All point limits and totals are measured against this value, taken from the first settlement
	 * field of usageDetail after the same stripping.
	 */
	private long getSettlementAmount() {
		String fstSettAmt = usageDetail.getFstSettAmt();
		fstSettAmt = Utils.stripCurrency(this, fstSettAmt);
		return Long.parseLong(fstSettAmt);
	}

	/**
	 * Zero leaves the input blank rather than showing "0". The total is recomputed from the
	 * settlement amount each time, so repeated calls do not accumulate; e.g. a settlement of 20000
	 * with 3000 points shows 17000.
	 */
	private void setUsePoint(long usePointAmt) {
		if(usePointAmt == 0){
			pointInput.setText("");
		} else {
			pointInput.setText(usePointAmt+"");	
		}

		String text = String.valueOf(usePointAmt);
		pointUseView.setText(Utils.formatLong(text) + wonUnit);
		
		long totalAmt = getSettlementAmount();
		totalAmt -= usePointAmt;
		text = String.valueOf(totalAmt);
		totalAmountView.setText(Utils.formatLong(text) + wonUnit);
	}
	
	/**
	 * A method must have been chosen in the dialog, and only the codes in the first four rows of
	 * OrderUtil.paymentTypeNames go on; any other code returns without a message.
	 */
	private void processPayment() {
		if(paymentMethodView.getTag() == null || paymentMethodView.getTag().toString().equals("")) {
			Utils.showToastShort(this, getString(R.string.choose_pay_method));
			return;
		}
		
		String selectedMethod = paymentMethodView.getTag().toString();
		
		// 웹 결제로 처리하는 결제수단만 진행
		if( ! selectedMethod.equals(OrderUtil.paymentTypeNames[0][0])
				&& ! selectedMethod.equals(OrderUtil.paymentTypeNames[1][0])
				&&      ! selectedMethod.equals(OrderUtil.paymentTypeNames[2][0])
				&& ! selectedMethod.equals(OrderUtil.paymentTypeNames[3][0]) ) {
			return;
		}
		
		// The amounts sent are the displayed values with formatting removed, so they reflect the
		// last call to setUsePoint or updateAmountViews.
		String payAmt = totalAmountView.getText().toString();
		payAmt = Utils.stripCurrency(this, payAmt);
		String pnt = pointUseView.getText().toString();
		pnt = Utils.stripCurrency(this, pnt);
		
		if(!validateAmounts(payAmt, pnt)) {
			return;
		}
		
		// The request carries the group key from usageDetail, the method code and both amounts;
		// WebPaymentActivity receives it as the postData extra.
		String postData = RequestBuilder.buildPaymentWithPointRequest(this, "B", usageDetail.getEdiGrpSno(), selectedMethod, payAmt, pnt);
		Utils.showToastShort(this, getString(R.string.req_pay_buy));
		
		Intent intent = new Intent(this, WebPaymentActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP reuses a WebPaymentActivity already in the task and clears the
		// activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("url", "https://www.shop-portal.example/mobile/API.jsp");
		intent.putExtra("postData", postData);
		startActivity(intent);		
	}
	
	/**
	 * Rejects an empty pay amount, and the case where both amounts are zero, closing the screen in
	 * either case; a zero total with points in use passes, e.g. pay 0 and points 15000.
	 * Integer.parseInt limits both values to the int range.
	 */
	private boolean validateAmounts(String payAmt, String pnt) {
		if(TextUtils.isEmpty(payAmt)) {
			Utils.showToastShort(this, getString(R.string.cannot_pay));
			finish();
			return false;			
		}			
		if( Integer.parseInt(payAmt) == 0 && Integer.parseInt(pnt) == 0 ) {		
			Utils.showToastShort(this, getString(R.string.cannot_pay));
			finish();
			return false;
		}						
		return true;
	}
	
	@Override
	public void onMessage(String message) {
		try {
			JSONObject object = new JSONObject(message);
			JSONObject objData = object.getJSONObject("data");			
			dispatchResponse(object.getString("type"), object.getInt("code"), objData, object);
		} catch(JSONException e) {
			Log.e("Common", "onPostReceive JSONException: " + e.getMessage());
			Utils.showToastShort(this, getString(R.string.cannot_pay));
			finish();
		} catch(Exception e) {
			Log.e("Common", "onPostReceive Exception: " + e.getMessage());
			Utils.showToastShort(this, getString(R.string.cannot_pay));
			finish();
		} finally {
			progressDialog.dismiss();
		}		
	}
	
	private void dispatchResponse(String type, int code, JSONObject objData, JSONObject object) throws JSONException {		
		// A true result from OrderUtil.showResultError continues to parsing; false closes the
		// screen.
		if(OrderUtil.showResultError(this, code)) {
			handleDetailResponse(objData);
		} else {
			finish();
		}
	}
	
	/**
	 * Order matters: parseUsageDetail replaces usageDetail, then both promo parsers append to
	 * lists on that new object. The result is cached under ediGrpSno before display, so a later
	 * launch for the same group skips the request.
	 */
	private void handleDetailResponse(JSONObject objData) throws JSONException {
		
		parseUsageDetail(objData);
		parseRepPromoInfos(objData);
		parsePromoInfos(objData);
		
		UsageManager um = UsageManager.getInstance();
		um.putUsageDetail(usageDetail, ediGrpSno);
		
		updateAmountViews();
	}
	
	/**
	 * Gson maps the data object onto UsageDetail, then each "list" element is appended as a
	 * product. "list" is required; without it getJSONArray throws and onMessage closes the screen.
	 */
	private void parseUsageDetail(JSONObject objData) throws JSONException {
		Gson gson = new Gson();
		usageDetail = gson.fromJson(objData.toString(), UsageDetail.class);
		
		JSONArray arr = objData.getJSONArray("list");			
		for (int i = 0; i < arr.length(); i++) {
			UsageDetailProd product = gson.fromJson(arr.get(i).toString(), UsageDetailProd.class);
			usageDetail.getUsageDetailProds().add(product);
		}
	}
	
	private void parseRepPromoInfos(JSONObject objData) throws JSONException {
		Gson gson = new Gson();
		
		// Promo lists are optional: a missing or null key leaves the list as Gson produced it.
		if( !objData.isNull("lstMyRepPromoInfo") ) {
			JSONArray arr = objData.getJSONArray("lstMyRepPromoInfo");			
			for (int i = 0; i < arr.length(); i++) {
				MyRepPromoInfo promo = gson.fromJson(arr.get(i).toString(), MyRepPromoInfo.class);
				usageDetail.getMyRepPromoInfos().add(promo);
			}
		}		
	}
	
	private void parsePromoInfos(JSONObject objData) throws JSONException {
		Gson gson = new Gson();
		if( ! objData.isNull("lstMyPromoInfo") ) {
			JSONArray arr = objData.getJSONArray("lstMyPromoInfo");			
			for (int i = 0; i < arr.length(); i++) {
				MyPromoInfo promo = gson.fromJson(arr.get(i).toString(), MyPromoInfo.class);
				usageDetail.getMyPromoInfo().add(promo);
			}
		}
	}
	
	/**
	 * This activity is passed as the callback, so the reply is handled by onMessage.
	 */
	private void requestUsageDetail(String ediGrpSno) {
		String req = RequestBuilder.buildGroupInfoRequest(this, ediGrpSno);
		webInterface = new WebInterface(this, req, this);
	}
	
	/**
	 * Amount fields are shown as usageDetail holds them plus the unit. Only the point balance goes
	 * through Utils.formatLong, and it is left unchanged when empty. The pay button is hidden when
	 * the request status code equals "00020".
	 */
	private void updateAmountViews() {
		productAmountView.setText(usageDetail.getFstProdAmt() + wonUnit);
		shippingFeeView.setText(usageDetail.getFstInternalDeliFee() + wonUnit);
		exciseFeeView.setText(usageDetail.getFstUsSalesTax() + wonUnit);
		commissionView.setText(usageDetail.getFstCommission() + wonUnit);
		totalAmountView.setText(usageDetail.getFstSettAmt() + wonUnit);
				
		if( ! TextUtils.isEmpty(usageDetail.getMyPoint()) )
			myPointView.setText(Utils.formatLong(usageDetail.getMyPoint()));
		
		if(("00020").equals(usageDetail.getReqStatusCd())) {
			payButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Codes come from the pipe-separated method list and are matched against column 0 of
	 * OrderUtil.paymentTypeNames to get the names in column 1, in the same order. If any code has
	 * no match, names keeps a null and the dialog is not shown.
	 */
	private void showPaymentMethodDialog() {
		final String[] methods = usageDetail.getPayMethod().split("\\|");
		
		// payment method 명
		String[] names = new String[methods.length];
		for (int i = 0; i < methods.length; i++) {
			for (int j = 0; j < OrderUtil.paymentTypeNames.length; j++)
			{
				if (methods[i].equals(OrderUtil.paymentTypeNames[j][0])) {
					names[i] = OrderUtil.paymentTypeNames[j][1];
					break;
				}
			}
		}
		
		// 결제수단 코드에서 명칭을 찾을 수 없는 경우
		if (Arrays.asList(names).contains(null))
		{
			Utils.showToastShort(this, getString(R.string.err_payment_method));
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(names, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The tag holds the code that processPayment sends, and the text holds its label;
				// both are picked by the same index.
				paymentMethodView.setTag(methods[which]); // method 값
				paymentMethodView.setText(names[which]); // method 명
			}
		});
		builder.show();
	}	
	
}
