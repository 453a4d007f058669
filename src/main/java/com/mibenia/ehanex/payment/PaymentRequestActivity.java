/*
 * Shows the charges for the order held by UsageManager and lets the user pick a payment method
 * before handing off to the next payment screen. initViews binds the views and reads the order,
 * then bindPriceViews fills the purchase and delivery sections, hiding each one whose flag is not
 * Y. Tapping the method row opens a list built from the order's pipe-separated method codes, and
 * the chosen code is kept as the tag of tvPaymentMethod. The payment button reads that tag: codes
 * other than the first three in OrderUtil.paymentTypeNames open PaymentNopassbookActivity, and the
 * rest build post data for WebPaymentActivity.
 */
package com.mibenia.ehanex.payment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.BaseActivity;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebInterface;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.vo.UsageDetail;

/** 결제수단 선택 화면 */
@Deprecated
public class PaymentRequestActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout layoutBuyPayment;

	private TextView tvBuyProduct;
	private TextView tvBuyShipping;
	private TextView tvBuyExcise;
	private TextView tvBuyOther;
	private TextView tvBuyTotal;

	private LinearLayout layoutDeliveryPayment;

	private TextView tvDeliveryShipping;
	private TextView tvDeliveryPacking;
	private TextView tvDeliveryOther;
	private TextView tvDeliveryHeight;
	private TextView tvDeliveryShippingDc;
	private TextView tvDeliveryBuyFees;
	private TextView tvDeliveryTotal;

	private LinearLayout layoutPaymentMethod;

	private TextView tvPaymentMethod;
	private TextView tvDescription;
	private Button btnPayment;

	private UsageDetail usageDetail;

	/** 프로세스 대화상자 */
	private ProgressDialog progressDialog;

	/** 네트워크 모듈 */
	private WebInterface webInterface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers this activity with the base class before super.onCreate runs.
		register(this, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_payment_request;
	}

	@Override
	protected void initViews() {
		
		
	  LogUtil.info("NLC", "여긴오냐2");
	  
		((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.payment_title));
		((TextView) findViewById(R.id.tvTitle)).setGravity(Gravity.CENTER_HORIZONTAL);
		((ImageButton) findViewById(R.id.btnRight)).setVisibility(View.GONE);

		CommonFooterDef common_footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
		common_footer.setButtonOn(R.id.ivUsage);

		layoutBuyPayment = (LinearLayout) findViewById(R.id.llBuyPayment);
		tvBuyProduct = (TextView) findViewById(R.id.tvBProduct);
		tvBuyShipping = (TextView) findViewById(R.id.tvBShipping);
		tvBuyExcise = (TextView) findViewById(R.id.tvBExcise);
		tvBuyOther = (TextView) findViewById(R.id.tvBOther);
		tvBuyTotal = (TextView) findViewById(R.id.tvBTotal);

		layoutDeliveryPayment = (LinearLayout) findViewById(R.id.llDeliveryPayment);
		tvDeliveryShipping = (TextView) findViewById(R.id.tvDShipping);
		tvDeliveryPacking = (TextView) findViewById(R.id.tvDPacking);
		tvDeliveryOther = (TextView) findViewById(R.id.tvDOther);
		tvDeliveryHeight = (TextView) findViewById(R.id.tvDQtHeight);
		tvDeliveryShippingDc = (TextView) findViewById(R.id.tvDShippingDC);
		tvDeliveryBuyFees = (TextView) findViewById(R.id.tvDBuyFees);
		tvDeliveryTotal = (TextView) findViewById(R.id.tvDTotal);

		layoutPaymentMethod = (LinearLayout) findViewById(R.id.llPaymentMethod);
		layoutPaymentMethod.setOnClickListener(this);

		tvPaymentMethod = (TextView) findViewById(R.id.tvPaymentMethod);
		tvDescription = (TextView) findViewById(R.id.tvDescription);

		tvDescription.setText(Html.fromHtml(getString(R.string.activity_payment_request)));

		btnPayment = (Button) findViewById(R.id.btnPayment);

		btnPayment.setOnClickListener(this);

		usageDetail = UsageManager.getInstance().getUsageDetail();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.process_data));
		progressDialog.setOnCancelListener(cancelListener);
		progressDialog.setCanceledOnTouchOutside(false);

		// Called last because it needs usageDetail and every price view assigned above.
		bindPriceViews();
	}

	/** 결제 요금 정보 표시 */
	private void bindPriceViews() {

		String won = getString(R.string.won);

		// getOrderDataPay2 controls the purchase section and getOrderDataPay1 the delivery
		// section; equals is called on each value, so neither may be null.
		if (usageDetail.getOrderDataPay2().equals("Y")) {

			// Each amount is shown as the order's value followed by the won suffix string.
			tvBuyProduct.setText(usageDetail.getFstProdAmt() + won);
			tvBuyShipping.setText(usageDetail.getFstInternalDeliFee() + won);
			tvBuyExcise.setText(usageDetail.getFstUsSalesTax() + won);
			tvBuyOther.setText(usageDetail.getFstCommission() + won);
			tvBuyTotal.setText(usageDetail.getFstSettAmt() + won);

		} else {

			layoutBuyPayment.setVisibility(View.GONE);
		}

		if (usageDetail.getOrderDataPay1().equals("Y")) {

			tvDeliveryShipping.setText(usageDetail.getTotEdiDeliFee() + won);
			tvDeliveryPacking.setText(usageDetail.getHapPackingFee() + won);
			tvDeliveryOther.setText(usageDetail.getCommission() + won);
			// Weight and volume flag are joined directly, without the currency suffix.
			tvDeliveryHeight.setText(usageDetail.getProdWeight() + usageDetail.getVolumeYn());
			tvDeliveryShippingDc.setText(usageDetail.getDiscountFee() + won);
			tvDeliveryBuyFees.setText(usageDetail.getBuyCommission() + won);
			tvDeliveryTotal.setText(usageDetail.getSettAmt() + won);

		} else {

			// requestPayment reads this GONE state to choose between the purchase and the delivery
			// payment.
			layoutDeliveryPayment.setVisibility(View.GONE);
		}
	}

	/** 결제수단 선택 다이얼로그 표시 */
	private void showPaymentMethodDialog() {

		// split takes a regular expression, so the pipe is written as a character class; for
		// example a value A|B gives the two codes A and B.
		final String[] payMethods = usageDetail.getPayMethod().split("[|]");
		final String[] methodNames = new String[payMethods.length];

		for (int i = 0; i < payMethods.length; i++) {

			// Each code is matched against column 0 of paymentTypeNames, and column 1 of the first
			// matching row becomes its display name.
			for (int j = 0; j < OrderUtil.paymentTypeNames.length; j++) {

				if (payMethods[i].equals(OrderUtil.paymentTypeNames[j][0])) {

					methodNames[i] = OrderUtil.paymentTypeNames[j][1];

					break;
				}
			}
		}

		if (payMethods.length != methodNames.length) {

			Utils.showToastShort(this, getString(R.string.err_payment_method));

			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// which indexes both arrays in step, so the tag receives the code and the text its display
		// name.
		builder.setItems(methodNames, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				tvPaymentMethod.setTag(payMethods[which]);
				tvPaymentMethod.setText(methodNames[which]);
			}
		});

		builder.show();
	}

	/** 결제수단마다 결제 페이지로 이동. 
	 * 앞의 세 결제수단이 아니면 무통장입금 화면으로 이동
	 * 그 외에는 postData와 함께 결제 웹페이지로 이동 */
	private void requestPayment() {

	   
	    String url = "https://www.payment-site.example/mobile/API.jsp";
	    
		// The tag is set only from the method dialog, so a null or empty tag means no method has
		// been chosen yet.
		if (tvPaymentMethod.getTag() == null || tvPaymentMethod.getTag().toString().equals("")) {

			Utils.showToastShort(this, getString(R.string.choose_pay_method));

			return;
		}

		String payMethod = tvPaymentMethod.getTag().toString();
		
      
		
		// Only the first three codes of paymentTypeNames go to the web payment page; any other
		// code opens the bank-transfer screen without extras.
		if (!payMethod.equals(OrderUtil.paymentTypeNames[0][0]) && !payMethod.equals(OrderUtil.paymentTypeNames[1][0]) && !payMethod.equals(OrderUtil.paymentTypeNames[2][0])) {

			/** 다른 결제수단 */
			Intent intent = new Intent(this, PaymentNopassbookActivity.class);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(intent);
			
		} else {

			String postData;
			// With the delivery section hidden the purchase total is paid with type B, otherwise
			// the delivery total with type D; so when both sections are shown, delivery is the one
			// charged.
			if (layoutDeliveryPayment.getVisibility() == View.GONE) {

				postData = RequestBuilder.buildLegacyPaymentRequest(this, "B", usageDetail.getEdiGrpSno(), payMethod, Utils.stripCurrency(this, usageDetail.getFstSettAmt()));
				Utils.showToastShort(this, getString(R.string.req_pay_buy));

			} else {

				postData = RequestBuilder.buildLegacyPaymentRequest(this, "D", usageDetail.getEdiGrpSno(), payMethod, Utils.stripCurrency(this, usageDetail.getSettAmt()));
				Utils.showToastShort(this, getString(R.string.req_pay_delivery));
			}

			// CLEAR_TOP is set on both branches, so an existing instance of the target screen is
			// brought forward instead of stacking another.
			Intent intent = new Intent(this, WebPaymentActivity.class);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// WebPaymentActivity receives the target address and the post body as the url and
			// postData extras.
			intent.putExtra("url", url);
			
			intent.putExtra("postData", postData);
			
			
			LogUtil.info("NLC", "url: "+url);
			LogUtil.info("NLC", "postData: "+postData);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// The method row opens the chooser; the button only proceeds once a method tag is set.
		case R.id.llPaymentMethod:

			showPaymentMethodDialog();

			break;

		case R.id.btnPayment:

			requestPayment();

			break;
		}
	}

	/** 취소 버튼 클릭 캔슬 다이얼로그 콜백 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			
			webInterface.cancel();
			progressDialog.dismiss();
		}
	};
}
