/*
 * Shows the fees owed for a return order and collects payment for them. initViews reads two group
 * numbers from the launching intent. It then either uses a cached usage detail or requests one,
 * and fills the fee, point, coupon and total views. Coupon, point and method choices change the
 * total held in tvTotal. Server replies arrive in onMessage and are routed by their "type" field
 * to coupon repricing, detail loading or payment completion. Paying either sends a settlement
 * request directly when nothing is left to pay, or opens a payment activity with the built request
 * as post data.
 */
package com.mibenia.ehanex.payment;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mibenia.ehanex.LoginActivity;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.dialog.ListDialog;
import com.mibenia.ehanex.functional.WebCallback;
import com.mibenia.ehanex.functional.WebInterface;
import com.mibenia.ehanex.functional.NetworkManager;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.point.PointChargeActivity;
import com.mibenia.ehanex.point.PointCodeRegActivity;
import com.mibenia.ehanex.point.PointPrecautionsActivity;
import com.mibenia.ehanex.usage.UsageActivity;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.vo.MyPromoInfo;
import com.mibenia.ehanex.vo.UsageDetail;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click, check, coupon, method and web callback, so the dialog adapters and each
 * WebInterface report back into this instance.
 */
public class PaymentReturnActivity extends CommunicationBaseActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		PaymentCouponAdapter.OnCouponSelectedListener,
		PaymentMethodAdapter.OnMethodSelectedListener, WebCallback {

	private TextView tvRetBuyFeeUsd, tvRetBuyFee, tvTaxUsd, tvTax, tvShippingUsd, tvShipping;
	private TextView tvRetEdiDeliFeeUsd, tvRetEdiDeliFee, tvRetFeeUsd, tvRetFee;	
	private TextView tvTotal;
	private TextView myPointText;
	/**
	 * Repeat-use flag that came with the chosen coupon; set to empty when the coupon is reset, and
	 * sent with the settlement request.
	 */
	private String repUseYn;
	private RelativeLayout couponLayout;
	private RelativeLayout paymentMethodLayout;
	private TextView couponText, paymentMethodText;
	/**
	 * Method codes split from the detail's payMethod, kept parallel to payMethodNames so a list
	 * position indexes both.
	 */
	private String[] payMethodCodes;
	private String[] payMethodNames;
	/**
	 * Shared by the coupon and method dialogs; the selection callbacks dismiss whichever one was
	 * opened last.
	 */
	private ListDialog selectDialog;
	private TextView tvCouponPrice;
	private Button btnPayment, btnUse;
	/**
	 * Read from the launch intent; retGroupSno keys the cache lookup, the detail request, coupon
	 * pricing and settlement.
	 */
	private String ediGroupSno, retGroupSno;
	/**
	 * Promotion id of the chosen coupon, empty when none; when nothing is left to pay it decides
	 * whether coupon payment is possible.
	 */
	private String selectedCoupon;
	private String selectedCouponName;
	/**
	 * Currency suffix added to formatted amounts; it is set in initPriceViews, before any amount
	 * text is built.
	 */
	private String wonUnit;	
	private TextView tvPointUse;
	private EditText etPoint;
	private CheckBox chkUseAll;

	@Override
	protected void initViews() {		
		ediGroupSno = getIntent().getStringExtra("edi_grp_sno");
		retGroupSno = getIntent().getStringExtra("ret_grp_sno");

		if (ediGroupSno==null || retGroupSno==null) {
			Utils.showToastShort(this, getString(R.string.cannot_pay));
			finish();
		} else {
			// A cached detail lets the fees be drawn without a detail request.
			usageDetail = UsageManager.getInstance().getUsageDetail(retGroupSno);
		}
		
		// Without a network the page closes before any view is set up, since every later step may
		// need the server.
		if (!NetworkManager.getInstance().isNetworkConnected(this)) {
			Utils.showToastShort(this, getString(R.string.error_network));			
			finish();
			return;
		}

		// These setup calls must run before showFeeDetails or requestPage, because both write into
		// the views and the wonUnit these calls prepare.
		initTitleBar();
		initRetFeeViews();
		initCouponView();
		initPaymentMethodView();
		initPointViews();
		initPriceViews();
		// Prepared before any request so that onMessage can dismiss it when a reply arrives.
		prepareProgressDialog(getString(R.string.process_data));
		if (usageDetail == null)
			requestPage(retGroupSno);
		else
			showFeeDetails();		
	}

	/**
	 * Unchecking chkUseAll fires onCheckedChanged, which calls applyPointUse(0) and also
	 * recomputes tvTotal; if the box is already unchecked, only the input and the used-point label
	 * are cleared here.
	 */
	private void resetCheckedState() {
		if (chkUseAll.isChecked())
			chkUseAll.setChecked(false);
		else {
			etPoint.setText("");
			tvPointUse.setText("0"+wonUnit);
		}
	}

	/**
	 * Reads the discount back from its displayed text, so tvCouponPrice must always hold a
	 * formatted whole number, such as "0" plus wonUnit after resetDiscounts.
	 */
	private long getCouponDiscountAmount() {
		return Long.parseLong(Utils.stripCurrency(this, tvCouponPrice.getText().toString()));
	}


	/**
	 * An empty field counts as 0; any text Long.parseLong cannot read throws
	 * NumberFormatException.
	 */
	private long getInputPoint() {
		String inputStr = etPoint.getText().toString();
		return TextUtils.isEmpty(inputStr) ? 0 : Long.parseLong(inputStr);
	}


	private long getMyPointAmount() {
		return Long.parseLong(Utils.stripCurrency(this, myPointText.getText().toString()));
	}


	/**
	 * Needs usageDetail to be loaded; the settlement amount is parsed after Utils.stripCurrency.
	 */
	private long getSettlementAmount() {
		String strAmount = Utils.stripCurrency(this, usageDetail.getSettAmt());
		return Long.parseLong(strAmount);
	}

	
	private void initCouponView() {
		couponLayout = (RelativeLayout) findViewById(R.id.rlSelCoupon);
		couponLayout.setOnClickListener(this);		
		couponText = (TextView) findViewById(R.id.tvSelectCoupon);
	}	


	/**
	 * Hides the right title button and marks the usage tab as active in the shared footer.
	 */
	private void initTitleBar() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.pay_returning));
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		findViewById(R.id.btnRight).setVisibility(View.GONE);
		CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
		footer.setButtonOn(R.id.ivUsage);
	}	


	private void initPaymentMethodView() {
		paymentMethodLayout = (RelativeLayout) findViewById(R.id.rlPaymentMethod);
		paymentMethodLayout.setOnClickListener(this);		
		paymentMethodText = (TextView) findViewById(R.id.tvPaymentMethod);
	}


	private void initPriceViews() {
		tvCouponPrice = (TextView) findViewById(R.id.tvCouponPrice);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		btnPayment = (Button) findViewById(R.id.btnPayment);
		btnPayment.setOnClickListener(this);
		wonUnit = getString(R.string.won);
	}

	
	private void initPointViews() {	
		myPointText = (TextView) findViewById(R.id.tvMyPoint);		
		findViewById(R.id.rlPrecautionPoint).setOnClickListener(this);
		findViewById(R.id.btnCharge).setOnClickListener(this);
		findViewById(R.id.btnReg).setOnClickListener(this);

		btnUse = (Button) findViewById(R.id.btnUse);
		btnUse.setOnClickListener(this);		
		tvPointUse = (TextView) findViewById(R.id.tvPointUse);

		etPoint = (EditText) findViewById(R.id.etPoint);		
		chkUseAll = (CheckBox) findViewById(R.id.chkUseAll);
		chkUseAll.setOnCheckedChangeListener(this);
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
		int viewId = buttonView.getId();

		switch(viewId) {
		case R.id.chkUseAll:	
			// Applies the lesser of the balance and what remains after the coupon. Example:
			// settlement 30,000, coupon 5,000 and balance 10,000 give diffPay 25,000 > 10,000, so
			// 10,000 points apply. With a balance of 40,000, 25,000 applies and the total becomes
			// zero.
			if (isChecked) {
				long diffPay = getSettlementAmount() - getCouponDiscountAmount();
				long myPoint = getMyPointAmount();
				if (diffPay > myPoint) 					
					applyPointUse(myPoint);
				else
					applyPointUse(diffPay);
			} else 
				applyPointUse(0);			
			break;
		}		
	}


	/**
	 * Writes the amount into the input and the used-point label, then recomputes the total as
	 * settlement minus coupon minus points, for example 30,000 - 5,000 - 10,000 = 15,000. No
	 * clamping is done here, so callers keep the amount within the remaining total.
	 */
	private void applyPointUse(long point) {

		// Zero leaves the field empty instead of showing "0", which matches getInputPoint treating
		// empty as zero.
		if (point == 0)
			etPoint.setText("");
		else
			etPoint.setText(point+"");

		String totStr = String.valueOf(point);
		tvPointUse.setText(Utils.formatLong(totStr) + wonUnit);	
		long total = getSettlementAmount() - getCouponDiscountAmount() - point;		
		String amtStr = String.valueOf(total);
		tvTotal.setText(Utils.formatLong(amtStr) + wonUnit);	
	}


	private void initRetFeeViews() {		
		tvRetEdiDeliFeeUsd = (TextView) findViewById(R.id.tvRetEdiDeliFeeUsd);
		tvRetEdiDeliFee = (TextView) findViewById(R.id.tvRetEdiDeliFee);
		tvRetFeeUsd = (TextView) findViewById(R.id.tvRetFeeUsd);
		tvRetFee = (TextView) findViewById(R.id.tvRetFee);
	}


	@Override
	protected int getLayoutId() {		
		return R.layout.activity_payment_return;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// Request code 1001 is used by both the point charge and the code registration
			// screens. After either returns OK the balance may have changed, so coupon and point
			// choices are cleared and the detail is fetched again.
			if (requestCode == 1001) {
				resetDiscounts();				
				resetCheckedState();
				requestPage(retGroupSno);			
			}
		}
	}


	/**
	 * Clears the coupon and its discount. If the method row was made unclickable, it is enabled
	 * again and its tag cleared, so checkPaymentMethodSelected once more requires a choice.
	 */
	private void resetDiscounts() {
		couponText.setText(R.string.no_general_discount);
		tvCouponPrice.setText("0"+wonUnit);
		selectedCoupon = "";
		selectedCouponName = "";

		if (!paymentMethodLayout.isClickable()) {
			paymentMethodLayout.setClickable(true);
			paymentMethodText.setTag("");
			paymentMethodText.setText(getString(R.string.no_payment_method));
		}
	}


	private boolean checkPaymentMethodSelected() {
		// onMethodSelected stores the chosen method code in this view's tag; a null or empty tag
		// means no method has been picked.
		if (paymentMethodText.getTag()==null || paymentMethodText.getTag().toString().equals("")) {			
			Utils.showToastShort(this, getString(R.string.choose_pay_method));
			return false;
		}
		else
			return true;
	}	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		register(this, false);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Prices the chosen coupon against the settlement amount; handleResponse passes the U070110
	 * reply to applyPriceInfo.
	 */
	private void requestCouponDiscount() {

		PrefManager.getInstance().getUserId(this);
		String totalStr = Utils.stripCurrency(this, usageDetail.getSettAmt());

		String param = RequestBuilder.buildReturnPromotionRequest(this, retGroupSno, usageDetail.getInspection_option(), selectedCoupon, totalStr);
		// A new WebInterface is built for each request, with this activity as its callback.
		webInterface = new WebInterface(this, param, this);
	}

	
	/**
	 * Any coupon change first withdraws applied points, since the total they were checked against
	 * is about to change.
	 */
	@Override
	public void onCouponSelected(String promotionId, String promotionName, String eventCd, String repUseYn, String couponCreateGubun) {

		if (selectDialog.isShowing())
			selectDialog.dismiss();

		resetCheckedState();

		// reset_coupon is the entry showCouponDialog puts at the top of the list; choosing it
		// clears the coupon and redraws the fees from the loaded detail.
		if ("reset_coupon".equals(promotionId)) {
			resetDiscounts();
			showFeeDetails();
			this.repUseYn = "";
		} 
		else {
			selectedCoupon = promotionId;
			selectedCouponName = promotionName;			
			this.repUseYn = repUseYn;
			requestCouponDiscount();
		}
	}


	@Override
	public void onMethodSelected(int position) {

		selectDialog.dismiss();			
		// The position indexes both parallel arrays filled by showPaymentMethodDialog.
		paymentMethodText.setTag(payMethodCodes[position]);
		paymentMethodText.setText(payMethodNames[position]);		
	}


	@Override
	public void onClick(View view) {

		int viewId = view.getId();
		Intent intent;

		switch (viewId) {
		case R.id.btnCharge:
			intent = new Intent(this, PointChargeActivity.class);
			intent.putExtra("type", "pay");
			startActivityForResult(intent, 1001);
			break;
		case R.id.btnReg:
			intent = new Intent(this, PointCodeRegActivity.class);
			// The registration screen gets the current balance, or "0" when the detail has none.
			if (!TextUtils.isEmpty(usageDetail.getMyPoint()))
				intent.putExtra("my_point", usageDetail.getMyPoint());
			else
				intent.putExtra("my_point", "0");
			intent.putExtra("type", "pay");			
			startActivityForResult(intent, 1001);
			break;
		case R.id.rlPrecautionPoint:
			startActivity(new Intent(this, PointPrecautionsActivity.class));
			break;
		case R.id.btnUse:
			// Manual entry counts only while "use all" is off. Example: with 8,000 points,
			// entering 20,000 is refused with the over-balance message.
			if (!chkUseAll.isChecked()) {				
				long inputPoint = getInputPoint();							
				long myPoint = getMyPointAmount();								
				// This is the total currently shown, so any points already applied have been
				// subtracted. After applying 10,000 against 25,000, a new entry is checked against
				// 15,000.
				long totalAmt = Long.parseLong(Utils.stripCurrency(this, tvTotal.getText().toString()));

				if (inputPoint > myPoint) {
					Utils.showToastShort(this, getString(R.string.over_mypoint)); 
					break;
				}

				if (inputPoint > totalAmt) {
					Utils.showToastShort(this, getString(R.string.over_pay));
					break;
				} 

				// The box is already unchecked on this path, so this call does not fire
				// onCheckedChanged.
				chkUseAll.setChecked(false);
				applyPointUse(inputPoint);
			}
			break;
		case R.id.btnPayment:
			// Payment needs a loaded detail for its pay number, order type and amounts.
			if (usageDetail == null) {
				Utils.showToastShort(this, getString(R.string.cannot_pay));
				finish();
			}
			else
				onPaymentButtonClicked();
			break;
		case R.id.rlPaymentMethod:
			showPaymentMethodDialog();
			break;
		case R.id.rlSelCoupon:
			showCouponDialog();
			break;
		}
	}


	@Override
	public void onRequestFail() {
		super.onRequestFail();
		Utils.showToastShort(this, getString(R.string.cannot_pay));
		finish();
	}

	private void requestPage(String ret_group_sno) {
		String param = RequestBuilder.buildReturnGroupRequest(this, ret_group_sno);
		webInterface = new WebInterface(this, param, this);
	}

	@Override
	public void onMessage(String jsonStr) {
		// Each reply must carry type, code and data; a missing key or any other exception closes
		// the page. The progress dialog is dismissed on entry and again in finally.
		try {

			if (progressDialog.isShowing())	progressDialog.dismiss();

			JSONObject json = new JSONObject(jsonStr); 
			JSONObject dataObj = json.getJSONObject("data");

			String reqType = json.getString("type");			
			int resultCode = json.getInt("code");
			handleResponse(reqType, resultCode, json, dataObj);

		} catch (JSONException e) {
			Log.e("Common", "onPostReceive JSONException");
			Utils.showToastShort(this, getString(R.string.cannot_pay));
			finish();
		} catch (Exception e) {
			Log.e("Common", "onPostReceive Exception");			
			Utils.showToastShort(this, getString(R.string.cannot_pay));
			finish();
		} finally {
			progressDialog.dismiss();
		}
	}


	private void handleResponse(String reqType, int resultCode, JSONObject json, JSONObject dataObj) throws JSONException {

		// Code -5 sends the user to login and clears the task, so the Back button cannot return
		// here.
		if (resultCode == -5) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			return;
		}
		
		// 쿠폰 적용 금액 확인
		if ( reqType.equals("U070110") ) {
			// On a repricing error the server message is shown, and the fee and total views are
			// redrawn from the loaded detail.
			if (!OrderUtil.isZeroValue(resultCode))	{
				Utils.showToastShort(this, json.getString("msg"));
				showFeeDetails();
				return;
			}			
			applyPriceInfo(dataObj);
		}
		// 상세 조회 결과
		else if ( reqType.equals("U070103") ) {

			// Coupon state is cleared after a fresh detail is shown, so earlier choices do not
			// carry over.
			if (!OrderUtil.showResultError(this, resultCode)) finish();
			else {
				handleUsageResponse(dataObj);				
				resetDiscounts();
			}
		}

		// 결제 완료
		else if ( reqType.equals("U070106") ) {
			// On success this opens the usage screen with CLEAR_TOP and passes the order type.
			if (!OrderUtil.showResultError(this, resultCode)) return;
			Utils.showToastLong(this, getString(R.string.complete_payment));
			Intent intent = new Intent(this, UsageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("ord_type_cd", usageDetail.getOrd_type_cd());
			startActivity(intent);
		}
	}

	
	private void handleUsageResponse(JSONObject dataObj) throws JSONException {
		// Parsing replaces usageDetail, so the promo list must be appended afterwards into the new
		// object.
		parseUsageDetail(dataObj);
		applyPromoInfo(dataObj);
		// The parsed detail is cached (a return under its own number), so the next visit can skip
		// the detail request in initViews.
		UsageManager.getInstance().putUsageDetail(usageDetail, ediGroupSno);
		showFeeDetails();
	}


	/**
	 * Takes the server's coupon pricing. display_discount_fee1 becomes the discount and totalAmt
	 * the new total, both rounded to whole units by "%.0f". A total at or below zero shows as 0,
	 * so -1200.0 shows as "0".
	 */
	private void applyPriceInfo(JSONObject dataObj) throws JSONException {

		// An empty coupon name shows the no-discount label instead.
		if (selectedCouponName.length()==0)
			couponText.setText(getString(R.string.no_general_discount));
		else
			couponText.setText(selectedCouponName);
		
		String pointUseOk = dataObj.getString("pay_use_yn");

		String amount = String.format("%.0f",Double.parseDouble(dataObj.getString("display_discount_fee1")));
		tvCouponPrice.setText(Utils.formatDecimal(amount) + wonUnit);				
		double total = Double.parseDouble(dataObj.getString("totalAmt"));
		String tAmt = String.format("%.0f",total<=0?0:total);		
		tvTotal.setText(Utils.formatDecimal(tAmt) + wonUnit);
	}

	
	/**
	 * Gson maps the top-level fields; each item of "list" is then converted on its own and
	 * appended to the new detail's product list.
	 */
	private void parseUsageDetail(JSONObject dataObj) throws JSONException {

		Gson gson = new Gson();
		usageDetail = gson.fromJson(dataObj.toString(), UsageDetail.class);		
		JSONArray jsonArray = dataObj.getJSONArray("list");

		for (int i = 0; i < jsonArray.length(); i++) {
			UsageDetailProd each = gson.fromJson(jsonArray.get(i).toString(), UsageDetailProd.class);				
			usageDetail.getUsageDetailProds().add(each);				
		}
	}

	
	private void applyPromoInfo(JSONObject dataObj) throws JSONException {

		Gson gson = new Gson();
		
		// lstMyPromoInfo is optional; when it is missing or JSON null no coupons are added.
		if (!dataObj.isNull("lstMyPromoInfo")) {
			JSONArray jsonArray = dataObj.getJSONArray("lstMyPromoInfo");

			for (int i = 0; i < jsonArray.length(); i++) {
				MyPromoInfo each = gson.fromJson(jsonArray.get(i).toString(), MyPromoInfo.class);
				usageDetail.getMyPromoInfo().add(each);
			}
		}
	}


	private void onPaymentButtonClicked() {		
		// Amounts are read back from their labels, so the values sent match what the screen shows.
		String totPay = Utils.stripCurrency(this, tvTotal.getText().toString());
		String myPoint = usageDetail.getMyPoint();
		String givePoint = Utils.stripCurrency(this, tvPointUse.getText().toString());

		// The balance check is skipped when either value is empty.
		if (TextUtils.isEmpty(givePoint) || TextUtils.isEmpty(myPoint))
			;
		else if(PaymentValidator.isGreaterThan(myPoint, givePoint)) {
			Utils.showToastShort(this, getString(R.string.over_mypoint));
			return;
		}		

		// This branch handles a total for which isNothingToPay holds, and pays without a card or
		// account flow. Coupon payment is chosen when no points are used, point payment otherwise,
		// and both send "0" as settAmt.
		if (PaymentValidator.isNothingToPay(totPay)) {

			// A direct settlement needs the detail's pay number. The page also closes when neither
			// points nor a coupon cover the amount.
			if (TextUtils.isEmpty(usageDetail.getPaySno())) {
				Utils.showToastShort(this, getString(R.string.cannot_pay));
				finish();
			} else {
				if (TextUtils.isEmpty(givePoint) || givePoint.equals("0")) {
					if (TextUtils.isEmpty(selectedCoupon)) {
						Utils.showToastShort(this, getString(R.string.cannot_pay));
						finish();
					} else {
						String param = buildPaymentParam("COUPON", "0");
						webInterface = new WebInterface(this, param, this);
					}
				} else {
					String param = buildPaymentParam("POINT", "0");
					webInterface = new WebInterface(this, param, this);
				}
			}
		} else {				
			if (checkPaymentMethodSelected()) {
				String method = paymentMethodText.getTag().toString();
				Intent intent = null;

				// The tag is matched against the first column of OrderUtil.paymentTypeNames rows 0
				// to 3, each mapped to a payment activity. Rows 1 and 3 share one activity, and an
				// unmatched code falls back to the activity for row 0.
				if (method.equals(OrderUtil.paymentTypeNames[0][0]))
					intent = new Intent(this, KCPPaymentActivity.class);				
				else if (method.equals(OrderUtil.paymentTypeNames[1][0]))				
					intent = new Intent(this, KCPAcntPaymentActivity.class);
				else if (method.equals(OrderUtil.paymentTypeNames[2][0]))				
					intent = new Intent(this, WebPaymentActivity.class);				
				else if (method.equals(OrderUtil.paymentTypeNames[3][0]))				
					intent = new Intent(this, KCPAcntPaymentActivity.class);				
				else
					intent = new Intent(this, KCPPaymentActivity.class);				

				// For external methods, the remaining total is passed as settAmt.
				String param = buildPaymentParam(method, totPay);
				openPaymentPage(param, intent);
			}
		}
	}

	
	/**
	 * settAmtUsd is always sent empty. The coupon discount and used points come from their labels,
	 * so these must still show the applied values.
	 */
	private String buildPaymentParam(String payMethod, String settAmt) {

		String userId = PrefManager.getInstance().getUserId(this);
		String settAmtUsd = "";		
		String couponUsePrice = Utils.stripCurrency(this, tvCouponPrice.getText().toString());		
		String payPoint = Utils.stripCurrency(this, tvPointUse.getText().toString());	

		String param = RequestBuilder.buildReturnSettlementRequest(this, 
				retGroupSno,
				usageDetail.getOrd_type_cd(),
				payMethod,
				userId,		
				usageDetail.getPaySno(),
				usageDetail.getOrdNmKor(),		
				settAmt,
				settAmtUsd,
				couponUsePrice,
				payPoint,
				selectedCoupon, repUseYn);

		return param;
	}


	/**
	 * The settlement request goes to the chosen activity as postData together with a fixed API
	 * url; CLEAR_TOP makes the activity reuse an instance already in the back stack.
	 */
	private void openPaymentPage(String param, Intent intent) {
		Utils.showToastShort(this, getString(R.string.prog_pay_returning));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("url", "https://www.parcel-service.example/mobile/API.jsp");		
		intent.putExtra("postData", param);
		startActivity(intent);
	}


	/**
	 * Fills the fee rows from usageDetail. The purchase rows appear only for order type "C". The
	 * return-fee rows need order_data_pay3 "Y", otherwise the page closes as not payable. Both
	 * totals are set to the raw settlement amount, so any coupon or point change shown earlier is
	 * dropped.
	 */
	private void showFeeDetails() {

		if (usageDetail == null) return;

		if ("C".equals(usageDetail.getOrd_type_cd())) {
			findViewById(R.id.llBuyInfo).setVisibility(View.VISIBLE);
			tvRetBuyFeeUsd = (TextView) findViewById(R.id.tvRetBuyFeeUsd);
			tvRetBuyFeeUsd.setText("$ " + usageDetail.getBuy_commission_usd());
			tvRetBuyFee = (TextView) findViewById(R.id.tvRetBuyFee);
			tvRetBuyFee.setText("( " + usageDetail.getBuy_commission() + getString(R.string.no_space_won)+")");

			tvTaxUsd = (TextView) findViewById(R.id.tvTaxUsd);
			tvTaxUsd.setText("$ " + usageDetail.getUs_sales_tax_usd());
			tvTax = (TextView) findViewById(R.id.tvTax);
			tvTax.setText("( " + usageDetail.getUs_sales_tax() + getString(R.string.no_space_won)+")");

			tvShippingUsd = (TextView) findViewById(R.id.tvShippingUsd);
			tvShippingUsd.setText("$ " + usageDetail.getInternal_deli_fee_usd());	
			tvShipping = (TextView) findViewById(R.id.tvShipping);
			tvShipping.setText("( " + usageDetail.getInternal_deli_fee() + getString(R.string.no_space_won)+")");
		}

		if ("Y".equals(usageDetail.getOrder_data_pay3())) {

			tvRetEdiDeliFeeUsd.setText("$ " + usageDetail.getRet_edi_deli_fee_usd());
			tvRetEdiDeliFee.setText("( " + usageDetail.getRet_edi_deli_fee()+getString(R.string.no_space_won)+")");
			tvRetFeeUsd.setText("$ " + usageDetail.getRet_fee_usd());	
			tvRetFee.setText("( " + usageDetail.getRet_fee() + getString(R.string.no_space_won)+")");
		} else {
			Utils.showToastShort(this, getString(R.string.cannot_pay));
			finish();
		}

		// The balance label is left unchanged when the detail has no point value.
		if (!TextUtils.isEmpty(usageDetail.getMyPoint()))
			myPointText.setText(Utils.formatLong(usageDetail.getMyPoint()));

		String amtStr = usageDetail.getSettAmt()+ getString(R.string.no_space_won);
		tvTotal.setText(amtStr);		
		TextView tvRetTotal = (TextView) findViewById(R.id.tvRetTotal);
		tvRetTotal.setText(amtStr);
	}


	private void showCouponDialog() {

		ArrayList<MyPromoInfo> myPromoInfo = usageDetail.getMyPromoInfo();

		// With no promotions the dialog does not open at all.
		if (myPromoInfo==null || myPromoInfo.size() == 0) return;

		// The reset entry is inserted into the detail's own list at index 0 only once, so
		// reopening the dialog does not add it again; this relies on the entry staying first.
		if (!myPromoInfo.get(0).getPromotionId().equals("reset_coupon")) {
			MyPromoInfo each = new MyPromoInfo();
			each.setPromotionId("reset_coupon");
			each.setPromotionNm(getString(R.string.select_coupon));
			myPromoInfo.add(0, each);
		}

		PaymentCouponAdapter adapter = new PaymentCouponAdapter(this, myPromoInfo,
				R.layout.listitem_coupon,  PaymentReturnActivity.this);
		selectDialog = new ListDialog(this, adapter);
		selectDialog.show();		
		selectDialog.setTitleText(R.string.general_discount_coupon);
		selectDialog.hideRightButton();
		selectDialog.setLeftText(R.string.close);		
	}


	private void showPaymentMethodDialog() {

		// payMethod is a "|"-separated code list. Each code takes the display name of the first
		// paymentTypeNames row whose code matches it, and the loop then moves on to the next code.
		payMethodCodes = usageDetail.getPayMethod().split("\\|");
		payMethodNames = new String[payMethodCodes.length];

		loop:
			for (int i = 0; i < payMethodCodes.length; i++) {
				for (int k = 0; k < OrderUtil.paymentTypeNames.length; k++) {					
					if (payMethodCodes[i].equals(OrderUtil.paymentTypeNames[k][0])) {
						payMethodNames[i] = OrderUtil.paymentTypeNames[k][1];
						continue loop;
					}
				}
			}

		if (payMethodCodes.length != payMethodNames.length) {
			Utils.showToastShort(this, getString(R.string.err_payment_method));
			return;
		}

		// The method dialog reuses the coupon list-item layout and reports back through
		// onMethodSelected.
		PaymentMethodAdapter adapter = new PaymentMethodAdapter(this, payMethodNames,
				R.layout.listitem_coupon, PaymentReturnActivity.this);				
		selectDialog = new ListDialog(this, adapter);
		selectDialog.show();		
		selectDialog.setTitleText(R.string.select_payment_method);
		selectDialog.hideRightButton();
		selectDialog.setLeftText(R.string.close);		
	}

}
