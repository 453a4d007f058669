/*
 * Runs the payment screen for one shipping request group, whose key arrives as the "edi_grp_sno"
 * intent extra. The group's UsageDetail comes from the UsageManager cache or, on a miss, from a
 * server request answered in onMessage. The user then picks a general coupon, an add-on coupon, a
 * discount card (checked by a separate card-auth screen), a payment method and points. Each coupon
 * change sends a recalculation request whose reply rewrites the discount and total texts. The
 * amount texts on screen are also the state: they are parsed back with stripCurrency for totals,
 * checks and the payment request. Payment is either sent straight to the server when nothing is
 * left to pay, or handed to a method-specific payment activity as post data.
 */
package com.mibenia.ehanex.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, checkbox, web-response and dialog-selection listener, so every
 * callback below reads and changes the same instance fields and view texts.
 */
public class PaymentShippingActivity extends CommunicationBaseActivity implements View.OnClickListener, WebCallback, PaymentCouponAdapter.OnCouponSelectedListener,
								PaymentAddCouponAdapter.AddCouponSelectListener, PaymentMethodAdapter.OnMethodSelectedListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Group key from the intent, used both as the UsageManager cache key and as the parameter of
	 * every reload request.
	 */
	private String ediGrpSno;

	/**
	 * Shown payable total. btnUse and submitPayment parse this text back, so whatever it shows is
	 * the amount that gets checked and sent.
	 */
	private TextView totalText;

	private RelativeLayout discountCardLayout;
	private TextView discountCardText;
	private RelativeLayout paymentMethodLayout;
	private TextView paymentMethodText;
	private RelativeLayout buyChargeLayout;
	private TextView buyChargeText;
	/**
	 * Shown general-coupon, add-coupon and card discounts. sumDiscounts and the request builders
	 * parse these texts back, so each must always hold a number followed by wonUnit.
	 */
	private TextView couponPriceText, addCouponPriceText, jehuCardText;
	private RelativeLayout generalCouponLayout;
	private TextView generalCouponLabel;
	private RelativeLayout addCouponLayout;
	private TextView addCouponLabel;

	private TextView shippingFeeText;
	private TextView shippingDiscountText;
	private TextView shippingHapPackingText;
	private TextView otherFeeText;
	private TextView weightText;
	private TextView volumeText;
	/**
	 * Currency suffix added to every amount; stripCurrency must remove it before any of these
	 * texts is parsed.
	 */
	private String wonUnit;

	// 일반쿠폰(promotion_id)
	private String promotionId = "";
	/**
	 * An empty string means no coupon is chosen; the request builders derive their "Y"/"N" used
	 * flags from the length of these IDs.
	 */
	private String repPromotionId = "";
	// 선택한 일반쿠폰과 단골쿠폰
	private String generalCouponName = "";
	/**
	 * Coupon names shown in the labels once a recalculation reply succeeds.
	 */
	private String addCouponName = "";
	// 제휴카드 사용여부
	private boolean discountCardUsed;
	/**
	 * Card code returned by the last card authentication and passed back in the "cardCd" extra the
	 * next time card auth is opened.
	 */
	private String selectedCardCd;
	/**
	 * Set only when card auth returns code 00007, 00009 or 00011. They are sent as "Y"/"N" in
	 * coupon requests, and while any of them is true the general coupon row stays enabled after
	 * card auth.
	 */
	private boolean hanaVivaeUsed, happyMobiUsed, hanaWideUsed;
	/**
	 * Parallel arrays filled by showPaymentMethodDialog; onMethodSelected indexes both with the
	 * same list position.
	 */
	private String payMethodCodes[];
	private String payMethodNames[];
	private ListDialog listDialog;
	/**
	 * addCouponUsable comes from cpn_dupl_use_yn and discountCardYn from discount_card_yn.
	 * discountCardYn starts true, so the card is allowed before any coupon reply arrives.
	 */
	private boolean addCouponUsable, discountCardYn = true;
	private Button payButton;
	/**
	 * True when the inspection option is "N"; it chooses which card-auth activity opens and adds
	 * extra card checks.
	 */
	private boolean noInspection;
	/**
	 * Event code of the chosen general coupon. "00025" lets that coupon survive a card
	 * authentication.
	 */
	private String eventCd = "";
	private TextView discountText;
	private String mallIdCnt = "";
	private CheckBox personalInfoCheck;

	/**
	 * Set when the usage detail carries a promotion code. Card payment is then forced and the
	 * consent checkbox must be ticked before paying.
	 */
	private boolean promoCodeUsed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		register(this, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_payment_shipping_request;
	}

	@Override
	protected void initViews() {
		LogUtil.info("NLC", "여긴오나");
		final NetworkManager networkManager = NetworkManager.getInstance();

		// Without a network the screen closes before any view is bound, so nothing below runs.
		if (!networkManager.isNetworkConnected(this)) {
			Utils.showToastShort(this, getString(R.string.error_network));
			finish();
			return;
		}

		// All binding has to finish before applyUsageDetail, because that method writes into these
		// views and bindPriceViews sets wonUnit and payButton.
		initTitleBar();
		bindShippingViews();
		bindCouponViews();
		bindPaymentViews();

		bindPointViews();

		bindPriceViews();

		prepareProgressDialog(getString(R.string.process_data));

		discountText = (TextView) findViewById(R.id.discount_text);

		Intent it = getIntent();
		ediGrpSno = it.getStringExtra("edi_grp_sno");

		final UsageManager usageManager = UsageManager.getInstance();
		// On a cache hit the views are filled at once. On a miss they stay empty until the U010102
		// reply goes through handleUsageResponse.
		if ((usageDetail = usageManager.getUsageDetail(ediGrpSno)) != null) {
			applyUsageDetail();

			final String mallID = usageDetail.getMall_id_cnt();

			// A positive mall ID count swaps in the other discount notice. onMessage repeats the
			// same check for data loaded from the server.
			if (mallID != null && Integer.parseInt(mallID) > 0) {
				discountText.setText(Html.fromHtml(getString(R.string.shipping_payment_discount_amz)));
			}
		} else
			requestUsageDetail(ediGrpSno);
	}

	@Override
	public void onRequestFail() {
		super.onRequestFail();
		// Any time onRequestFail fires, the screen closes as unpayable.
		Utils.showToastShort(PaymentShippingActivity.this, getString(R.string.cannot_pay));
		this.finish();
	}

	private void bindShippingViews() {
		shippingFeeText = (TextView) findViewById(R.id.tvShipping);
		shippingDiscountText = (TextView) findViewById(R.id.tvShippingDiscount);
		shippingHapPackingText = (TextView) findViewById(R.id.tvShippingHapPacking);
		otherFeeText = (TextView) findViewById(R.id.tvOther);
		weightText = (TextView) findViewById(R.id.tvWeight);
		volumeText = (TextView) findViewById(R.id.tvVolume);
	}

	/**
	 * Also caches wonUnit, so it must run before any amount is formatted.
	 */
	private void bindPriceViews() {
		couponPriceText = (TextView) findViewById(R.id.tvCouponPrice);
		addCouponPriceText = (TextView) findViewById(R.id.tvAddCouponPrice);
		jehuCardText = (TextView) findViewById(R.id.tvJehuCard);

		buyChargeLayout = (RelativeLayout) findViewById(R.id.rlBuyCharge);
		buyChargeText = (TextView) findViewById(R.id.tvBuyCharge);
		totalText = (TextView) findViewById(R.id.tvTotal);

		payButton = (Button) findViewById(R.id.btnPayment);
		payButton.setOnClickListener(this);

		wonUnit = getString(R.string.won);
	}

	/**
	 * Centres the title, hides the right title-bar button and highlights the usage tab in the
	 * shared footer.
	 */
	private void initTitleBar() {
		final TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText(getString(R.string.payment_title));
		title.setGravity(Gravity.CENTER_HORIZONTAL);

		findViewById(R.id.btnRight).setVisibility(View.GONE);

		CommonFooterDef footerDef = (CommonFooterDef) findViewById(R.id.common_footer_def);
		footerDef.setButtonOn(R.id.ivUsage);
	}

	/**
	 * The use-all checkbox reports to onCheckedChanged, which fills in the largest usable point
	 * amount.
	 */
	private void bindPointViews() {
		myPointText = (TextView) findViewById(R.id.tvMyPoint);

		findViewById(R.id.rlPrecautionPoint).setOnClickListener(this);
		findViewById(R.id.btnCharge).setOnClickListener(this);
		findViewById(R.id.btnReg).setOnClickListener(this);

		useButton = (Button) findViewById(R.id.btnUse);
		useButton.setOnClickListener(this);

		pointUseText = (TextView) findViewById(R.id.tvPointUse);
		pointInput = (EditText) findViewById(R.id.etPoint);

		useAllCheck = (CheckBox) findViewById(R.id.chkUseAll);
		useAllCheck.setOnCheckedChangeListener(this);
	}

	private void bindCouponViews() {
		generalCouponLayout = (RelativeLayout) findViewById(R.id.rlSelCoupon);
		generalCouponLayout.setOnClickListener(this);

		generalCouponLabel = (TextView) findViewById(R.id.tvSelectCoupon);

		addCouponLayout = (RelativeLayout) findViewById(R.id.rlSelAddCoupon);
		addCouponLayout.setOnClickListener(this);

		addCouponLabel = (TextView) findViewById(R.id.tvSelectAddCoupon);
	}

	private void bindPaymentViews() {
		paymentMethodLayout = (RelativeLayout) findViewById(R.id.rlPaymentMethod);
		paymentMethodLayout.setOnClickListener(this);

		paymentMethodText = (TextView) findViewById(R.id.tvPaymentMethod);

		discountCardLayout = (RelativeLayout) findViewById(R.id.rlDicountCard);
		discountCardLayout.setOnClickListener(this);
		discountCardText = (TextView) findViewById(R.id.tvDicountCard);

		// The consent checkbox shares onCheckedChanged, but that switch only handles chkUseAll, so
		// ticking it just sets the state read later at click time.
		personalInfoCheck = (CheckBox) findViewById(R.id.chkPersonalInfo);
		personalInfoCheck.setOnCheckedChangeListener(this);
	}

	/**
	 * Copies the server fee fields into the views and refreshes the discount rows. It runs on
	 * load, after a coupon reset and after a failed recalculation, to restore the server's
	 * amounts.
	 */
	private void applyUsageDetail() {
		if (usageDetail == null)
			return;

		noInspection = usageDetail.getInspection_option().equals("N");
		LogUtil.info("NLC", "mUsageDetail.getOrderDataPay1() : " + usageDetail.getOrderDataPay1());
		// Only an order marked "Y" here can be paid; otherwise the screen toasts and closes.
		if (usageDetail.getOrderDataPay1().equals("Y")) {
			String ordTypeCd = usageDetail.getOrd_type_cd();
			// Order type "B" hides the purchase commission row and "C" shows it with the amount;
			// any other type leaves the row as the layout set it.
			if ("B".equals(ordTypeCd)) {
				buyChargeLayout.setVisibility(View.GONE);
			} else if ("C".equals(ordTypeCd)) {
				buyChargeLayout.setVisibility(View.VISIBLE);
				buyChargeText.setText(usageDetail.getBuyCommission() + wonUnit);
			}

			shippingFeeText.setText(usageDetail.getTotEdiDeliFee() + wonUnit);
			shippingDiscountText.setText(usageDetail.getDiscountFee() + wonUnit);
			shippingHapPackingText.setText(usageDetail.getHapPackingFee() + wonUnit);
			otherFeeText.setText(usageDetail.getEtcCommission() + wonUnit);

			weightText.setText(usageDetail.getProdWeight());
			volumeText.setText(usageDetail.getVolume());

			// The total starts at the server's settle amount; recalculation replies, card auth and
			// point use later replace it.
			totalText.setText(usageDetail.getSettAmt() + wonUnit);
		} else {
			Utils.showToastShort(PaymentShippingActivity.this, getString(R.string.cannot_pay));
			this.finish();
		}

		updateDiscountButtons();

		// Request status 00020 hides the pay button, while the rest of the screen stays usable.
		if ("00020".equals(usageDetail.getReqStatusCd())) {
			payButton.setVisibility(View.GONE);
		}
		// The point text is formatted here, and getMyPointValue later parses this same text back.
		if (!TextUtils.isEmpty(usageDetail.getMyPoint())) {
			myPointText.setText(Utils.formatLong(usageDetail.getMyPoint()));
		}
	}

	/**
	 * Enables or disables the coupon and card rows from the current state. It runs after
	 * applyUsageDetail and after every successful recalculation reply.
	 */
	private void updateDiscountButtons() {
		// 프로모션코드 사용했을경우
		if (!TextUtils.isEmpty(usageDetail.getPromotion_code())) {
			promoCodeUsed = true;

			// 결제수단 카드결제로 강제지정
			paymentMethodText.setTag(OrderUtil.paymentTypeNames[0][0]);
			paymentMethodText.setText(OrderUtil.paymentTypeNames[0][1]);
			paymentMethodText.setText(R.string.credit_card);
			String cardCd = usageDetail.getCardCd();
			if ("00003".equals(cardCd))
				discountCardText.setText(R.string.shinhan_visa_card);
			else if ("00004".equals(cardCd))
				discountCardText.setText(R.string.hana_visa_card);
			else if ("00005".equals(cardCd))
				discountCardText.setText(R.string.woori_visa_card);

			// 프로모션 코드 사용하면 모든 힐인정책 사용불가.
			generalCouponLayout.setEnabled(false);
			generalCouponLabel.setText(R.string.disable_general_discount);

			addCouponLayout.setEnabled(false);
			addCouponLabel.setText(R.string.disable_add_discount);

		} else {
			if (isGeneralCouponAvailable()) {
				generalCouponLayout.setEnabled(true);
			} else {
				generalCouponLayout.setEnabled(false);
				generalCouponLabel.setText(R.string.disable_general_discount);
			}

			// The add-on coupon row needs both server permission for duplicate coupons and at
			// least one add-on coupon.
			if (addCouponUsable && usageDetail.getMyRepPromoInfos().size() > 0) {
				addCouponLayout.setEnabled(true);
			} else {
				addCouponLayout.setEnabled(false);
				addCouponLabel.setText(R.string.disable_add_discount);
			}

			// When the card row is enabled again, only the "disabled" label is replaced by "no
			// card", so a chosen card's name is kept.
			if (isDiscountCardAvailable()) {
				discountCardLayout.setEnabled(true);
				if (discountCardText.getText().toString().equals(getString(R.string.disable_discount_card))) {
					discountCardText.setText(R.string.no_card);
				}
			} else {
				discountCardLayout.setEnabled(false);
				discountCardText.setText(R.string.disable_discount_card);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlSelCoupon:
				// Checked again at click time because the row's enabled state may lag behind the
				// current discount fee and event code.
				if (isGeneralCouponAvailable())
					showCouponDialog();
				else
					Utils.showToastShort(this, getString(R.string.cannot_use_coupon));
				break;
			case R.id.rlSelAddCoupon:
				if (!addCouponUsable) {
					Utils.showToastShort(this, getString(R.string.cannot_use_add_coupon));
				} else {
					// An add-on coupon needs a general coupon first, so promotionId must not be
					// empty.
					if (promotionId.length() > 0) {
						showAddCouponDialog();
					} else {
						Utils.showToastShort(this, getString(R.string.plz_select_coupon));
					}
				}
				break;
			case R.id.rlDicountCard:
				// A promotion code fixes the card and the payment method, so both rows refuse
				// changes.
				if (!TextUtils.isEmpty(usageDetail.getPromotion_code().trim())) {
					Utils.showToastLong(this, getString(R.string.cannot_change));
					return;
				}
				if (isDiscountCardAvailable()) {
					// The third-party consent checkbox must be ticked before card authentication
					// opens.
					if (personalInfoCheck.isChecked()) {
						Intent intent = null;
						// The no-inspection route passes the three card-use flags and the current
						// coupon IDs. The other route gets only the shared extras added below.
						if (this.noInspection) {
							intent = new Intent(PaymentShippingActivity.this, PaymentCardAuthTheFastActivity.class);
							intent.putExtra("hana_vivae_card_use_yn", this.usageDetail.getHanaVivaeCardUseYn());
							intent.putExtra("happy_mobi_card_use_yn", this.usageDetail.getHappyMobiCardUseYn());
							intent.putExtra("hana_wide_card_use_yn", this.usageDetail.getHana_wide_traffic_card_use_yn());

							intent.putExtra("promotion_id", this.promotionId);
							intent.putExtra("repPromotion_id", this.repPromotionId);

						} else if (!this.noInspection) {
							intent = new Intent(PaymentShippingActivity.this, PaymentCardAuthActivity.class);
						}

						// One of the two branches above always builds the intent.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						// Shared extras: the server fee fields and the last authenticated card
						// code. The result returns under ACT_REGISTER.
						intent.putExtra("edi_grp_sno", this.usageDetail.getEdiGrpSno());
						intent.putExtra("tot_edi_deli_fee", this.usageDetail.getTotEdiDeliFee());
						intent.putExtra("discount_fee", this.usageDetail.getDiscountFee());
						intent.putExtra("hap_packing_fee", this.usageDetail.getHapPackingFee());
						intent.putExtra("etc_commission", this.usageDetail.getEtcCommission());
						intent.putExtra("buy_commission", this.usageDetail.getBuyCommission());

						intent.putExtra("cardCd", this.selectedCardCd);

						startActivityForResult(intent, ACT_REGISTER);
					} else {
						Utils.showToastShort(this, getString(R.string.select_agree_thirdparty_info));
					}
				} else
					Utils.showToastShort(this, getString(R.string.cannot_use_discount_card));
				break;
			case R.id.rlPaymentMethod:
				if (!TextUtils.isEmpty(usageDetail.getPromotion_code().trim())) {
					Utils.showToastLong(this, getString(R.string.cannot_change));
					return;
				}

				showPaymentMethodDialog();
				break;
			case R.id.btnPayment:
				if (usageDetail == null) {
					Utils.showToastShort(this, getString(R.string.cannot_pay));
					this.finish();
					return;
				}

				// With a promotion code, consent is also required at payment time, because the
				// card row that normally asks for it is locked.
				if (promoCodeUsed && !personalInfoCheck.isChecked()) {
					Utils.showToastShort(this, getString(R.string.select_agree_thirdparty_info_for_promotion));
					return;
				}

				// "Y" shows the tax warning, and its OK button leads to submitPayment, possibly
				// through the TV tax dialog. The other path stops if the delivery fee is empty or
				// exactly "0"; "1,000" passes.
				if ("Y".equals(usageDetail.getCheckReqPayYn())) {
					showTaxWarning();
				} else {
					if (TextUtils.isEmpty(usageDetail.getTotEdiDeliFee()) || "0".equals(usageDetail.getTotEdiDeliFee())) {
						Utils.showToastShort(PaymentShippingActivity.this, getString(R.string.cannot_pay));
						finish();
						return;
					}

					submitPayment();
				}
				break;
			case R.id.rlPrecautionPoint:
				startActivity(new Intent(this, PointPrecautionsActivity.class));
				break;
			case R.id.btnCharge:
				// Charging and code registration both use ACT_CHARGE_PAY, which has the same value
				// as PAY_ASSIGN_NUM, so a RESULT_OK from either resets all selections and reloads.
				Intent chargeIntent = new Intent(this, PointChargeActivity.class);
				chargeIntent.putExtra("type", "pay");
				startActivityForResult(chargeIntent, ACT_CHARGE_PAY);
				break;
			case R.id.btnReg:
				Intent regIntent = new Intent(this, PointCodeRegActivity.class);

				// The registration screen gets "0" when the member's point field is empty.
				if (!TextUtils.isEmpty(usageDetail.getMyPoint())) {
					regIntent.putExtra("my_point", usageDetail.getMyPoint());
				} else {
					regIntent.putExtra("my_point", "0");
				}

				regIntent.putExtra("type", "pay");
				startActivityForResult(regIntent, ACT_CHARGE_PAY);
				break;
			case R.id.btnUse:
				// When use-all is ticked, the checkbox has already set the amount, so the button
				// does nothing.
				if (useAllCheck.isChecked()) {
					break;
				}

				long pointInput = getPointInputValue();
				long myPoint = getMyPointValue();
				// The bound is the shown total, which is already net of discounts and any applied
				// points. Example: total 10,000 and 3,000 points held; typing 5,000 gives
				// over_mypoint, typing 2,000 passes both checks.
				long settAmt = Long.parseLong(Utils.stripCurrency(this, totalText.getText().toString()));

				if (pointInput > myPoint) { // 회원의 포인트와 비교해서 입력가능한 포인트 인지 검사.
					Utils.showToastShort(PaymentShippingActivity.this, getString(R.string.over_mypoint));
					break;
				}

				if (pointInput > settAmt) { // 실제 결제금액 포인트 비교 검사.
					Utils.showToastShort(PaymentShippingActivity.this, getString(R.string.over_pay));
					break;
				}

				// The box is already unticked here, so this fires no change event.
				useAllCheck.setChecked(false);
				// setPointUse recomputes the total from the settle amount, so a second use
				// replaces the first. Example: settle 10,000, discounts 1,500, points 2,000 give
				// 6,500.
				setPointUse(pointInput);

				break;
		}
	}

	/**
	 * Unticking use-all fires onCheckedChanged, which calls setPointUse(0) and recomputes the
	 * total. The else branch only clears the texts and leaves the total unchanged.
	 */
	private void resetPointUse() {
		if (useAllCheck.isChecked()) { // 체크 박스 해체해면 이벤트 발생해서 아래 메소드가 호출 될것임.
			useAllCheck.setChecked(false);
		} else {
			pointInput.setText("");
			pointUseText.setText("0" + wonUnit);
		}
	}

	private void setPointUse(long value) {

		// Zero leaves the input empty rather than showing "0".
		if (value == 0) {
			pointInput.setText("");
		} else {
			pointInput.setText("" + value);
		}

		String result = String.valueOf(value);
		pointUseText.setText(Utils.formatLong(result) + wonUnit);

		if (!skipNextTotalUpdate) { // 카드 인증 결과로 받은 결제금액은 한 번 그대로 둔다.
			long total = (getSettAmtValue() - sumDiscounts()) - value;
			String totalStr = String.valueOf(total);
			totalText.setText(Utils.formatLong(totalStr) + wonUnit);
		} else {
			skipNextTotalUpdate = false; // 플레그 리셋
		}
	}

	/**
	 * Sums the three shown discounts after removing the currency text. Example: 1,000 + 500 + 0
	 * gives 1,500.
	 */
	private long sumDiscounts() {
		String usedCoupon = Utils.stripCurrency(this, couponPriceText.getText().toString());
		String aCoupon = Utils.stripCurrency(this, addCouponPriceText.getText().toString());
		String useCard = Utils.stripCurrency(this, jehuCardText.getText().toString());

		return Long.parseLong(usedCoupon) + Integer.parseInt(aCoupon) + Integer.parseInt(useCard);
	}

	/**
	 * An empty input counts as 0; any non-digit text throws NumberFormatException.
	 */
	private long getPointInputValue() {
		String data = pointInput.getText().toString();
		if (TextUtils.isEmpty(data))
			return 0;

		return Long.parseLong(data);
	}

	private long getMyPointValue() {
		String myPoint = Utils.stripCurrency(this, myPointText.getText().toString());
		return Long.parseLong(myPoint);
	}

	/**
	 * Reads the server's settle amount rather than the shown total, so it is the base before any
	 * discount or point use.
	 */
	private long getSettAmtValue() {
		String settAmt = Utils.stripCurrency(this, usageDetail.getSettAmt());
		return Long.parseLong(settAmt);
	}

	/**
	 * When the shown total is zero, the card is allowed only if the points used equal the whole
	 * settle amount. Example: settle "10,000" with 10,000 points used returns true, and no points
	 * returns false. This branch returns before the other checks.
	 */
	private boolean isDiscountCardAvailable() {

		if (totalText.getText().toString().equals("0" + getString(R.string.won))) {
			String text = Utils.stripCurrency(this, pointUseText.getText().toString());
			if ("0".equals(text)) {
				return false;
			} else if (Utils.stripCurrency(this, usageDetail.getSettAmt()).equals(text)) {
				return true;
			} else {
				return false;
			}
		}

		// Bound type 00002 never allows a discount card.
		if ("00002".equals(usageDetail.getBound_gubun()))
			return false;

		// 서버에서 카드 사용을 막을 경우
		if (!discountCardYn)
			return false;

		// 출고 검시 없으면, 아무 카드도 사용 못함.
		if (noInspection && usageDetail.getHanaVivaeCardUseYn().equals("N") && usageDetail.getHappyMobiCardUseYn().equals("N") && usageDetail.getHana_wide_traffic_card_use_yn().equals("N"))
			return false;

		// 할인카드 미사용 요청으로 사용 불가인 경우
		if ("N".equals(usageDetail.getJehucard_use_yn())) {
			discountCardLayout.setEnabled(false);
			discountCardText.setText(R.string.disable_discount_card);
			return false;
		}

		// Payment method row 5 excludes the card. An empty tag after a reset is not row 5, so it
		// counts as allowed.
		if (paymentMethodText.getTag() != null) {
			return !paymentMethodText.getTag().toString().equals(OrderUtil.paymentTypeNames[5][0]);
		}

		return true;
	}

	/**
	 * Sends the current coupon IDs and the three card flags as "Y"/"N" for recalculation. The
	 * U010118 reply reaches onMessage through the WebCallback methods.
	 */
	private void submitCouponRequest() {
		LogUtil.info("NLC", "여긴오나 6");
		String hana = hanaVivaeUsed ? "Y" : "N";
		String happy = happyMobiUsed ? "Y" : "N";
		String wide = hanaWideUsed ? "Y" : "N";
		String data = RequestBuilder.buildUsageDetailRequest(this, usageDetail, promotionId, repPromotionId, hana, happy, wide);

		webInterface = new WebInterface(this, data, this);
	}

	private void submitPayment() {
		LogUtil.info("NLC", "여긴가2");
		// The amount sent is the shown total, so every discount and point change must already be
		// reflected in it.
		String settleAmt = Utils.stripCurrency(this, totalText.getText().toString());

		String myPoint = usageDetail.getMyPoint();
		String usePoint = Utils.stripCurrency(this, pointUseText.getText().toString());

		if (!TextUtils.isEmpty(usePoint)) {
			if (!TextUtils.isEmpty(myPoint)) {
				if (PaymentValidator.isGreaterThan(myPoint, usePoint)) { // 보유 포인트 비교해서 회원 포인트를 넘을경우 오류
					Utils.showToastShort(this, getString(R.string.over_mypoint));
					return;
				}
			}
		}

		// When nothing is left to pay, no payment page opens. A pay serial number is required, and
		// the request goes straight to the server only if a general coupon or points were used.
		if (PaymentValidator.isNothingToPay(settleAmt)) {
			if (TextUtils.isEmpty(usageDetail.getPaySno())) {
				Utils.showToastShort(this, getString(R.string.cannot_pay));
				this.finish();
				return;
			}

			if (!TextUtils.isEmpty(promotionId) || !TextUtils.isEmpty(usePoint)) { // 일반쿠폰이나 포인트를 사용한 경우
				String data = buildPaymentData();
				webInterface = new WebInterface(PaymentShippingActivity.this, data, this);
				LogUtil.info("NLC", "data : " + data);
			} else {
				Utils.showToastShort(PaymentShippingActivity.this, getString(R.string.cannot_pay));
				this.finish();
			}
		} else {
			// Otherwise a payment method tag must be set; hasPaymentMethod shows the toast itself.
			if (!hasPaymentMethod()) {
				return;
			}

			String paymentMethod = paymentMethodText.getTag().toString();

			// For card payment, the card code comes from the discount card tag, and a promotion
			// code's card overrides it. An empty promotion card code closes the screen.
			if (paymentMethod.equals(OrderUtil.paymentTypeNames[0][0])) {
				String card = "";

				if (discountCardUsed)
					card = discountCardText.getTag().toString();

				if (promoCodeUsed) {
					card = this.usageDetail.getCardCd();
					if (TextUtils.isEmpty(card)) {
						Utils.showToastShort(PaymentShippingActivity.this, getString(R.string.invalid_prmt_code));
						this.finish();
						return;
					}
				}

				startPaymentActivity(buildCardPaymentData(paymentMethod, settleAmt, card));

				LogUtil.info("NLC", "data : null");
			} else {
				startPaymentActivity(buildPaymentDataWithoutCard(paymentMethod, settleAmt));
			}
		}
	}

	/**
	 * Card payment request: "D" is passed through unchanged, and the "Y"/"N" coupon flags come
	 * from whether the IDs are empty.
	 */
	private String buildCardPaymentData(String tran_cd, String settAmt, String cardCd) {
		return RequestBuilder.buildPaymentCompleteRequest(this, "D", usageDetail.getEdiGrpSno(), tran_cd, settAmt, PrefManager.getInstance().getEmail(this), promotionId, repPromotionId, Utils.stripCurrency(this, couponPriceText.getText().toString()),
				Utils.stripCurrency(this, addCouponPriceText.getText().toString()), promotionId.length() > 0 ? "Y" : "N", repPromotionId.length() > 0 ? "Y" : "N", Utils.stripCurrency(this, jehuCardText.getText().toString()), cardCd, eventCd,
				Utils.stripCurrency(this, pointUseText.getText().toString()));
	}

	/**
	 * ACT_REGISTER marks card authentication. PAY_ASSIGN_NUM and ACT_CHARGE_PAY are both 1001, so
	 * the switch below reaches both through one case.
	 */
	final private static int ACT_REGISTER = 1000;
	final private static int PAY_ASSIGN_NUM = 1001;
	final private static int ACT_CHARGE_PAY = 1001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are handled; cancelled results leave the screen as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ACT_REGISTER:

					if (data == null) { // 카드 인증 취소 후 돌아온 경우 화면을 다시 시작
						Utils.showToastShort(PaymentShippingActivity.this, getString(R.string.finish_cancel_auth));
						Intent i = getIntent();
						this.finish();
						startActivity(i);
						return;
					}

					// The three display_discount_fee values replace the coupon, add-coupon and
					// card discount texts, and totalAmt replaces the total.
					Bundle res = data.getExtras();
					String discountFee = res.getString("discount_fee");
					String buyCommission = res.getString("buy_commission");
					String card1 = res.getString("display_discount_fee1");
					String card2 = res.getString("display_discount_fee2");
					String card3 = res.getString("display_discount_fee3");
					String totalAmt = res.getString("totalAmt");
					String selCardCd = res.getString("cardCd");

					selectedCardCd = selCardCd;

					shippingDiscountText.setText(Utils.formatLong(discountFee) + wonUnit);
					buyChargeText.setText(Utils.formatLong(buyCommission) + wonUnit);
					jehuCardText.setText(Utils.formatDecimal(card3) + wonUnit);

					// Codes 00001 and 00010 only set a label. 00007, 00009 and 00011 also set
					// their card flag. Any other code keeps the previous label, but the tag below
					// still records it.
					if (selCardCd.equals("00001")) {
						discountCardText.setText(getString(R.string.ibk_card));
					} else if (selCardCd.equals("00010")) {
						discountCardText.setText(getString(R.string.kb_global_card));
					} else if (selCardCd.equals("00007")) {
						discountCardText.setText(getString(R.string.hana_viva));
						hanaVivaeUsed = true;
					} else if (selCardCd.equals("00009")) {
						discountCardText.setText(getString(R.string.happy_mobi));
						happyMobiUsed = true;
					} else if (selCardCd.equals("00011")) {
						discountCardText.setText(getString(R.string.hana_wide_traffic));
						hanaWideUsed = true;
					}

					discountCardText.setTag(selCardCd);

					// Unless the coupon's event code is 00025, card auth drops the general coupon
					// and shows card1 as its amount. The method label reset here is replaced again
					// further down.
					if (!"00025".equals(eventCd)) {
						Utils.showToastShort(this, getString(R.string.cannot_use_jehucard_with_other));
						generalCouponLabel.setText(R.string.no_general_discount);
						couponPriceText.setText(Utils.formatDecimal(card1) + wonUnit);
						promotionId = "";
						generalCouponName = "";

						paymentMethodText.setText(getString(R.string.no_payment_method));
					}

					// The add-on coupon is always cleared after card auth, whatever the event
					// code.
					addCouponLayout.setEnabled(false);
					addCouponLabel.setText(R.string.disable_add_discount);

					addCouponPriceText.setText(Utils.formatDecimal(card2) + wonUnit);
					repPromotionId = "";
					addCouponName = "";

					// The general coupon row stays usable only for the three flagged cards.
					if (hanaVivaeUsed || happyMobiUsed || hanaWideUsed) {
						generalCouponLayout.setEnabled(true);
					} else {
						generalCouponLayout.setEnabled(false);
						generalCouponLabel.setText(R.string.disable_general_discount);
					}

					discountCardUsed = true;

					// After card authentication the method is locked to row 0 (card payment) and
					// the row stops responding to taps until resetCardState or
					// resetDiscounts makes it clickable again.
					paymentMethodLayout.setClickable(false);
					paymentMethodText.setTag(OrderUtil.paymentTypeNames[0][0]);
					paymentMethodText.setText(OrderUtil.paymentTypeNames[0][1]);
					totalText.setText(Utils.formatDecimal(totalAmt) + wonUnit);

					// Must be set before setPointEnabled(false) below, because that calls
					// setPointUse(0), which would otherwise overwrite the server-supplied total
					// with a locally computed one.
					skipNextTotalUpdate = true;

					setPointEnabled(false);
					break;
				// The order matters: card state and coupons are cleared before points, and only
				// then is fresh data requested from the server.
				case PAY_ASSIGN_NUM:
					resetCardState();

					resetDiscounts();
					// Runs after resetDiscounts, so its add-coupon label is the one that stays.
					resetAddCoupon();

					resetPointUse();

					requestUsageDetail(ediGrpSno);
					break;
			}
		}
	}

	/**
	 * Used only on the nothing-to-pay path; it sends server fee fields, coupon IDs and amounts,
	 * and the points used.
	 */
	private String buildPaymentData() {
		return RequestBuilder.buildPaymentRequest(this, usageDetail.getEdiGrpSno(), usageDetail.getPaySno(), usageDetail.getOrdNmKor(), Utils.stripCurrency(this, usageDetail.getTotEdiDeliFee()), Utils.stripCurrency(this, usageDetail.getDiscountFee()),
				Utils.stripCurrency(this, usageDetail.getBuyCommission()), promotionId, repPromotionId, Utils.stripCurrency(this, couponPriceText.getText().toString()), Utils.stripCurrency(this, addCouponPriceText.getText().toString()), promotionId.length() > 0 ? "Y" : "N",
				repPromotionId.length() > 0 ? "Y" : "N", Utils.stripCurrency(this, pointUseText.getText().toString()), "D");
	}

	/**
	 * Clears coupon selections, event code and the server's card block flag, and unlocks the
	 * payment method if it was locked.
	 */
	private void resetDiscounts() {
		generalCouponLabel.setText(R.string.no_general_discount);
		addCouponLabel.setText(R.string.disable_add_discount);
		couponPriceText.setText("0" + wonUnit);
		addCouponPriceText.setText("0" + wonUnit);

		promotionId = "";
		generalCouponName = "";

		repPromotionId = "";
		addCouponName = "";

		eventCd = "";
		discountCardYn = true;

		// Only a locked method is reset, so a method the user chose freely stays selected.
		if (!paymentMethodLayout.isClickable()) {
			paymentMethodLayout.setClickable(true);
			paymentMethodText.setTag("");
			paymentMethodText.setText(getString(R.string.no_payment_method));
		}
	}

	private void resetAddCoupon() {
		addCouponLabel.setText(R.string.no_add_discount);
		addCouponPriceText.setText("0" + wonUnit);
	}

	/**
	 * Also unticks consent, so the user must agree again before the next card auth, and turns
	 * point entry back on.
	 */
	private void resetCardState() {
		discountCardUsed = false;
		selectedCardCd = "";
		discountCardText.setText(R.string.no_card);
		discountCardText.setTag(selectedCardCd);

		hanaVivaeUsed = false;
		happyMobiUsed = false;
		hanaWideUsed = false;

		paymentMethodLayout.setClickable(true);
		paymentMethodText.setTag("");
		paymentMethodText.setText(getString(R.string.no_payment_method));

		personalInfoCheck.setChecked(false);
		setPointEnabled(true);

	}

	@Override
	public void onCouponSelected(String promotionId, String promotionName, String eventCd, String repUseYn, String coupon_create_gubun) {
		LogUtil.info("NLC", "여긴오나 ");
		LogUtil.info("NLC", "promotionId :  " + promotionId);
		LogUtil.info("NLC", "promotionName :  " + promotionName);
		LogUtil.info("NLC", "eventCd :  " + eventCd);
		LogUtil.info("NLC", "repUseYn :  " + repUseYn);
		LogUtil.info("NLC", "coupon_create_gubun :  " + coupon_create_gubun);
		// Points are cleared first because a new coupon changes what they may cover.
		listDialog.dismiss();

		resetPointUse();

		// The null check only guards the Hana Wide case; a null eventCd with either of the other
		// two flags counts as a code other than 00025.
		if (hanaVivaeUsed || happyMobiUsed || (hanaWideUsed && eventCd != null)) {
			if (!"00025".equals(eventCd)) {
				resetCardState();
				LogUtil.info("NLC", "여긴오나1 ");
			}

		}

		// 쿠폰 생성 구분이 00002이면 포인트 사용 비활성화
		if ("00002".equals(coupon_create_gubun)) {
			resetPointUse();
			setPointEnabled(false);
			LogUtil.info("NLC", "여긴오나2 ");
		}

		// 일반쿠폰 초기화.
		if ("reset_coupon".equals(promotionId)) {
			// reset_coupon clears all selections, then re-applies the amounts stored in
			// usageDetail.
			resetDiscounts();
			applyUsageDetail();
			LogUtil.info("NLC", "여긴오나3 ");
		} else {
			this.promotionId = promotionId;
			generalCouponName = promotionName;
			this.repPromotionId = "";
			this.addCouponName = "";
			this.eventCd = eventCd;

			// If the event code matches any card code, the method is locked to card payment;
			// otherwise the method is unlocked and cleared.
			String[] code = Utils.getColumn(OrderUtil.cardCodeNames, 0);
			boolean isCardCodeExist = false;
			for (int i = 0; i < code.length; i++) {
				if (code[i].equals(eventCd)) {
					paymentMethodLayout.setClickable(false);
					paymentMethodText.setTag(OrderUtil.paymentTypeNames[0][0]);
					paymentMethodText.setText(OrderUtil.paymentTypeNames[0][1]);
					isCardCodeExist = true;
				}
			}

			if (!isCardCodeExist) {
				paymentMethodLayout.setClickable(true);
				paymentMethodText.setTag("");
				paymentMethodText.setText(getString(R.string.no_payment_method));
			}

			// Asks the server to recalculate with the new coupon; the add-on coupon was cleared
			// just above.
			submitCouponRequest();
			LogUtil.info("NLC", "여긴오나 4");
			// Some fixed promotion IDs also show a notice dialog after the request is sent.
			if ("20170809E0000161".equals(promotionId)) {
				showMessageDialog(R.string.earlybird_msg1);
			} else if ("20170809E0000062".equals(promotionId) || "20170809E0000063".equals(promotionId)) {
				showMessageDialog(R.string.earlybird_msg2);
			}
		}
	}

	/**
	 * Gson maps the top-level fields, then each item of the required "list" array is added as a
	 * product. A missing array throws, and onMessage then closes the screen.
	 */
	private void parseUsageDetail(JSONObject data) throws JSONException {
		Gson gson = new Gson();
		usageDetail = gson.fromJson(data.toString(), UsageDetail.class);

		JSONArray jarray = data.getJSONArray("list");

		for (int i = 0; i < jarray.length(); i++) {
			Object element = jarray.get(i);
			UsageDetailProd prod = gson.fromJson(element.toString(), UsageDetailProd.class);
			usageDetail.getUsageDetailProds().add(prod);
		}
	}

	/**
	 * The add-on coupon list is optional; an absent or null key adds nothing.
	 */
	private void parseMyRepPromoInfo(JSONObject data) throws JSONException {
		Gson gson = new Gson();
		if (!data.isNull("lstMyRepPromoInfo")) {
			JSONArray myPromoArray = data.getJSONArray("lstMyRepPromoInfo");

			for (int i = 0; i < myPromoArray.length(); i++) {
				Object element = myPromoArray.get(i);

				MyRepPromoInfo mpinfo = gson.fromJson(element.toString(), MyRepPromoInfo.class);
				usageDetail.getMyRepPromoInfos().add(mpinfo);
			}
		}
	}

	/**
	 * The general coupon list is optional in the same way.
	 */
	private void parseMyPromoInfo(JSONObject data) throws JSONException {
		Gson gson = new Gson();
		if (!data.isNull("lstMyPromoInfo")) {
			JSONArray myPromoArray = data.getJSONArray("lstMyPromoInfo");

			for (int i = 0; i < myPromoArray.length(); i++) {
				Object element = myPromoArray.get(i);

				MyPromoInfo mpinfo = gson.fromJson(element.toString(), MyPromoInfo.class);
				usageDetail.getMyPromoInfo().add(mpinfo);
			}
		}
	}

	@Override
	public void onMessage(String data_str) {
		LogUtil.info("NLC", "PaymentShipping : " + data_str);
		try {
			if (progressDialog.isShowing())
				progressDialog.dismiss();

			JSONObject root = new JSONObject(data_str);
			JSONObject data = root.getJSONObject("data");

			String type = root.getString("type");
			int code = root.getInt("code");

			// For U010102, mall_id_cnt is read before the code check. If the key is missing,
			// getString throws and the catch closes the screen.
			if ("U010102".equals(type)) {
				mallIdCnt = data.getString("mall_id_cnt");
				if (mallIdCnt != null && Integer.parseInt(mallIdCnt) > 0) {
					discountText.setText(Html.fromHtml(getString(R.string.shipping_payment_discount_amz)));
				}
			}

			//세션이 끊겼을때는 새로 로그인 해야됨.
			if (code == -5) {
				Intent it = new Intent(PaymentShippingActivity.this, LoginActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
						Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
				this.finish();
				return;
			}

			switch (type) {
				case "U010102":
					// The screen closes when OrderUtil.showResultError returns false for the code.
					if (!OrderUtil.showResultError(this, code)) {
						this.finish();
						return;
					}
					handleUsageResponse(data);
					break;
				case "U010118":
					// On a zero code the reply's amounts are applied. Otherwise the message is
					// shown and server values are restored, with updateDiscountButtons running
					// before resetDiscounts clears the labels.
					if (OrderUtil.isZeroValue(code)) {
						applyDiscountResult(data);
					} else {
						String message = root.getString("msg");
						Utils.showToastLong(this, message);
						applyUsageDetail(); // 리셋된 상테을 가지고 다시 뷰에 셋팅
						resetDiscounts();
					}
					break;
				case "U030401":
					// The screen always closes; the usage list opens only when showResultError
					// returns true.
					if (OrderUtil.showResultError(this, code)) {
						Utils.showToastLong(this, getString(R.string.process_delivery_coupon));
						Intent intent = new Intent(this, UsageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("ord_type_cd", usageDetail.getOrd_type_cd());
						startActivity(intent);
					}

					this.finish();
					break;
				default: // 일반적 처리 불가할 메세지로 간주 후 화면 종료.
					Utils.showToastLong(PaymentShippingActivity.this, getString(R.string.cannot_pay));
					this.finish();
					return;
			}
		} catch (Exception e) {
			LogUtil.info("NLC", "catch : " + e.getMessage());
			Utils.showToastShort(PaymentShippingActivity.this, getString(R.string.cannot_pay));
			this.finish();
		} finally {
			// Dismisses again on every path, including the early returns.
			progressDialog.dismiss();
		}
	}

	/**
	 * Parses the detail and both coupon lists, caches the result so the next visit skips the
	 * request, then fills the views.
	 */
	private void handleUsageResponse(JSONObject data) throws JSONException {
		parseUsageDetail(data);
		parseMyRepPromoInfo(data);
		parseMyPromoInfo(data);

		UsageManager.getInstance().putUsageDetail(usageDetail, ediGrpSno);
		applyUsageDetail();
	}

	private void requestUsageDetail(String groupNo) {
		String data = RequestBuilder.buildGroupInfoRequest(this, groupNo);
		webInterface = new WebInterface(this, data, this);
	}

	@Override
	public void onCouponSelected(String promotionId, String promotionName, String repUseYn) {
		listDialog.dismiss();

		// 단골쿠폰 선택시
		resetPointUse();
		// 단골쿠폰 초기화.
		if ("reset_add_coupon".equals(promotionId)) {
			repPromotionId = "";
			addCouponName = "";
		} else {
			repPromotionId = promotionId;
			addCouponName = promotionName;
		}

		submitCouponRequest();

		if ("20170809E0000161".equals(promotionId)) {
			showMessageDialog(R.string.earlybird_msg1);
		} else if ("20170809E0000062".equals(promotionId) || "20170809E0000063".equals(promotionId)) {
			showMessageDialog(R.string.earlybird_msg2);
		}
	}

	/**
	 * Disabling first zeroes the points, which recomputes the total unless skipNextTotalUpdate is
	 * set. If use-all was ticked, unticking it fires another setPointUse(0).
	 */
	private void setPointEnabled(boolean value) {
		if (!value) { // 포인트 비활성화 시 제거.
			setPointUse(0);
			useAllCheck.setChecked(value);
		}

		useAllCheck.setEnabled(value);
		useButton.setEnabled(value);
		pointInput.setEnabled(value);
	}

	/**
	 * Returns without a dialog when there are no add-on coupons. The reset entry is inserted at
	 * the top only when the first item is not already one.
	 */
	private void showAddCouponDialog() {
		ArrayList<MyRepPromoInfo> mrpInfos = usageDetail.getMyRepPromoInfos();
		if (mrpInfos.size() == 0)
			return;

		boolean addResetData = false;
		if (! mrpInfos.get(0).getPromotionId().equals("reset_add_coupon"))
			addResetData = true;

		if (addResetData) { // 데이터 추가해야됨.
			MyRepPromoInfo resetAddCoupon = new MyRepPromoInfo();
			resetAddCoupon.setPromotionId("reset_add_coupon");
			resetAddCoupon.setPromotionNm(getString(R.string.select_add_coupon));
			mrpInfos.add(0, resetAddCoupon);
		}
		PaymentAddCouponAdapter adapter = new PaymentAddCouponAdapter(this, mrpInfos, R.layout.listitem_coupon, this);
		listDialog = new ListDialog(this, adapter);
		listDialog.show();
		listDialog.setTitleText(R.string.add_discount_coupon);
		listDialog.hideRightButtonNow();
		listDialog.setLeftText(R.string.close);
	}

	/**
	 * Same as the add-on dialog, except that a null list is also treated as empty.
	 */
	private void showCouponDialog() {
		ArrayList<MyPromoInfo> infos = usageDetail.getMyPromoInfo();
		if (infos == null || infos.size() == 0)
			return;

		boolean addResetData = false;
		if (! infos.get(0).getPromotionId().equals("reset_coupon"))
			addResetData = true;

		if (addResetData) { // 데이터 추가해야됨.
			MyPromoInfo reset = new MyPromoInfo();
			reset.setPromotionId("reset_coupon");
			reset.setPromotionNm(getString(R.string.select_coupon));
			infos.add(0, reset);
		}

		PaymentCouponAdapter adapter = new PaymentCouponAdapter(this, infos, R.layout.listitem_coupon, this);
		listDialog = new ListDialog(this, adapter);
		listDialog.show();
		listDialog.setTitleText(R.string.general_discount_coupon);
		listDialog.hideRightButtonNow();
		listDialog.setLeftText(R.string.close);
	}

	/**
	 * An empty discount fee returns false and one of zero or less returns true. A positive fee
	 * allows coupons only with event codes 00003, 00005, 00008 or 00013. Example: "0" gives true;
	 * "1,500" with event 00001 gives false.
	 */
	private boolean isGeneralCouponAvailable() {
		String discountFee = usageDetail.getDiscountFee().replace(",", "");
		if (TextUtils.isEmpty(discountFee))
			return false;

		if (Integer.parseInt(discountFee) <= 0)
			return true;

		String ediEventCd = usageDetail.getEdiEventCd();
		return (ediEventCd.equals("00003")
				|| ediEventCd.equals("00005")
				|| ediEventCd.equals("00008")
				|| ediEventCd.equals("00013"));
	}

	/**
	 * Labels fall back to the "none" text when no name is stored. Each amount is rounded with
	 * "%.0f", so "2500.0" becomes "2500", and a negative total such as "-300" is shown as 0.
	 */
	private void applyDiscountResult(JSONObject data) throws JSONException {
		if (generalCouponName.length() == 0) {
			generalCouponLabel.setText(getString(R.string.no_general_discount));
		} else {
			generalCouponLabel.setText(generalCouponName);
		}
		if (addCouponName.length() == 0) {
			addCouponLabel.setText(getString(R.string.no_add_discount));
		} else {
			addCouponLabel.setText(addCouponName);
		}

		String card = data.getString("discount_card_yn");
		discountCardYn = "Y".equals(card);

		String discountFee1 = data.getString("display_discount_fee1");
		double temp = Double.parseDouble(discountFee1);
		discountFee1 = String.format("%.0f", temp);
		couponPriceText.setText(Utils.formatDecimal(discountFee1) + wonUnit);

		String discountFee2 = data.getString("display_discount_fee2");
		temp = Double.parseDouble(discountFee2);
		discountFee2 = String.format("%.0f", temp);
		addCouponPriceText.setText(Utils.formatDecimal(discountFee2) + wonUnit);

		String discountFee3 = data.getString("display_discount_fee3");
		temp = Double.parseDouble(discountFee3);
		discountFee3 = String.format("%.0f", temp);
		jehuCardText.setText(Utils.formatDecimal(discountFee3) + wonUnit);

		String totalAmt = data.getString("totalAmt");
		temp = Double.parseDouble(totalAmt);
		if (temp <= 0) {
			temp = 0;
		}

		totalAmt = String.format("%.0f", temp);
		totalText.setText(Utils.formatDecimal(totalAmt) + wonUnit);

		// Stores the duplicate-coupon permission first, so updateDiscountButtons uses the new
		// value.
		String use = data.getString("cpn_dupl_use_yn");
		addCouponUsable = "Y".equals(use);
		updateDiscountButtons();
	}

	/**
	 * Splits the server's method list on "|" and looks up each code's name in paymentTypeNames. An
	 * unknown code leaves a null name at its position.
	 */
	private void showPaymentMethodDialog() {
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
			Utils.showToastShort(PaymentShippingActivity.this, getString(R.string.err_payment_method));
			return;
		}

		PaymentMethodAdapter adapter = new PaymentMethodAdapter(this, payMethodNames, R.layout.listitem_coupon, this);
		listDialog = new ListDialog(this, adapter);
		listDialog.show();
		listDialog.setTitleText(R.string.select_payment_method);
		listDialog.hideRightButtonNow();
		listDialog.setLeftText(R.string.close);
	}

	/**
	 * After the tag changes, card availability is checked again, because row 5 rules out a
	 * discount card.
	 */
	@Override
	public void onMethodSelected(int position) {
		listDialog.dismiss();

		paymentMethodText.setTag(payMethodCodes[position]);
		paymentMethodText.setText(payMethodNames[position]);

		if (isDiscountCardAvailable()) {
			discountCardLayout.setEnabled(true);

			if (discountCardText.getText().toString().equals(getString(R.string.disable_discount_card))) {
				discountCardText.setText(R.string.no_card);
			}

		} else {
			discountCardLayout.setEnabled(false);
			discountCardText.setText(R.string.disable_discount_card);
		}
	}

	/**
	 * A null or empty tag means no method is chosen; the toast asks for one.
	 */
	private boolean hasPaymentMethod() {
		if (paymentMethodText.getTag() == null || paymentMethodText.getTag().toString().equals("")) {
			Utils.showToastShort(this, getString(R.string.choose_pay_method));
			return false;
		}

		return true;
	}

	/**
	 * Rows 0 to 3 each map to an activity, with rows 1 and 3 sharing one. Any other code falls
	 * back to the row-0 activity. The request goes as post data along with a fixed endpoint.
	 */
	private void startPaymentActivity(String data) { // 결제수단별 결제 페이지 이동
		Utils.showToastShort(PaymentShippingActivity.this, getString(R.string.req_pay_delivery));

		String paymentMethod = paymentMethodText.getTag().toString();
		LogUtil.info("NLC", "paymentMethod: " + paymentMethod);

		Intent intent;
		if (paymentMethod.equals(OrderUtil.paymentTypeNames[0][0]))
			intent = new Intent(PaymentShippingActivity.this, KCPPaymentActivity.class);
		else if (paymentMethod.equals(OrderUtil.paymentTypeNames[1][0]))
			intent = new Intent(PaymentShippingActivity.this, KCPAcntPaymentActivity.class);
		else if (paymentMethod.equals(OrderUtil.paymentTypeNames[2][0]))
			intent = new Intent(PaymentShippingActivity.this, WebPaymentActivity.class);
		else if (paymentMethod.equals(OrderUtil.paymentTypeNames[3][0]))
			intent = new Intent(PaymentShippingActivity.this, KCPAcntPaymentActivity.class);
		else
			intent = new Intent(PaymentShippingActivity.this, KCPPaymentActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("url", "https://www.shop.example/mobile/API.jsp");
		intent.putExtra("postData", data);

		LogUtil.info("NLC", "Common.SERVER_URL: https://www.shop.example/mobile/API.jsp");
		LogUtil.info("NLC", "postData: " + data);

		startActivity(intent);
	}

	/**
	 * Same as buildCardPaymentData but without a card code, for payment methods other than card.
	 */
	private String buildPaymentDataWithoutCard(String tran_cd, String settAmt) {
		return RequestBuilder.buildPaymentWithPromotionRequest(this, "D", usageDetail.getEdiGrpSno(), tran_cd, settAmt, PrefManager.getInstance().getEmail(this), promotionId, repPromotionId, Utils.stripCurrency(this, couponPriceText.getText().toString()),
				Utils.stripCurrency(this, addCouponPriceText.getText().toString()), promotionId.length() > 0 ? "Y" : "N", repPromotionId.length() > 0 ? "Y" : "N", Utils.stripCurrency(this, jehuCardText.getText().toString()),
				Utils.stripCurrency(this, pointUseText.getText().toString()));
	}

	/**
	 * OK continues toward payment and cancel does nothing. The first product's category decides
	 * whether the extra TV tax notice is shown first.
	 */
	private void showTaxWarning() {
		MessageDialog dialog = new MessageDialog(this);
		dialog.setMessage(getString(R.string.tax_warning));
		dialog.show();
		dialog.setTitleText(R.string.tax_warning_title);
		dialog.setLeftText(R.string.ok);
		dialog.setRightText(R.string.cancel);
		dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
		dialog.setRightTextAppearance(this, R.style.whiteText17_bold);
		dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
			@Override
			public void onLeftClick() {
				String prodCategory = usageDetail.getUsageDetailProds().get(0).getProdCategory();

				if (OrderUtil.isSpecialServiceCode(prodCategory)) {
					showTvTaxDialog();
				} else {
					submitPayment();
				}

			}

			@Override
			public void onRightClick() {

			}
		});
	}

	/**
	 * Single-button notice; OK goes on to submitPayment.
	 */
	private void showTvTaxDialog() {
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
				submitPayment();
			}

			@Override
			public void onRightClick() {

			}
		});
	}

	/**
	 * Plain notice; both button handlers are empty.
	 */
	private void showMessageDialog(int resid) {
		MessageDialog dialog = new MessageDialog(this);
		dialog.setMessage(getString(resid));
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
	 * Point views bound in bindPointViews; the methods above read them.
	 */
	private TextView myPointText;
	private EditText pointInput;
	private CheckBox useAllCheck;
	private Button useButton;
	private TextView pointUseText;
	/**
	 * Set true only by the card-auth result and cleared by the next setPointUse, so exactly one
	 * total update is skipped.
	 */
	private boolean skipNextTotalUpdate;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.chkUseAll:
				// Uses the smaller of (settle amount minus discounts) and the points held.
				// Example: settle 10,000 and discounts 2,000 use 5,000 when 5,000 is held, but
				// 8,000 when 9,000 is held.
				if (isChecked) {
					long settAmt = getSettAmtValue();
					long sumUsedData = sumDiscounts();
					long myPoint = getMyPointValue();
					long settAmtAndSumUseData = settAmt - sumUsedData;

					if (settAmtAndSumUseData > myPoint) {
						setPointUse(myPoint);
					} else {
						setPointUse(settAmtAndSumUseData);
					}
				} else {
					setPointUse(0);
				}
				break;
		}
	}
}
