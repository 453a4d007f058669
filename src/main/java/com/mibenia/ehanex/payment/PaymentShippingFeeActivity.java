/*
 * Runs the screen where a user pays the delivery fee for the grouped order named by the
 * "edi_grp_sno" extra. It fetches the order detail from the server, lets the user choose a general
 * coupon, an additional coupon, a partner card discount, points and a payment method, and then
 * either settles on the server or opens a payment screen. Server replies arrive in onMessage,
 * which branches on the reply "type": the detail reply fills usageDetail and the fee rows, the
 * discount reply refreshes the fee and total texts, and the completion reply returns to the usage
 * screen. Much of the state lives in view texts and tags (totalText, pointUseText, the coupon fee
 * texts and paymentMethodText's tag), and these are read back when totals are recalculated and
 * requests are built. Coupon, card and point choices clear one another, so their reset methods
 * must run in the orders shown.
 */
package com.mibenia.ehanex.payment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mibenia.ehanex.LoginActivity;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.ListDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.NetworkManager;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebCallback;
import com.mibenia.ehanex.functional.WebInterface;
import com.mibenia.ehanex.point.PointChargeActivity;
import com.mibenia.ehanex.point.PointCodeRegActivity;
import com.mibenia.ehanex.point.PointPrecautionsActivity;
import com.mibenia.ehanex.usage.UsageActivity;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.vo.MyPromoInfo;
import com.mibenia.ehanex.vo.MyRepPromoInfo;
import com.mibenia.ehanex.vo.UsageDetail;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, the use-all checkbox, both coupon adapters, the method
 * adapter and server replies, so every selection and every reply lands in a method of this class.
 */
public class PaymentShippingFeeActivity extends CommunicationBaseActivity implements
		View.OnClickListener, WebCallback,
		PaymentCouponAdapter.OnCouponSelectedListener, PaymentAddCouponAdapter.AddCouponSelectListener,PaymentMethodAdapter.OnMethodSelectedListener, CompoundButton.OnCheckedChangeListener {
	private TextView paymentMethodText;
	private RelativeLayout discountCardLayout;
	private TextView cardNameText;
	private CheckBox agreeCheckBox;
	private TextView couponFeeText;
	private TextView addCouponFeeText;
	private TextView cardFeeText;
	private TextView pointUseText;
	private TextView totalText;
	private Button paymentButton;
	/**
	 * Set from the detail's inspection option in updateOrderView. It picks which card
	 * authentication screen opens and adds one refusal rule in isDiscountCardUsable.
	 */
	private boolean noInspection;
	/**
	 * Card code returned by the card authentication screen. It is passed back as the "cardCd"
	 * extra when that screen is reopened, and resetCardState clears it to an empty string.
	 */
	private String cardCode;
	private ListDialog listDialog;
	/**
	 * Mirrors "cpn_dupl_use_yn" from the last discount reply. The additional coupon row opens only
	 * while it is true, and it stays false until such a reply arrives.
	 */
	private boolean couponDuplicateUse;
	/**
	 * Starts true and resetDiscounts sets it back to true, so the card row stays usable until a
	 * discount reply reports "discount_card_yn" other than "Y".
	 */
	private boolean discountCardYes = true;
	/**
	 * Parallel to payMethodNames: index i of both arrays describes the same method, and
	 * onMethodSelected reads both at the adapter position.
	 */
	private String[] payMethodCodes;
	private String[] payMethodNames;
	private String ediGrpSno;
	/**
	 * Becomes true after a card authentication result. While it is true, requestPayment takes the
	 * card code from cardNameText's tag.
	 */
	private boolean cardApplied;
	/**
	 * When true, the payment button and requestPayment both require the agreement checkbox, and
	 * the card code comes from usageDetail instead of the card row.
	 */
	private boolean thirdPartyAgreeRequired;
	private TextView myPointText;
	private EditText pointEdit;
	private CheckBox useAllPointCheck;
	private Button useButton;
	private String wonUnit;
	/**
	 * The three card flags are set in onActivityResult for their card codes, sent as Y/N by
	 * sendPromoRequest and cleared together by resetCardState.
	 */
	private boolean hanaVivaeCardUsed;
	private boolean happyMobiCardUsed;
	/**
	 * One-shot flag: the next setPointUse call leaves totalText untouched and clears the flag, so
	 * a total taken from a card result is not recalculated.
	 */
	private boolean skipPointUpdate;
	private boolean hanaWideCardUsed;
	private TextView discountTextView;
	private RelativeLayout generalCouponLayout;
	private RelativeLayout addCouponLayout;
	private TextView generalDiscountText;
	private TextView addDiscountText;
	private RelativeLayout paymentMethodLayout;

	/**
	 * An empty string means no coupon is chosen. The Y/N coupon flags in each payment request come
	 * from whether these ids are empty.
	 */
	private String promotionId = "";
	private String repPromotionId = "";
	private String promotionName = "";
	private String repPromotionName = "";
	/**
	 * Event code of the chosen general coupon. With the value "00025", that coupon is kept when a
	 * card result arrives.
	 */
	private String couponEventCode = "";
	private LinearLayout packingFeeLayout;
	/**
	 * Typed view of packingFeeRawList. Each map must hold "fee_nm", "fee_kr" and "fee_usd" for
	 * buildPackingFeeViews.
	 */
	private List<HashMap<String, Object>> packingFeeList;
	/**
	 * Raw "mall_id_cnt" string from the detail reply. A count above zero switches discountTextView
	 * to its HTML text.
	 */
	private String mallIdCount = "";

	private TextView buyCommissionText; // 구매수수료
	private List packingFeeRawList = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		register(this, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_payment_shipping_fee_request;
	}

	@Override
	protected void initViews() {
		LogUtil.info("NLC", "여긴오나");
		packingFeeLayout = (LinearLayout) findViewById(R.id.llShippingPayment);
		// The network check runs before any view binding. Finishing and returning here means no
		// request is sent.
		if (!NetworkManager.getInstance().isNetworkConnected(this)) {
			Utils.showToastShort(this, getString(R.string.error_network));
			finish();
			return;
		}

		// Views are bound before the request goes out, because the reply handlers write into them.
		setupTitleBar();
		bindPaymentMethodView();
		bindDiscountViews();
		bindPointViews();
		bindTotalAndPayment();

		prepareProgressDialog(getString(R.string.process_data));

		totalText = (TextView) findViewById(R.id.tvTotal);
		discountTextView = (TextView) findViewById(R.id.discount_text);
		ediGrpSno = getIntent().getStringExtra("edi_grp_sno");
		// The cached detail, if there is one, is used until handleDetailResponse replaces it with
		// the server copy and stores that copy back in the cache.
		usageDetail = UsageManager.getInstance().getUsageDetail(ediGrpSno);
		requestPaymentDetail(ediGrpSno);
	}

	private void setupTitleBar() {
		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText(getString(R.string.usage_delivery_fee_payment));
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		findViewById(R.id.btnRight).setVisibility(View.GONE);
		CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
		footer.setButtonOn(R.id.ivUsage);
	}

	private void bindPaymentMethodView() {
		paymentMethodLayout = (RelativeLayout) findViewById(R.id.rlPaymentMethod);
		paymentMethodLayout.setOnClickListener(this);
		paymentMethodText = (TextView) findViewById(R.id.tvPaymentMethod);
	}

	private void bindDiscountViews() {
		generalCouponLayout = (RelativeLayout) findViewById(R.id.rlSelCoupon);
		generalCouponLayout.setOnClickListener(this);
		generalDiscountText = (TextView) findViewById(R.id.tvSelectCoupon);
		addCouponLayout = (RelativeLayout) findViewById(R.id.rlSelAddCoupon);
		addCouponLayout.setOnClickListener(this);
		addDiscountText = (TextView) findViewById(R.id.tvSelectAddCoupon);
		discountCardLayout = (RelativeLayout) findViewById(R.id.rlDicountCard);
		discountCardLayout.setOnClickListener(this);
		cardNameText = (TextView) findViewById(R.id.tvDicountCard);
		agreeCheckBox = (CheckBox) findViewById(R.id.chkPersonalInfo);
		couponFeeText = (TextView) findViewById(R.id.tvCouponPrice);
		addCouponFeeText = (TextView) findViewById(R.id.tvAddCouponPrice);
		cardFeeText = (TextView) findViewById(R.id.tvJehuCard);
		buyCommissionText = (TextView) findViewById(R.id.tvBuyCharge);
	}

	private void bindTotalAndPayment() {
		totalText = (TextView) findViewById(R.id.tvTotal);
		paymentButton = (Button) findViewById(R.id.btnPayment);
		paymentButton.setOnClickListener(this);
		wonUnit = getString(R.string.won);
	}

	private void bindPointViews() {
		myPointText = (TextView) findViewById(R.id.tvMyPoint);
		findViewById(R.id.rlPrecautionPoint).setOnClickListener(this);
		findViewById(R.id.btnCharge).setOnClickListener(this);
		findViewById(R.id.btnReg).setOnClickListener(this);
		useButton = (Button) findViewById(R.id.btnUse);
		useButton.setOnClickListener(this);
		pointUseText = (TextView) findViewById(R.id.tvPointUse);
		pointEdit = (EditText) findViewById(R.id.etPoint);
		useAllPointCheck = (CheckBox) findViewById(R.id.chkUseAll);
		useAllPointCheck.setOnCheckedChangeListener(this);
	}

	@Override
	public void onRequestFail() {
		super.onRequestFail();
		LogUtil.info("NLC", "onFailReceive");
		Utils.showToastShort(this, getString(R.string.cannot_pay));
		finish();
	}

	/**
	 * Refreshes the total and point texts from usageDetail and does nothing while it is null. When
	 * the detail's first pay flag is not "Y", the screen closes instead of showing a total.
	 */
	private void updateOrderView() {
		if (usageDetail == null) return;
		// noInspection is true when the option value is "N".
		noInspection = usageDetail.getInspection_option().equals("N");
		wonUnit = getString(R.string.won);
		totalText = (TextView) findViewById(R.id.tvTotal);
		LogUtil.info("NLC", "mUsageDetail.getSettAmt: " + usageDetail.getSettAmt());
		if (usageDetail.getOrderDataPay1().equals("Y")) {
			totalText.setText(usageDetail.getSettAmt() + wonUnit);
		} else {
			LogUtil.info("NLC", "mUsageDetail.getOrderDataPay1() " + usageDetail.getOrderDataPay1());
			Utils.showToastShort(this, getString(R.string.cannot_pay));
			finish();
		}

		// A request status of "00020" hides the payment button.
		if ("00020".equals(usageDetail.getReqStatusCd())) {
			paymentButton.setVisibility(View.GONE);
		}

		// The balance is shown only when the detail has one. getMyPoint later parses this text
		// back, so it must stay numeric once the currency is stripped.
		if (!TextUtils.isEmpty(usageDetail.getMyPoint())) {
			myPointText.setText(Utils.formatLong(usageDetail.getMyPoint()));
		}
	}

	/**
	 * Shows the additional coupon list with a reset entry at the top. Picking any entry calls the
	 * three-argument onCouponSelected.
	 */
	private void showAddCouponDialog() {
		ArrayList<MyRepPromoInfo> list = usageDetail.getMyRepPromoInfos();
		if (list.size() == 0) return;

		// The reset entry is inserted only when the first item is not already one, so showing the
		// same list again does not stack duplicates.
		if (!list.get(0).getPromotionId().equals("reset_add_coupon")) {
			MyRepPromoInfo item = new MyRepPromoInfo();
			item.setPromotionId("reset_add_coupon");
			item.setPromotionNm(getString(R.string.select_add_coupon));
			list.add(0, item);
		}

		PaymentAddCouponAdapter adapter = new PaymentAddCouponAdapter(this, list,
				R.layout.listitem_coupon, this);
		listDialog = new ListDialog(this, adapter);
		listDialog.show();
		listDialog.setTitleText(R.string.add_discount_coupon);
		listDialog.hideRightButtonNow();
		listDialog.setLeftText(R.string.close);
	}

	/**
	 * Follows the same pattern for general coupons: a null or empty list shows nothing, and the
	 * "reset_coupon" entry routes to resetDiscounts in the five-argument onCouponSelected.
	 */
	private void showCouponDialog() {
		ArrayList<MyPromoInfo> list = usageDetail.getMyPromoInfo();
		if (list == null || list.size() == 0)
			return;

		if (!list.get(0).getPromotionId().equals("reset_coupon")) {
			MyPromoInfo item = new MyPromoInfo();
			item.setPromotionId("reset_coupon");
			item.setPromotionNm(getString(R.string.select_coupon));
			list.add(0, item);
		}

		PaymentCouponAdapter adapter = new PaymentCouponAdapter(this, list,
				R.layout.listitem_coupon, this);
		listDialog = new ListDialog(this, adapter);
		listDialog.show();
		listDialog.setTitleText(R.string.general_discount_coupon);
		listDialog.hideRightButtonNow();
		listDialog.setLeftText(R.string.close);
	}

	/**
	 * Builds the choice list from the detail's pipe-separated codes. For example, "A|B" gives two
	 * codes, and each takes the name from the OrderUtil.paymentTypeNames row whose first column
	 * matches it. A code with no matching row keeps a null name.
	 */
	private void showPaymentMethodDialog() {
		// split takes a regular expression, so the pipe is escaped; unescaped, it would split
		// between every character.
		payMethodCodes = usageDetail.getPayMethod().split("\\|");
		payMethodNames = new String[payMethodCodes.length];

		for (int i = 0; i < payMethodCodes.length; i++) {
			for (int j = 0; j < OrderUtil.paymentTypeNames.length; j++) {
				if (payMethodCodes[i].equals(OrderUtil.paymentTypeNames[j][0])) {
					payMethodNames[i] = OrderUtil.paymentTypeNames[j][1];
					break;
				}
			}
		}

		if (payMethodCodes.length != payMethodNames.length) {
			Utils.showToastShort(this, getString(R.string.err_payment_method));
			return;
		}

		PaymentMethodAdapter adapter = new PaymentMethodAdapter(this,
				payMethodNames, R.layout.listitem_coupon, this);
		listDialog = new ListDialog(this, adapter);
		listDialog.show();
		listDialog.setTitleText(R.string.select_payment_method);
		listDialog.hideRightButtonNow();
		listDialog.setLeftText(R.string.close);
	}

	/**
	 * Dispatches each tappable row and button. The guards run in order, and the first one that
	 * fails shows a toast and stops.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlSelCoupon:
			if (!isCouponUsable()) {
				Utils.showToastShort(this, getString(R.string.cannot_use_coupon));
				return;
			}

			showCouponDialog();
			break;
		case R.id.rlSelAddCoupon:
			// The additional coupon needs both the server's duplicate-use permission and a general
			// coupon that is already chosen.
			if (!couponDuplicateUse) {
				Utils.showToastShort(this, getString(R.string.cannot_use_add_coupon));
				return;
			}

			if (promotionId.length() <= 0) {
				Utils.showToastShort(this, getString(R.string.plz_select_coupon));
				return;
			}

			showAddCouponDialog();
			break;
		case R.id.rlPrecautionPoint:
			startActivity(new Intent(this, PointPrecautionsActivity.class));
			break;
		case R.id.rlPaymentMethod:
			if (!TextUtils.isEmpty(usageDetail.getPromotion_code().trim())) {
				// 프로모션 코드 적용시 변경 불가
				Utils.showToastLong(this, getString(R.string.cannot_change));
				return;
			}

			showPaymentMethodDialog();
			break;
		// Point charge and code registration both use request code 1001. That result resets every
		// discount and fetches the detail again.
		case R.id.btnCharge: {
			Intent intent = new Intent(this, PointChargeActivity.class);
			intent.putExtra("type", "pay");
			startActivityForResult(intent, 1001);
		}
			break;
		case R.id.btnReg: {
			Intent intent = new Intent(this, PointCodeRegActivity.class);
			if (!TextUtils.isEmpty(usageDetail.getMyPoint())) {
				intent.putExtra("my_point", usageDetail.getMyPoint());
			} else {
				intent.putExtra("my_point", "0");
			}
			intent.putExtra("type", "pay");
			startActivityForResult(intent, 1001);
		}
			break;
		case R.id.btnUse:
			// Manual entry applies only while use-all is off. The amount is checked against the
			// balance first and then against the current total. For example, 5000 typed with a
			// 3000 balance shows the over-balance toast, and 4000 typed with a 6000 balance and a
			// 3500 total shows the over-payment toast.
			if (!useAllPointCheck.isChecked()) {
				long inputVal = getInputPoint();
				long myPoint = getMyPoint();
				String settAmtText = Utils.stripCurrency(this, totalText.getText().toString());
				long settAmt = Long.parseLong(settAmtText);
				if (inputVal > myPoint) {
					Utils.showToastShort(this, getString(R.string.over_mypoint));
				} else if (inputVal > settAmt) {
					Utils.showToastShort(this, getString(R.string.over_pay));
				} else {
					useAllPointCheck.setChecked(false);
					setPointUse(inputVal);
				}
			}
			break;
		case R.id.rlDicountCard:
			if (!TextUtils.isEmpty(usageDetail.getPromotion_code().trim())) {
				// 프로모션 코드 적용시 변경 불가
				Utils.showToastLong(this, getString(R.string.cannot_change));
				return;
			}

			// The checks run in order: promotion-code lock, card eligibility, then the agreement
			// checkbox. All must pass before an authentication screen opens.
			if (!isDiscountCardUsable()) {
				Utils.showToastShort(this, getString(R.string.cannot_use_discount_card));
				return;
			}

			if (!agreeCheckBox.isChecked()) {
				Utils.showToastShort(this, getString(R.string.select_agree_thirdparty_info));
				return;
			}

			Intent intent = null;
			// A true noInspection opens the fast authentication screen. The promotion ids go
			// with it.
			if (noInspection) {
				intent = new Intent(this, PaymentCardAuthTheFastActivity.class);

				intent.putExtra("hana_vivae_card_use_yn", usageDetail.getHanaVivaeCardUseYn());
				intent.putExtra("happy_mobi_card_use_yn", usageDetail.getHappyMobiCardUseYn());
				intent.putExtra("hana_wide_card_use_yn", usageDetail.getHana_wide_traffic_card_use_yn());
				intent.putExtra("promotion_id", promotionId);
				intent.putExtra("repPromotion_id", repPromotionId);
			} else if (!noInspection) {
				intent = new Intent(this, PaymentCardAuthActivity.class);
			}
			// With CLEAR_TOP, if the target screen is already in the task, the screens above it
			// are removed and that instance is brought forward. Its result returns with request
			// code 1000.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The fee extras are the detail's raw strings. The result sends back recalculated
			// fees.
			intent.putExtra("edi_grp_sno", usageDetail.getEdiGrpSno());
			intent.putExtra("tot_edi_deli_fee", usageDetail.getTotEdiDeliFee());
			intent.putExtra("discount_fee", usageDetail.getDiscountFee());
			intent.putExtra("hap_packing_fee", usageDetail.getHapPackingFee());
			intent.putExtra("etc_commission", usageDetail.getEtcCommission());
			intent.putExtra("buy_commission", usageDetail.getBuyCommission());
			intent.putExtra("cardCd", cardCode);
			startActivityForResult(intent, 1000);
			break;
		case R.id.btnPayment:
			LogUtil.info("NLC", "btnPayment 누름 ");
			if (usageDetail == null) {
				LogUtil.info("NLC", "mUsageDetail null");
				Utils.showToastShort(this, getString(R.string.cannot_pay));
				finish();
				return;
			}

			if (thirdPartyAgreeRequired && !agreeCheckBox.isChecked()) {
				Utils.showToastShort(this, getString(R.string.select_agree_thirdparty_info_for_promotion));
				return;
			}

			// There are three outcomes. "Y" asks for confirmation first, an empty or "0" total
			// delivery fee closes the screen, and anything else pays at once.
			String checkReqPayYn = usageDetail.getCheckReqPayYn();
			if ("Y".equals(checkReqPayYn)) {
				confirmPayment();
			} else if (TextUtils.isEmpty(usageDetail.getTotEdiDeliFee())
					|| "0".equals(usageDetail.getTotEdiDeliFee())) {
				LogUtil.info("NLC", "check_req_pay_yn : " + checkReqPayYn);
				Utils.showToastShort(this, getString(R.string.cannot_pay));
				finish();
			} else {
				requestPayment();
			}
			break;
		}
	}

	/**
	 * OK goes on to payment, and Cancel leaves the screen as it is. The first product's category
	 * decides whether a tax notice comes first, so the detail must hold at least one product.
	 */
	private void confirmPayment() {
		MessageDialog dialog = new MessageDialog(this);
		dialog.setMessage(getString(R.string.fee_pay_ment));
		dialog.show();
		dialog.setTitleText(R.string.fee_title);
		dialog.setLeftText(R.string.ok);
		dialog.setRightText(R.string.cancel);
		dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
		dialog.setRightTextAppearance(this, R.style.whiteText17_bold);
		dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
			@Override
			public void onLeftClick() {
				if (OrderUtil.isSpecialServiceCode(usageDetail.getUsageDetailProds().get(0).getProdCategory())) {
					confirmTaxNotice();
				} else {
					requestPayment();
				}
			}

			@Override
			public void onRightClick() {
			}
		});
	}

	/**
	 * Shows the tax notice with a single OK button; only OK proceeds to requestPayment.
	 */
	private void confirmTaxNotice() {
		MessageDialog dialog = new MessageDialog(this);
		dialog.setMessage(getString(R.string.msg_tv_tax));
		dialog.show();
		dialog.hideTitle();
		dialog.setLeftText(R.string.ok);
		dialog.hideRightButton();
		dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
		dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
			@Override
			public void onLeftClick() {
				requestPayment();
			}

			@Override
			public void onRightClick() {
			}
		});
	}

	/**
	 * Reads the total, the points used and the balance back from the screen. A total that
	 * PaymentValidator accepts as nothing to pay is settled by a server request; any other total
	 * goes to a payment screen with one of two request formats.
	 */
	private void requestPayment() {
		LogUtil.info("NLC", "여긴가2");
		String totAmt = Utils.stripCurrency(this, totalText.getText().toString());
		String multyAmt = usageDetail.getMyPoint();
		String point = Utils.stripCurrency(this, pointUseText.getText().toString());

		// The point comparison runs only when both the points used and the balance are non-empty.
		if (!TextUtils.isEmpty(point) && !TextUtils.isEmpty(multyAmt)) {
			if (PaymentValidator.isGreaterThan(multyAmt, point)) {
				Utils.showToastShort(this, getString(R.string.over_mypoint));
				return;
			}
		}

		// When PaymentValidator.isNothingToPay accepts the total, payment completes on the server
		// with coupons or points through WebInterface. Otherwise an external payment screen is
		// opened.
		if (PaymentValidator.isNothingToPay(totAmt)) {
			// The settle-on-server path needs a payment serial number and either a general coupon
			// or a non-empty point amount. If either is missing, the screen closes.
			String paySno = usageDetail.getPaySno();

			if (TextUtils.isEmpty(paySno) ) {
				LogUtil.info("NLC", "pay_sno: " + paySno);
				Utils.showToastShort(this, getString(R.string.cannot_pay));
				finish();
				return;
			}

			if (TextUtils.isEmpty(promotionId) && TextUtils.isEmpty(point)) {
				LogUtil.info("NLC", "TextUtils.isEmpty(couponId) && TextUtils.isEmpty(usePoint): ");
				Utils.showToastShort(this, getString(R.string.cannot_pay));
				finish();
				return;
			}

			String data = buildCouponRequest();
			// Building WebInterface with this callback issues the request, and the reply arrives
			// in onMessage.
			webInterface = new WebInterface(this, data, this);
			LogUtil.info("NLC", "data : " + data);

		} else {
			if (!hasPaymentMethod())
				return;

			// Any method other than the first paymentTypeNames row sends the displayed coupon,
			// card and point amounts. The first row instead sends a card code and the coupon event
			// code.
			String paymentCode = paymentMethodText.getTag().toString();
			if (!paymentCode.equals(OrderUtil.paymentTypeNames[0][0])) {
				startPaymentActivity(buildDiscountRequest(paymentCode, totAmt));
				return;
			}

			// Without an applied card, the card code is an empty string.
			String cardCd = cardApplied ? cardNameText.getTag().toString() : "";
			if (thirdPartyAgreeRequired) {
				cardCd = usageDetail.getCardCd();
				if (TextUtils.isEmpty(cardCd)) {
					Utils.showToastShort(this, getString(R.string.invalid_prmt_code));
					finish();
					return;
				}
			}


			String data = buildPaymentRequest(paymentCode, totAmt, cardCd);

			startPaymentActivity(data);
			LogUtil.info("NLC", "data : " + null);
		}
	}

	/**
	 * A null or empty tag means no method is chosen, which is why the resets write an empty tag.
	 * The toast is shown here, so callers only return.
	 */
	private boolean hasPaymentMethod() {
		if (paymentMethodText.getTag() != null && !paymentMethodText.getTag().toString().equals("")) {
			return true;
		}
		Utils.showToastShort(this, getString(R.string.choose_pay_method));
		return false;
	}

	/**
	 * Builds the settle-on-server request. Fees come from usageDetail, points come from the point
	 * text, and each coupon flag is "Y" when its id is non-empty. The literals "0", "0" and "D"
	 * pass to RequestBuilder unchanged.
	 */
	private String buildCouponRequest() {
		String ediGrpSno = usageDetail.getEdiGrpSno();
		String paySno = usageDetail.getPaySno();
		String ordNm = usageDetail.getOrdNmKor();
		String tot_edi_deli_fee = Utils.stripCurrency(this, usageDetail.getTotEdiDeliFee());
		String discount_fee = Utils.stripCurrency(this, usageDetail.getDiscountFee());
		String buy_commission = Utils.stripCurrency(this, usageDetail.getBuyCommission());
		String couponYn = promotionId.length() > 0 ? "Y" : "N";
		String addCouponYn = repPromotionId.length() > 0 ? "Y" : "N";
		String pointStr = Utils.stripCurrency(this, pointUseText.getText().toString());

		return RequestBuilder.buildPaymentRequest(this, ediGrpSno,
				paySno, ordNm, tot_edi_deli_fee, discount_fee,
				buy_commission, promotionId, repPromotionId, "0", "0",
				couponYn, addCouponYn, pointStr, "D");
	}

	/**
	 * Clears only the additional coupon texts; the ids are left as they are.
	 */
	private void resetAddCoupon() {
		addDiscountText.setText(R.string.no_add_discount);
		addCouponFeeText.setText("0" + wonUnit);
	}

	/**
	 * Clears both coupons' texts and ids and allows the card again. The payment method is unlocked
	 * only if a card-linked coupon or a card result had locked it, so a method the user chose
	 * freely stays chosen.
	 */
	private void resetDiscounts() {
		generalDiscountText.setText(R.string.no_general_discount);
		addDiscountText.setText(R.string.disable_add_discount);
		couponFeeText.setText("0" + wonUnit);
		addCouponFeeText.setText("0" + wonUnit);

		promotionId = "";
		promotionName = "";
		repPromotionId = "";
		repPromotionName = "";
		couponEventCode = "";
		discountCardYes = true;

		if (!paymentMethodLayout.isClickable()) {
			paymentMethodLayout.setClickable(true);
			paymentMethodText.setTag("");
			paymentMethodText.setText(getString(R.string.no_payment_method));
		}
	}

	/**
	 * Undoes a card result. It clears the card code and flags, re-enables both coupon rows and the
	 * point controls, unlocks and clears the payment method, and unticks the agreement box.
	 */
	private void resetCardState() {
		cardApplied = false;
		cardCode = "";
		cardNameText.setText(R.string.no_card);
		cardNameText.setTag(cardCode);
		hanaVivaeCardUsed = false;
		happyMobiCardUsed = false;
		hanaWideCardUsed = false;
		generalCouponLayout.setEnabled(true);
		addCouponLayout.setEnabled(true);

		paymentMethodLayout.setClickable(true);
		paymentMethodText.setTag("");
		paymentMethodText.setText(getString(R.string.no_payment_method));

		agreeCheckBox.setChecked(false);
		setPointEnabled(true);
	}

	/**
	 * Unticking use-all fires onCheckedChanged, which calls setPointUse(0) and clears the box and
	 * the point text. When use-all is already unticked, the two texts are cleared here directly.
	 */
	private void resetPointInput() {
		if (useAllPointCheck.isChecked()) {
			useAllPointCheck.setChecked(false);
		} else {
			pointEdit.setText("");
			pointUseText.setText("0" + wonUnit);
		}
	}

	/**
	 * Handles a general coupon pick. Points are cleared first, and a card in use is dropped unless
	 * the coupon's event code is "00025". A coupon with creation type "00002" also turns points
	 * off.
	 */
	@Override
	public void onCouponSelected(String promotionId, String promotionName,
								 String eventCd, String repUseYn, String coupon_create_gubun) {
		LogUtil.info("NLC", "여긴오나 ");
		LogUtil.info("NLC", "promotionId :  " + promotionId);
		LogUtil.info("NLC", "promotionName :  " + promotionName);
		LogUtil.info("NLC", "eventCd :  " + eventCd);
		LogUtil.info("NLC", "repUseYn :  " + repUseYn);
		LogUtil.info("NLC", "coupon_create_gubun :  " + coupon_create_gubun);
		listDialog.dismiss();
		resetPointInput();

		// The third card flag counts only when an event code came with the pick; the first two
		// count regardless.
		if ((hanaVivaeCardUsed || happyMobiCardUsed || (hanaWideCardUsed && eventCd != null))
				&& !"00025".equals(eventCd)) {
			resetCardState();
			LogUtil.info("NLC", "여긴오나1 ");
		}

		if ("00002".equals(coupon_create_gubun)) {
			// 포인트 사용중지 처리
			resetPointInput();
			setPointEnabled(false);
			LogUtil.info("NLC", "여긴오나2 ");
		}

		// The reset entry clears both coupons and redraws the total from the detail without asking
		// the server.
		if ("reset_coupon".equals(promotionId)) {
			resetDiscounts();
			updateOrderView();
			LogUtil.info("NLC", "여긴오나3 ");
		} else {
			this.promotionId = promotionId;
			this.promotionName = promotionName;
			// A new general coupon drops any additional coupon, in line with onClick, which opens
			// the additional row only once a general coupon is held.
			this.repPromotionId = "";
			this.repPromotionName = "";
			this.couponEventCode = eventCd;
			// An event code found in the first column of OrderUtil.cardCodeNames locks the method
			// to the first paymentTypeNames row. Any other code unlocks the method and clears the
			// choice.
			String[] arrCardCd = Utils.getColumn(OrderUtil.cardCodeNames, 0);

			boolean bFind = false;
			for (int i = 0; i < arrCardCd.length; i++) {
				if (arrCardCd[i].equals(eventCd)) {
					paymentMethodLayout.setClickable(false);
					paymentMethodText.setTag(OrderUtil.paymentTypeNames[0][0]);
					paymentMethodText.setText(OrderUtil.paymentTypeNames[0][1]);
					bFind = true;
				}
			}

			if (!bFind) {
				paymentMethodLayout.setClickable(true);
				paymentMethodText.setTag("");
				paymentMethodText.setText(getString(R.string.no_payment_method));
			}
			// The server recalculates the discounts for the new ids, and the texts update when its
			// reply reaches onMessage.
			sendPromoRequest();
			LogUtil.info("NLC", "여긴오나 4");

			// These promotion ids show an extra notice after the request is sent.
			if ("20170809E0000161".equals(promotionId)) {
				showMessageDialog(R.string.earlybird_msg1);
			} else if ("20170809E0000062".equals(promotionId) || "20170809E0000063".equals(promotionId)) {
				showMessageDialog(R.string.earlybird_msg2);
			}
		}
	}

	/**
	 * Sends the current coupon ids and the three card flags as "Y"/"N", so the ids and flags must
	 * be set before this is called.
	 */
	private void sendPromoRequest() {
		LogUtil.info("NLC", "여긴오나 6");
		String card1 = hanaVivaeCardUsed ? "Y" : "N";
		String card2 = happyMobiCardUsed ? "Y" : "N";
		String card3 = hanaWideCardUsed ? "Y" : "N";

		String data = RequestBuilder.buildUsageDetailRequest(this,
				usageDetail, promotionId, repPromotionId, card1, card2, card3);

		webInterface = new WebInterface(this, data, this);
	}

	/**
	 * Informational dialog with one OK button whose listener adds no action.
	 */
	private void showMessageDialog(int resId) {
		MessageDialog dialog = new MessageDialog(this);
		dialog.setMessage(getString(resId));
		dialog.show();
		dialog.hideTitle();
		dialog.setLeftText(R.string.ok);
		dialog.hideRightButton();
		dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
		dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
			@Override
			public void onLeftClick() {
			}

			@Override
			public void onRightClick() {
			}
		});
	}

	/**
	 * Picks the payment screen from the chosen method's code. Rows 1 and 3 of paymentTypeNames
	 * share one screen, row 2 opens WebPaymentActivity, and row 0 or any other code opens the
	 * default screen. The server address and post body go along as extras, and this screen stays
	 * beneath it.
	 */
	private void startPaymentActivity(String postData) {
		Utils.showToastShort(this, getString(R.string.req_pay_delivery));
		Intent intent;
		String code = paymentMethodText.getTag().toString();
		LogUtil.info("NLC", "paymentMethod: " + code);
		if (code.equals(OrderUtil.paymentTypeNames[0][0])) {
			intent = new Intent(this, KCPPaymentActivity.class);
		} else if (code.equals(OrderUtil.paymentTypeNames[1][0])) {
			intent = new Intent(this, KCPAcntPaymentActivity.class);
		} else if (code.equals(OrderUtil.paymentTypeNames[2][0])) {
			intent = new Intent(this, WebPaymentActivity.class);
		} else if (code.equals(OrderUtil.paymentTypeNames[3][0])) {
			intent = new Intent(this, KCPAcntPaymentActivity.class);
		} else {
			intent = new Intent(this, KCPPaymentActivity.class);
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("url", "https://www.service.example/mobile/API.jsp");
		intent.putExtra("postData", postData);
		LogUtil.info("NLC", "Common.SERVER_URL: https://www.service.example/mobile/API.jsp");
		LogUtil.info("NLC", "postData: " + postData);
		startActivity(intent);
	}

	/**
	 * Builds the request for the first payment type. The card code and coupon event code are sent,
	 * and the three amount slots that buildDiscountRequest fills from the screen are sent as "0".
	 */
	private String buildPaymentRequest(String paymentCode, String totAmt, String cardCd) {
		String ediGrpSno = usageDetail.getEdiGrpSno();
		String email = PrefManager.getInstance().getEmail(this);
		String couponYn = promotionId.length() > 0 ? "Y" : "N";
		String addCouponYn = repPromotionId.length() > 0 ? "Y" : "N";
		String pointStr = Utils.stripCurrency(this, pointUseText.getText().toString());

		return RequestBuilder.buildPaymentCompleteRequest(
				this, "D", ediGrpSno, paymentCode, totAmt, email,
				promotionId, repPromotionId, "0", "0",
				couponYn, addCouponYn, "0", cardCd, couponEventCode, pointStr);
	}

	/**
	 * Builds the request for other payment types. The coupon, additional coupon, card and point
	 * amounts are read back from their display texts, so those texts must reduce to plain numbers
	 * under stripCurrency.
	 */
	private String buildDiscountRequest(String paymentCode, String totAmt) {
		String ediGrpSno = usageDetail.getEdiGrpSno();
		String email = PrefManager.getInstance().getEmail(this);

		String couponFee = Utils.stripCurrency(this, couponFeeText.getText().toString());
		String addCouponFee = Utils.stripCurrency(this, addCouponFeeText.getText().toString());
		String couponYn = promotionId.length() > 0 ? "Y" : "N";
		String addCouponYn = repPromotionId.length() > 0 ? "Y" : "N";
		String cardDiscFee = Utils.stripCurrency(this, cardFeeText.getText().toString());
		String pointStr = Utils.stripCurrency(this, pointUseText.getText().toString());

		String data = RequestBuilder.buildPaymentWithPromotionRequest(this,
				"D", ediGrpSno,
				paymentCode, totAmt, email,
				promotionId, repPromotionId, couponFee, addCouponFee,
				couponYn, addCouponYn, cardDiscFee, pointStr);

		return data;
	}

	/**
	 * Handles an additional coupon pick. Points are cleared, the id is set or cleared by the reset
	 * entry, and the server recalculates with the current card flags.
	 */
	@Override
	public void onCouponSelected(String repromotionId, String repPromotionName, String repUseYn) {
		listDialog.dismiss();
		resetPointInput();

		if ("reset_add_coupon".equals(repromotionId)) {
			this.repPromotionId = "";
			this.repPromotionName = "";
		} else {
			this.repPromotionId = repromotionId;
			this.repPromotionName = repPromotionName;
		}
		sendPromoRequest();
		if ("20170809E0000161".equals(repromotionId)) {
			showMessageDialog(R.string.earlybird_msg1);
		} else if ("20170809E0000062".equals(repromotionId) || "20170809E0000063".equals(repromotionId)) {
			showMessageDialog(R.string.earlybird_msg2);
		}
	}

	/**
	 * The position indexes the parallel arrays built in showPaymentMethodDialog. The tag holds the
	 * code and the text holds the name.
	 */
	@Override
	public void onMethodSelected(int position) {
		listDialog.dismiss();
		paymentMethodText.setTag(payMethodCodes[position]);
		paymentMethodText.setText(payMethodNames[position]);
	}

	/**
	 * Handles each server reply. "data", "type" and "code" are read first, and a missing one
	 * throws into the catch, which closes the screen. Code -5 sends the user to login with the
	 * task cleared, and other codes are dispatched by type. The progress dialog is dismissed in
	 * finally in every case.
	 */
	@Override
	public void onMessage(String result) {
		LogUtil.info("NLC", "PaymentShipping : " + result);
		try {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			JSONObject json = new JSONObject(result);
			JSONObject data = json.getJSONObject("data");
			String type = json.getString("type");
			int code = json.getInt("code");

			LogUtil.info("NLC", "type : " + type);

			if (type.equals("U010102")) {
				// The fee rows are built before the result code is checked, from the nested JSON
				// converted into plain maps and lists.
				packingFeeRawList = jsonArrayToList(data.getJSONArray("lstPackingFee"));
				packingFeeList = (List<HashMap<String, Object>>) packingFeeRawList.stream().map(o -> (HashMap<String, Object>) o).collect(Collectors.toList());
				buildPackingFeeViews();
			}

			if ("U010102".equals(type)) {
				mallIdCount = data.getString("mall_id_cnt");
				// The count must parse as an integer; a non-numeric value throws into the catch
				// and closes the screen.
				if (mallIdCount != null && Integer.parseInt(mallIdCount) > 0) {
					discountTextView.setText(Html.fromHtml(getString(R.string.shipping_payment_discount_amz)));
				}
			}

			if (code != -5) { //재로그인
				switch (type) {
					case "U010102":
						// If OrderUtil.showResultError returns false the screen closes; if it
						// returns true the detail is loaded.
						if (!OrderUtil.showResultError(this, code)) {
							finish();
						} else {
							handleDetailResponse(data);
						}
						break;
					case "U010118":
						// A code that is not zero shows the server's "msg", restores the total
						// from the detail and clears both coupons. A zero code applies the new
						// discounts.
						if (!OrderUtil.isZeroValue(code)) {
							Utils.showToastLong(this, json.getString("msg"));
							updateOrderView();
							resetDiscounts();
						} else {
							applyDiscountResponse(data); }
						break;
					// Completion reply: on success the usage list comes forward with the order
					// type. The screen closes either way.
					case "U030401":
						if (OrderUtil.showResultError(this, code)) {
							Intent intent = new Intent(this, UsageActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("ord_type_cd", usageDetail.getOrd_type_cd());
							startActivity(intent);
						}
						finish();
						break;
					// Any other reply type closes the screen.
					default:
						LogUtil.info("NLC", "Default");
						Utils.showToastLong(this, getString(R.string.cannot_pay));
						finish();
						break;
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		} catch (Exception e) {
			LogUtil.info("NLC", "catch : " + e.getMessage());
			Utils.showToastShort(this, getString(R.string.cannot_pay));
			finish();
		} finally {
			progressDialog.dismiss();
		}

	}

	/**
	 * 배송료, 부가서비스 부분 item 생성
	 */
	private void buildPackingFeeViews() {
		// Adds one row per fee to the fee layout: a dot, the fee name, the amount on the right and
		// a 3-pixel rule along the bottom. Rows are added after whatever the layout already holds.
		for (int i = 0; i < packingFeeList.size(); i++) {
			RelativeLayout relativeLayout = new RelativeLayout(this);
			ImageView iv_dot = new ImageView(this);
			TextView tv_title = new TextView(this);
			TextView tv_fee = new TextView(this);
			TextView lineTxt = new TextView(this);
			iv_dot.setImageResource(R.drawable.dot_gray);
			// The dot needs an id so that the title's RIGHT_OF rule can refer to it. The id only
			// has to be distinct within its own row.
			iv_dot.setId(i + 1);
			tv_title.setText(packingFeeList.get(i).get("fee_nm").toString());
			lineTxt.setBackgroundColor(Color.parseColor("#cbced2"));
			relativeLayout.setBackgroundColor(Color.parseColor("#f7f7f7"));
			relativeLayout.addView(iv_dot);
			relativeLayout.addView(tv_title);
			relativeLayout.addView(tv_fee);
			relativeLayout.addView(lineTxt);

			RelativeLayout.LayoutParams dot = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams title = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams line = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3);
			RelativeLayout.LayoutParams fee = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The row height is 80 pixels. The margins below are also raw pixels and are not
			// scaled for density.
			RelativeLayout.LayoutParams parent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					80);

			title.addRule(RelativeLayout.RIGHT_OF, iv_dot.getId());
			title.addRule(RelativeLayout.CENTER_VERTICAL);

			line.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			fee.setMargins(0, 0, 15, 0);
			fee.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			fee.addRule(RelativeLayout.CENTER_VERTICAL);

			dot.setMargins(40, 0, 7, 0);
			dot.addRule(RelativeLayout.CENTER_VERTICAL);

			iv_dot.setLayoutParams(dot);
			tv_title.setLayoutParams(title);
			tv_fee.setLayoutParams(fee);
			lineTxt.setLayoutParams(line);
			relativeLayout.setLayoutParams(parent);

			tv_title.setTextColor(Color.parseColor("#555555"));
			tv_title.setTextSize(15);

			// Shows the won and dollar amounts as received; for example, fee_kr 3000 and fee_usd
			// 2.5 give "3000원 (2.5USD)". A missing key throws on toString, and onMessage then
			// closes the screen.
			tv_fee.setText(packingFeeList.get(i).get("fee_kr").toString() + "원 (" + packingFeeList.get(i).get("fee_usd").toString() + "USD)");
			tv_fee.setTextColor(Color.parseColor("#0081a1"));

			packingFeeLayout.addView(relativeLayout);
		}
	}

	/**
	 * Replaces usageDetail with a new object that Gson builds from the whole reply, then appends
	 * each entry of "list" as a product. "list" must be present.
	 */
	private void parseUsageDetail(JSONObject data) throws JSONException {
		Gson gson = new Gson();
		usageDetail = gson.fromJson(data.toString(), UsageDetail.class);
		JSONArray detailArray = data.getJSONArray("list");
		for (int i = 0; i < detailArray.length(); i++) {
			UsageDetailProd item = gson.fromJson(detailArray.get(i).toString(),
					UsageDetailProd.class);
			usageDetail.getUsageDetailProds().add(item);
		}
	}

	/**
	 * Appends additional coupons to the new detail. If the key is absent or null, the list is left
	 * as it is.
	 */
	private void parseRepPromoInfos(JSONObject data) throws JSONException {
		Gson gson = new Gson();
		if (!data.isNull("lstMyRepPromoInfo")) {
			JSONArray array = data.getJSONArray("lstMyRepPromoInfo");
			for (int i = 0; i < array.length(); i++) {
				MyRepPromoInfo promo = gson.fromJson(array.get(i).toString(),
						MyRepPromoInfo.class);
				usageDetail.getMyRepPromoInfos().add(promo);
			}
		}
	}

	/**
	 * Works the same way for general coupons under "lstMyPromoInfo".
	 */
	private void parsePromoInfos(JSONObject data) throws JSONException {
		Gson gson = new Gson();
		if (!data.isNull("lstMyPromoInfo")) {
			JSONArray array = data.getJSONArray("lstMyPromoInfo");
			for (int i = 0; i < array.length(); i++) {
				MyPromoInfo promo = gson.fromJson(array.get(i).toString(),
						MyPromoInfo.class);
				usageDetail.getMyPromoInfo().add(promo);
			}
		}
	}

	/**
	 * Applies a discount reply. The labels fall back to the no-discount texts when no coupon name
	 * is held, and each amount is rounded to whole won, so "1500.6" shows as 1501. The total is
	 * clamped at zero, so -200 shows as 0.
	 */
	private void applyDiscountResponse(JSONObject data) throws JSONException {
		if (promotionName.length() == 0) {
			generalDiscountText.setText(getString(R.string.no_general_discount));
		} else {
			generalDiscountText.setText(promotionName);
		}

		if (repPromotionName.length() == 0) {
			addDiscountText.setText(getString(R.string.no_add_discount));
		} else {
			addDiscountText.setText(repPromotionName);
		}

		discountCardYes = "Y".equals(data.getString("discount_card_yn"));

		double discountFee1 = Double.parseDouble(data.getString("display_discount_fee1"));
		String discountFee1Text = String.format("%.0f", discountFee1);
		couponFeeText.setText(Utils.formatDecimal(discountFee1Text) + wonUnit);

		double discountFee2 = Double.parseDouble(data.getString("display_discount_fee2"));
		String discountFee2Text = String.format("%.0f", discountFee2);
		addCouponFeeText.setText(Utils.formatDecimal(discountFee2Text) + wonUnit);

		double discountFee3 = Double.parseDouble(data.getString("display_discount_fee3"));
		String discountFee3Text = String.format("%.0f", discountFee3);
		cardFeeText.setText(Utils.formatDecimal(discountFee3Text) + wonUnit);

		double totalAmt = Double.parseDouble(data.getString("totalAmt"));
		if (totalAmt <= 0) {
			totalAmt = 0;
		}

		String totalAmtText = String.format("%.0f", totalAmt);

		totalText.setText(Utils.formatDecimal(totalAmtText) + wonUnit);
		couponDuplicateUse = "Y".equals(data.getString("cpn_dupl_use_yn"));
	}

	/**
	 * Converts a JSONArray recursively. Nested arrays become lists, nested objects become maps,
	 * JSON null becomes null, and strings, numbers and booleans pass through.
	 */
	public static List jsonArrayToList(JSONArray array) throws JSONException {
		List list = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			list.add(jsonValueToJava(array.get(i)));
		}
		return list;
	}

	/**
	 * Converts an object in the same way; each key keeps its name.
	 */
	public static Map<String, Object> jsonObjectToMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();

		Iterator<String> keys = object.keys();

		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, jsonValueToJava(object.get(key)));
		}
		return map;
	}

	/**
	 * Conversion step shared by both converters; the recursion goes as deep as the JSON nesting.
	 */
	private static Object jsonValueToJava(Object object) throws JSONException {
		if (object == JSONObject.NULL) {
			return null;
			// Boolean, Number, String 는 변환 불필요
		} else if (object instanceof JSONObject) {
			return jsonObjectToMap((JSONObject) object);
		} else if (object instanceof JSONArray) {
			return jsonArrayToList((JSONArray) object);
		} else {
			return object;
		}
	}

	/**
	 * Order matters here. parseUsageDetail replaces usageDetail, so the promotion lists must be
	 * appended afterwards, and the cache and views are updated only once the object is complete.
	 */
	private void handleDetailResponse(JSONObject data) throws JSONException {
		parseUsageDetail(data);
		parseRepPromoInfos(data);
		parsePromoInfos(data);

		UsageManager manager = UsageManager.getInstance();
		manager.putUsageDetail(usageDetail, ediGrpSno);

		updateOrderView();
	}

	/**
	 * Requests the group's detail; the reply is handled in onMessage. It is called when the screen
	 * starts and again after a point charge or registration.
	 */
	private void requestPaymentDetail(String ediGrpSno) {
		String data = RequestBuilder.buildGroupInfoRequest(this, ediGrpSno);
		webInterface = new WebInterface(this, data, this);
	}

	/**
	 * Writes the amount into the edit box and the point text; zero leaves the box empty. Unless
	 * skipPointUpdate is set, the total is recomputed from the detail's settlement amount rather
	 * than from the current total text, so repeated calls do not subtract points twice.
	 */
	private void setPointUse(long point) {
		if (point == 0) {
			pointEdit.setText("");
		} else {
			String val = "" + point;
			pointEdit.setText(val);
		}

		String pointVal = String.valueOf(point);
		pointUseText.setText(Utils.formatLong(pointVal) + wonUnit);

		if (!skipPointUpdate) {
			// The total is the settlement amount minus the coupon discounts and the points used.
			// For example, a settlement of 12000 with no coupon and 3000 points shows 9000;
			// getZeroPointUse always contributes 0.
			String totalVal = String.valueOf(getSettlementAmount() - getCouponDiscount() - getZeroPointUse() - point);
			totalText.setText(Utils.formatLong(totalVal) + wonUnit);
		} else {
			// In onActivityResult, the card total is written and the flag is set, and then
			// setPointEnabled(false) calls setPointUse(0). That call keeps the card total and
			// clears the flag here.
			skipPointUpdate = false;
		}
	}

	/**
	 * Disabling first sets points to zero and unticks use-all. Enabling only unlocks the controls.
	 */
	private void setPointEnabled(boolean enable) {
		if (!enable) {
			setPointUse(0);
			useAllPointCheck.setChecked(enable);
		}
		useAllPointCheck.setEnabled(enable);
		useButton.setEnabled(enable);
		pointEdit.setEnabled(enable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1000:
					// An OK result with no data restarts this screen with its original intent,
					// which drops every selection.
					if (data == null) {
						Utils.showToastShort(this, getString(R.string.finish_cancel_auth));
						final Intent intent = getIntent();
						finish();
						startActivity(intent);
						return;
					}
					Bundle bundle = data.getExtras();
					// The fee strings from the authentication screen are shown as given. The card
					// code must be present, because it is compared below.
					String discountFee = bundle.getString("discount_fee");
					String buyCommission = bundle.getString("buy_commission");
					String discountFee1 = bundle.getString("display_discount_fee1");
					String discountFee2 = bundle.getString("display_discount_fee2");
					String discountFee3 = bundle.getString("display_discount_fee3");
					String totalAmt = bundle.getString("totalAmt");
					String cardCode = bundle.getString("cardCd");
					this.cardCode = cardCode;

					buyCommissionText.setText(Utils.formatLong(buyCommission) + wonUnit);

					cardFeeText.setText(Utils.formatDecimal(discountFee3) + wonUnit);

					// Each known card code gets its label, and codes "00007", "00009" and "00011"
					// also set the card flags that sendPromoRequest sends. Any other code keeps
					// the previous label.
					if (cardCode.equals("00001")) {
						cardNameText.setText(getString(R.string.ibk_card));
					} else if (cardCode.equals("00010")) {
						cardNameText.setText(getString(R.string.kb_global_card));
					} else if (cardCode.equals("00007")) {
						cardNameText.setText(getString(R.string.hana_viva));
						hanaVivaeCardUsed = true;
					} else if (cardCode.equals("00009")) {
						cardNameText.setText(getString(R.string.happy_mobi));
						happyMobiCardUsed = true;
					} else if (cardCode.equals("00011")) {
						cardNameText.setText(getString(R.string.hana_wide_traffic));
						hanaWideCardUsed = true;
					}
					cardNameText.setTag(cardCode);

					// The general coupon's id survives only when its event code is "00025";
					// otherwise the id is dropped and its amount shows the card result's value.
					if (!"00025".equals(couponEventCode)) {
						// 제휴카드 이외의 쿠폰 초기화
						Utils.showToastShort(this, getString(R.string.cannot_use_jehucard_with_other));
						generalDiscountText.setText(R.string.no_general_discount);
						couponFeeText.setText(Utils.formatDecimal(discountFee1) + wonUnit);
						promotionId = "";
						promotionName = "";
						paymentMethodText.setText(getString(R.string.no_payment_method));
					}
					// The additional coupon is dropped after every card result.
					addCouponLayout.setEnabled(false);
					addDiscountText.setText(R.string.disable_add_discount);
					addCouponFeeText.setText(Utils.formatDecimal(discountFee2) + wonUnit);
					repPromotionId = "";
					repPromotionName = "";

					// If none of the three flagged cards is in use, the general coupon row is
					// disabled as well.
					if (!hanaVivaeCardUsed && !happyMobiCardUsed && !hanaWideCardUsed) {
						generalCouponLayout.setEnabled(false);
						generalDiscountText.setText(R.string.disable_general_discount);
					} else {
						generalCouponLayout.setEnabled(true);
					}
					// The card locks the payment method to the first paymentTypeNames row.
					cardApplied = true;
					paymentMethodLayout.setClickable(false);
					paymentMethodText.setTag(OrderUtil.paymentTypeNames[0][0]);
					paymentMethodText.setText(OrderUtil.paymentTypeNames[0][1]);

					// These steps must keep their order so that skipPointUpdate protects the card
					// total (see setPointUse).
					useAllPointCheck.setChecked(false);
					totalText.setText(Utils.formatDecimal(totalAmt) + wonUnit);
					skipPointUpdate = true;

					setPointEnabled(false);
					break;
				// A charge or registration changes the balance, so every selection is undone and
				// the detail is fetched again.
				case 1001:
					resetCardState();
					resetDiscounts();
					resetAddCoupon();
					resetPointInput();
					requestPaymentDetail(ediGrpSno);
					break;
			}
		}
	}

	/**
	 * An empty box counts as zero points.
	 */
	private long getInputPoint() {
		String val = pointEdit.getText().toString();
		if (TextUtils.isEmpty(val)) {
			return 0;
		}
		return Long.parseLong(val);
	}

	/**
	 * The balance is parsed from its display text, not from usageDetail.
	 */
	private long getMyPoint() {
		return Long.parseLong(Utils.stripCurrency(this, myPointText.getText().toString()));
	}

	private long getSettlementAmount() {
		return Long.parseLong(Utils.stripCurrency(this, usageDetail.getSettAmt()));
	}

	private long getZeroPointUse() {
		return 0;
	}

	/**
	 * Sums both coupon amounts from their display texts; for example, 1000 and 500 give 1500. An
	 * empty amount counts as zero.
	 */
	private long getCouponDiscount() {
		String fee1 = Utils.stripCurrency(this, couponFeeText.getText().toString());
		String fee2 = Utils.stripCurrency(this, addCouponFeeText.getText().toString());
		return (TextUtils.isEmpty(fee1) ? 0 : Long.parseLong(fee1))
				+ (TextUtils.isEmpty(fee2) ? 0 : Long.parseLong(fee2));
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		switch (compoundButton.getId()) {
			case R.id.chkUseAll:
				if (isChecked) {
					// Use-all applies the smaller of the settlement amount less the coupon
					// discounts and the available points. For example, a settlement of 5000 with
					// 8000 points applies 5000, and a settlement of 9000 with 8000 points applies
					// 8000.
					long settAmt = getSettlementAmount() - getCouponDiscount() - getZeroPointUse();
					long myPoint = getMyPoint();
					if (settAmt > myPoint) {
						setPointUse(myPoint);
					} else {
						setPointUse(settAmt);
					}
				} else {
					setPointUse(0);
				}
				break;
		}
	}

	/**
	 * Coupons need a non-empty discount fee from the detail, with commas removed, so "1,200"
	 * becomes 1200. A fee above zero allows coupons only for event codes "00003", "00005", "00008"
	 * and "00013"; a fee of zero or less allows them for any code.
	 */
	private boolean isCouponUsable() {
		String discountFee = usageDetail.getDiscountFee().replace(",", "");

		if (!TextUtils.isEmpty(discountFee)) {
			if (Integer.parseInt(discountFee) > 0) {
				String eventCode = usageDetail.getEdiEventCd();
				// 할인금액이 있으면 아래 이벤트 코드에서만 쿠폰 사용 가능
				if (!eventCode.equals("00003") && !eventCode.equals("00005") && !eventCode.equals("00008") && !eventCode.equals("00013")) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Decides whether the card row may open. A total of exactly zero won is judged first and is
	 * allowed only when the points used equal the settlement amount, as with 9000 points on a 9000
	 * settlement. Otherwise the checks run in order and the first match refuses. The "N"
	 * partner-card flag also disables and relabels the row, and a method tag equal to the sixth
	 * paymentTypeNames row refuses as well.
	 */
	private boolean isDiscountCardUsable() {
		// 쿠폰 금액이 모두 차감되어 '0원'일 경우
		String totalAmt = totalText.getText().toString();
		if (totalAmt.equals("0" + getString(R.string.won))) {
			String usePoint = Utils.stripCurrency(this, pointUseText.getText().toString());

			if ("0".equals(usePoint)) { // 포인트 사용하지 않음 : 쿠폰 금액으로 인해 '0원'
				return false;
			}

			// 포인트 사용금액이 결제금액과 동일
			String settAmt = Utils.stripCurrency(this, usageDetail.getSettAmt());
			if (settAmt.equals(usePoint)) {
				return true;
			} else {
				return false;
			}
		}

		if ("00002".equals(usageDetail.getBound_gubun())) {
			return false;
		} else if (!discountCardYes) { // discount_card_yn
			return false;
		} else if (noInspection
				&& usageDetail.getHanaVivaeCardUseYn().equals("N")
				&& usageDetail.getHappyMobiCardUseYn().equals("N")
				&& usageDetail.getHana_wide_traffic_card_use_yn().equals("N")) {
			return false;
		} else if ("N".equals(usageDetail.getJehucard_use_yn())) {
			discountCardLayout.setEnabled(false);
			cardNameText.setText(R.string.disable_discount_card);
			return false;
		} else if (paymentMethodText.getTag() != null) {
			return !paymentMethodText.getTag().toString().equals(OrderUtil.paymentTypeNames[5][0]);
		}

		return true;
	}
}
