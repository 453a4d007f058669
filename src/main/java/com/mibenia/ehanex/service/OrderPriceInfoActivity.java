/*
 * Drives the price-entry step of an order flow. It shows the summed product prices held by the
 * shared Service singleton, takes tax, shipping and discount amounts, and keeps a running total on
 * screen. Each amount field has a character filter and a TextWatcher. The watcher parses the text
 * into a double field and calls updateTotalPrice, so the amount fields and totalPrice are state
 * shared across the class. initViews wires the views, restores earlier values from Service and
 * requests today's data, while onMessage handles each server reply by type, including the duty
 * estimate sent by calculateDuty. Moving on checks a minimum total, writes the amounts back into
 * Service, and may show a limit dialog before opening the next screen.
 */
package com.mibenia.ehanex.service;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.point.PointAutoPayActivity;
import com.mibenia.ehanex.vo.Service;
import com.mibenia.ehanex.vo.ServiceDetailProd;

import java.util.Currency;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the next, previous, save, description header and calculate buttons, and the
 * spinner callbacks set the weight unit.
 */
public class OrderPriceInfoActivity extends CommunicationBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener{

	/**
	 * Each amount stays 0 when its field is empty or cannot be parsed; discountAmount is
	 * subtracted in the total rather than added.
	 */
	private double taxAmount, shippingAmount, discountAmount, productTotal;
    /**
     * Rounded by updateTotalPrice to whole units or two decimals depending on boundGubun;
     * validateTotalPrice, calculateDuty and copyAmountsToService read this rounded value.
     */
    private double totalPrice;
    /**
     * Symbol from OrderUtil.getCurrencySymbol, used as the prefix of every displayed amount.
     */
    private String currencyUnit;

	/**
	 * Code chosen by the spinner, "00001" for position 0 and "00002" for any other position; it is
	 * null until onItemSelected first runs.
	 */
	private String weightUnit;
	/**
	 * Set only by a U010311 reply and passed on as the my_point extra; it is null if that reply
	 * has not arrived.
	 */
	private String myPoint;
	private Service service;
	/**
	 * Copied once in initViews; the input filters and rounding branches read this copy, while
	 * other checks read service directly.
	 */
	private String boundGubun;

    private TextView totalPriceView;
    private EditText weightInput;
		private TextView tariffView;
		private TextView surtaxView;
		private TextView estimatedDutyView;
	private TextView productTotalView;
	private EditText taxInput;
	private EditText shippingInput;
	private EditText discountInput;
	private Spinner weightUnitSpinner;


	@Override
	protected int getLayoutId() {
		return R.layout.activity_order_price_info;
	}


	@Override
	protected void initViews() {
		// Service is a singleton, so values written to it here are seen by later screens and
		// restored when this screen opens again.
		service = Service.getInstance();
		boundGubun = service.getBound_gubun();

		// j is the step number placed before the title. It depends on the bound code and grows by
		// one when inspection_option is "N", e.g. bound "00002" with option "N" gives "5." before
		// the cost text.
		int j;
		if("00012".equals(service.getBound_gubun())) {
			j = 6;
		} else if("00002".equals(service.getBound_gubun())) {
			j = 4;
		} else {
			j = 5;
		}

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

		if("N".equals(service.getInspection_option())) {
			j++;
			tvTitle.setText(j + "." + getString(R.string.product_title_cost) );
		}else {
			tvTitle.setText(j + "." + getString(R.string.product_title_cost));
		}
        tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);

		// 우측 상단의 다음버튼 설정
		ImageButton btnRight = (ImageButton) findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);
		btnRight.setBackgroundResource(R.drawable.selector_btn_next);

		CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
		footer.setButtonOn(R.id.ivServiceApplication);

		//상품가격 셋팅
		productTotalView = (TextView) findViewById(R.id.tvTotProd);


		//세금
		taxInput = (EditText) findViewById(R.id.etTax);
		// Runs on each typed or pasted chunk. Empty input from deletions passes; for bound "00002"
		// or "00004" only digits and spaces pass, otherwise digits, dots and spaces do. Anything
		// else is replaced by "" so the keystroke is dropped.
		taxInput.setFilters(new InputFilter [] {new InputFilter() { // 세금 입력 금액 필터 등록
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// 전부 지우는 경우는 허용
				if(source.equals("")){
					return source;
				}
				// 소수점 없는 통화는 숫자만 IN
                if("00002".equals(boundGubun) || "00004".equals(boundGubun)) {
                    if (source.toString().matches("[0-9 ]+")) {
						return source;
					}
				// 숫자와.만 IN
				} else {
                    if (source.toString().matches("[0-9. ]+")) {
						return source;
					}
				}
				return "";
			}
		}});
		// Reparses after every edit. Text the filter allows but parseDouble rejects, such as
		// "1.2.3", counts as 0, and the total is recomputed at once.
		taxInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String value = s.toString();
				if(value != null && value.length() > 0) {
					try {
						taxAmount = Double.parseDouble(value);
					} catch (NumberFormatException e) {
						taxAmount = 0;
					}
				} else {
					taxAmount = 0;
				}
				updateTotalPrice();
			}
		});

		//운송료
		shippingInput = (EditText) findViewById(R.id.etShipping);
		// 입력 가능 문자 제어
		shippingInput.setFilters(new InputFilter [] {new InputFilter() {
			// Same rule as the tax filter: whole numbers only for "00002" and "00004", decimals
			// otherwise.
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// 전부 지우는 경우는 허용
				if(source.equals("")){
					return source;
				}
				// 소수점 없는 통화는 숫자만 IN
                if("00002".equals(boundGubun) || "00004".equals(boundGubun)) {
                    if (source.toString().matches("[0-9 ]+")) {
						return source;
					}
				// 숫자와.만 IN
				} else {
                    if (source.toString().matches("[0-9. ]+")) {
						return source;
					}
				}
				return "";
			}
		}});
		// Same parsing as for tax; shippingAmount is added to the total.
		shippingInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String value = s.toString();
				if(value != null && value.length() > 0) {
					try {
						shippingAmount = Double.parseDouble(value);
					} catch (NumberFormatException e) {
						shippingAmount = 0;
					}
				} else {
					shippingAmount = 0;
				}
				updateTotalPrice();
			}
		});

		//할인금액
		discountInput = (EditText) findViewById(R.id.etDiscount);
		// 입력 가능 문자 제어
		discountInput.setFilters(new InputFilter [] {new InputFilter() {
			// Same rule as the tax and shipping filters.
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// 전부 지우는 경우는 허용
				if(source.equals("")){
					return source;
				}
				// 소수점 없는 통화는 숫자만 IN
                if("00002".equals(boundGubun) || "00004".equals(boundGubun)) {
                    if (source.toString().matches("[0-9 ]+")) {
						return source;
					}
				// 숫자와.만 IN
				} else {
                    if (source.toString().matches("[0-9. ]+")) {
						return source;
					}
				}
				return "";
			}
		}});
		// discountAmount is subtracted in updateTotalPrice, so a large discount can bring the
		// total to zero or below.
		discountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String value = s.toString();
				if(value != null && value.length() > 0) {
					try {
						discountAmount = Double.parseDouble(value);
					} catch (NumberFormatException e) {
						discountAmount = 0;
					}
				} else {
					discountAmount = 0;
				}
				updateTotalPrice();
			}
		});


		//중량
		weightInput = (EditText) findViewById(R.id.etWeight);

		// The initial selection is reported to onItemSelected, which is how weightUnit gets a
		// value before the user touches the spinner.
		weightUnitSpinner = (Spinner) findViewById(R.id.spnWeight);
		weightUnitSpinner.setOnItemSelectedListener(this);
		// onItemSelected maps positions only, so the order of R.array.weight_unit must match codes
		// "00001" and "00002".
		ArrayAdapter<CharSequence> weightUnitAdapter = ArrayAdapter.createFromResource(this, R.array.weight_unit, android.R.layout.simple_spinner_item);
		weightUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		weightUnitSpinner.setAdapter(weightUnitAdapter);


		tariffView = (TextView) findViewById(R.id.tvDutyValue);
		surtaxView = (TextView) findViewById(R.id.tvSurtaxValue);
		estimatedDutyView = (TextView) findViewById(R.id.estimated_duty_surtax_value);

		findViewById(R.id.layoutDescTitle).setOnClickListener(this);
		findViewById(R.id.btnCalculate).setOnClickListener(this);

		// The same symbol labels the tax, shipping and discount fields and prefixes each total.
		currencyUnit = OrderUtil.getCurrencySymbol(boundGubun);
		((TextView) findViewById(R.id.tvTaxUnit)).setText(currencyUnit);
		((TextView) findViewById(R.id.tvShippingUnit)).setText(currencyUnit);
		((TextView) findViewById(R.id.tvDiscountUnit)).setText(currencyUnit);

		totalPriceView = (TextView) findViewById(R.id.total_price);

        // 세금추산 영역 숨김
        if ("00002".equals(boundGubun)) {
            findViewById(R.id.layoutDescTitle).setVisibility(View.GONE);
            findViewById(R.id.description).setVisibility(View.GONE);
            findViewById(R.id.layoutTarrifSurtaxMain).setVisibility(View.GONE);
            findViewById(R.id.btnCalculate).setVisibility(View.GONE);
        }

		ImageButton btn = (ImageButton) findViewById(R.id.btnPrevious);
		btn.setVisibility(View.VISIBLE);
		btn.setBackgroundResource(R.drawable.selector_btn_previous);
		btn.setOnClickListener(this);

		Button saveButton = (Button) findViewById(R.id.btn_save);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(this);

		// Must come after every findViewById above, since it writes into the inputs and total
		// views; its setText calls fire the TextWatchers before productTotal is known, and its
		// final updateTotalPrice corrects that.
		restoreSavedInputs();
		// Starts the first server call; the reply is handled in onMessage.
		requestExchangeRate();
	}

	private void requestExchangeRate() {
		// Shows a progress message and sends today's date formatted as yyyyMMdd.
		setProgressMessage(getString(R.string.loading_page));
		String date = Utils.formatDate("yyyyMMdd");
		String data = RequestBuilder.buildTodayDateRequest(this, date);
		initWebInterface(data);
	}

	/**
	 * 세율 계산 요청
	 */
	private void calculateDuty() {
		// Needs a weight, at least one product, and a prod_item on every product; each failed
		// check shows a toast and returns without sending anything.
		if(TextUtils.isEmpty(weightInput.getText().toString().trim())) {
			Utils.showToastShort(this, getString(R.string.input_estimated_weight));
			return;
		} else {
			if(service.getArrProd().size() != 0) {
				for(int i=0;i<service.getArrProd().size();i++) {
					if(TextUtils.isEmpty(service.getArrProd().get(i).getProd_item())) {
						Utils.showToastShort(this, getString(R.string.input_prod_item));
						return;
					}
				}
			} else {
				Utils.showToastShort(this, getString(R.string.cannot_calculate_duty_surtax));
				return;
			}
		}

		prepareProgressDialog(getString(R.string.calculating_duty_surtax));
		// Sends the weight, unit, rounded total and the three amounts as strings plus the product
		// list; a U010314 reply fills the tariff, surtax and sum views.
		String data = RequestBuilder.buildWeightDeclarationRequest(this, Service.getInstance().getBound_gubun(), weightInput.getText().toString().trim(), weightUnit, "" + this.totalPrice, "" + taxAmount, "" + shippingAmount, "" + discountAmount, service.getArrProd());
		LogUtil.verbose("OrderPriceInfoActivity", "data : " + data);
		initWebInterface(data);
	}

	private void updateTotalPrice() {
		// For example, 100 + 8.5 + 12 − 20 = 100.5, shown as "100.50" in the two-decimal case. A
		// result at or below zero is shown as 0 but keeps its real value, which validateTotalPrice
		// then rejects.
		totalPrice = productTotal + (taxAmount + shippingAmount - discountAmount);
		if(totalPrice <= 0) {
			totalPriceView.setText(currencyUnit + " 0");
		} else {
			String diplayTotalPrice;
			if("00002".equals(boundGubun) || "00004".equals(boundGubun)) {
				diplayTotalPrice = String.format(Locale.US, "%.0f", totalPrice);
			} else {
				diplayTotalPrice = String.format(Locale.US, "%.2f", totalPrice);
			}
			// Reading the rounded text back makes totalPrice equal to what is shown, e.g. 19.999
			// becomes "20.00" and then 20.0. Locale.US keeps the dot that parseDouble needs.
			totalPrice = Double.parseDouble(diplayTotalPrice);
			diplayTotalPrice = Utils.formatDecimal(diplayTotalPrice);
			totalPriceView.setText(currencyUnit + " " + diplayTotalPrice);
		}
	}

	/**
	 * Minimum total per bound code: 100 for "00002", 10 for "00004", 1 for "00012" and "00006",
	 * and 0.1 otherwise. A total of zero or less gets its own message; e.g. 50 with "00002" is
	 * rejected with a message naming the symbol and 100.0.
	 */
	private boolean validateTotalPrice() {
		boolean isValid = false;

		double minTotalPrice = 0.1;
		String boundgb = service.getBound_gubun();

        if (OrderUtil.isEuroCountry(boundgb) || "00008".equals(boundgb)) {
			minTotalPrice = 0.1;
		} else if ("00012".equals(boundgb) || "00006".equals(boundgb)) {
			minTotalPrice = 1;
		} else if ("00004".equals(boundgb)) {
            minTotalPrice = 10;
		} else if ("00002".equals(boundgb)) {
            minTotalPrice = 100;
        } else {
			minTotalPrice = 0.1;
		}

		if(this.totalPrice <= 0) {
			Utils.showToastShort(this, getString(R.string.err_total_price, OrderUtil.getCurrencySymbol(boundGubun)));
		} else if(this.totalPrice < minTotalPrice) {
			Utils.showToastShort(this, String.format(getString(R.string.under_min_total_price), OrderUtil.getCurrencySymbol(boundgb) + minTotalPrice));
		} else
			isValid = true;

		return isValid;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_save:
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
					// Only the OK button saves. An invalid total stops here after its toast;
					// otherwise the amounts are copied and the whole Service is submitted.
					if(!validateTotalPrice()){
						return;
					}
					copyAmountsToService();
					submitService(service);
				}
				@Override
				public void onRightClick() {

				}
			});
			break;
			case R.id.btnRight:
				if(!validateTotalPrice()) {
					break;
				}
				// Copying must come before the limit check, because computeFormattedTotal reads
				// the amounts from Service rather than from the fields.
				copyAmountsToService();

				// When a warning dialog is shown, navigation waits for its OK button, which calls
				// goToPayment itself.
				if (!checkBoundCustomsLimit())
					goToPayment();
			break;

		case R.id.btnPrevious:
			finish();
			break;


		case R.id.layoutDescTitle:
			// Tapping the header only reveals the description; nothing here hides it again.
			findViewById(R.id.description).setVisibility(View.VISIBLE);
			break;

		case R.id.btnCalculate:
			calculateDuty();
			break;

		default:break;
		}
	}

	private boolean checkBoundCustomsLimit() {
		boolean extraCharged = false; //한도 초과 안내 팝업이 표시된 경우 true
		// The limit check applies only to ord_type_cd "B"; other types return false and go
		// straight to payment.
		if (service.getOrd_type_cd().equals("B")) {
			String compareTotalPrice = computeFormattedTotal(service.getBound_gubun());
			double totalAmount = Double.parseDouble(compareTotalPrice);
			extraCharged = checkCustomsLimit(service.getBound_gubun(), totalAmount);
		}
		return extraCharged;
	}

	/**
	 * 총 주문금액 계산
	 */
	private String computeFormattedTotal(final String boundGubun) {
		// Rebuilds the total from Service: jehuPrice × ordQty for each product (ordQty is 1 when
		// null), plus the stored tax and shipping minus discount, but only if all three are
		// non-empty. E.g. 30 × 2 + 15 with tax 5, shipping 10, discount 0 gives 90, returned as
		// "90.00" or "90".
		double total = 0;
		// 개별상품 가격 총계
		for(int i=0;i<service.getArrProd().size();i++) {
			ServiceDetailProd prod = service.getArrProd().get(i);
			double jehuPrice = Double.parseDouble(prod.getJehuPrice());

			double ordQty = 1;
			if(prod.getOrdQty() != null) {
				ordQty = Double.parseDouble(prod.getOrdQty());
			}
			total += jehuPrice * ordQty;
		}

		// 합계 계산시 추가정보 입력값 반영
		String totSalesTaxAmt = service.getTotSalesTaxAmt();
		String totShippingAmt = service.getTotShippingAmt();
		String totDiscountAmt = service.getTotDiscountAmt();

		if(!TextUtils.isEmpty(totSalesTaxAmt) && !TextUtils.isEmpty(totShippingAmt) && !TextUtils.isEmpty(totDiscountAmt)) {
			total += Double.parseDouble(totSalesTaxAmt);
			total += Double.parseDouble(totShippingAmt);
			total -= Double.parseDouble(totDiscountAmt);
		}

		if("00002".equals(boundGubun) || "00004".equals(boundGubun)) {
			return String.format(Locale.US, "%.0f", total);
		} else {
			return String.format(Locale.US, "%.2f", total);
		}
	}

	private boolean checkCustomsLimit(String boundGubun, double total) {
		// Below each bound's threshold, insurance_yn is set to "N"; at or above it, the over-price
		// dialog decides the result. "00002" never warns, and an unmatched code returns false
		// without setting insurance_yn.
		boolean extraCharged = false;
		if ("00004".equals(boundGubun)) {
			if (total < 400000) {
				service.setInsurance_yn("N");
				extraCharged = false;
			} else {
				extraCharged = showOverPriceWarning(boundGubun);
			}
		} else if ("00002".equals(boundGubun)) {
			service.setInsurance_yn("N");
			extraCharged = false;
		} else if ("00006".equals(boundGubun)) {
			if (total < 30000) {
				service.setInsurance_yn("N");
				extraCharged = false;
			} else {
				extraCharged = showOverPriceWarning(boundGubun);
			}
		} else if (OrderUtil.isDollarCountry(boundGubun)) {
			if (total < 4000) {
				service.setInsurance_yn("N");
				// && short-circuits, so the extra-money dialog appears only from 2500 up to just
				// below 4000; e.g. 3000 shows it and returns true, 2000 returns false.
				extraCharged = total >= 2500 && showExtraMoneyWarning(boundGubun);
			} else {
				extraCharged = showOverPriceWarning(boundGubun);
			}
		} else if ("00008".equals(boundGubun)) {
			if (total < 2500) {
				service.setInsurance_yn("N");
				extraCharged = false;
			} else {
				extraCharged = showOverPriceWarning(boundGubun);
			}
		} else if ("00007".equals(boundGubun)) {
			if (total < 3600) {
				service.setInsurance_yn("N");
				// Same pattern with band [1000, 3600): a total of 1500 shows the extra-money
				// dialog.
				extraCharged = total >= 1000 && showExtraMoneyWarning(boundGubun);
            } else {
                extraCharged = showOverPriceWarning(boundGubun);
            }
		} else if ("00010".equals(boundGubun) || "00011".equals(boundGubun)) {
			if (total < 3600) {
				service.setInsurance_yn("N");
				extraCharged = false;
			} else {
				extraCharged = showOverPriceWarning(boundGubun);
			}
		} else if ("00012".equals(boundGubun)) {
			if (total < 30000) {
				service.setInsurance_yn("N");
				extraCharged = false;
			} else {
				extraCharged = showOverPriceWarning(boundGubun);
			}
		}
		return extraCharged;
	}


	/**
	 * 사용자가 입력한 금액/중량 정보를 서비스 객체에 저장
	 */
	private void copyAmountsToService() {
		// The long cast truncates, e.g. 1234.9 becomes "1234". Weight, unit, tariff and surtax are
		// written only in the other branch.
		if("00002".equals(boundGubun) || "00004".equals(boundGubun)) {
			service.setTotSalesTaxAmt("" + (long) taxAmount);
			service.setTotShippingAmt("" + (long) shippingAmount);
			service.setTotDiscountAmt("" + (long) discountAmount);
			service.setTotPrice("" + (long) totalPrice);
		} else {
			service.setTotSalesTaxAmt(String.valueOf(taxAmount));
			service.setTotShippingAmt(String.valueOf(shippingAmount));
			service.setTotDiscountAmt(String.valueOf(discountAmount));
			// Formatted with Locale.US so the stored text always uses a dot, e.g. 20.0 is stored
			// as "20.00".
			String totalPrice = String.format(Locale.US, "%.2f", this.totalPrice);

			service.setTotPrice(String.valueOf(totalPrice));

			service.setWeight(weightInput.getText().toString().trim());
			service.setWeight_unit(weightUnit);

			// Turns the displayed text back into a number by removing the Locale.KOREA currency
			// symbol and the thousands commas.
			String tariffFee = tariffView.getText().toString().trim().replace(Currency.getInstance(Locale.KOREA).getSymbol(), "").replace(",", "");
			service.setTariff_fee(tariffFee);

			String surtaxFee = surtaxView.getText().toString().trim().replace(Currency.getInstance(Locale.KOREA).getSymbol(), "").replace(",", "");
			service.setSurtax_fee(surtaxFee);
		}
	}

	private void goToPayment() {
        // PointAutoPayActivity opens for bound "00002" or when inspection_option is "N", otherwise
        // CenterRequestActivity; each receives myPoint.
        if("00002".equals(service.getBound_gubun())) {
			Intent intent = new Intent(this, PointAutoPayActivity.class);
			intent.putExtra("my_point", myPoint);
			startActivity(intent);
		} else {
			// 검수 옵션이 N이면 결제 화면으로 이동
			if ("N".equals(service.getInspection_option())) {
				Intent intent = new Intent(this, PointAutoPayActivity.class);
				intent.putExtra("my_point", myPoint);
				startActivity(intent);
				return;
			}
			Intent intent = new Intent(this, CenterRequestActivity.class);
			intent.putExtra("my_point", myPoint);
			startActivity(intent);
		}
	}
	
	
	/**
	 * 서비스 객체에 저장된 금액/중량 정보를 입력창에 복원
	 */
	private void restoreSavedInputs() {
		// 기 실행한 내용을 복원
		if(service.getTotSalesTaxAmt() != null && Double.parseDouble(service.getTotSalesTaxAmt()) != 0) {
			// Zero amounts are not restored. setText fires the TextWatcher, which parses the value
			// back into taxAmount.
			taxInput.setText(service.getTotSalesTaxAmt());
		}
		if(service.getTotShippingAmt() != null && Double.parseDouble(service.getTotShippingAmt()) != 0) {
			shippingInput.setText(service.getTotShippingAmt());		
		}
		if(service.getTotDiscountAmt() != null && Double.parseDouble(service.getTotDiscountAmt()) != 0) {
			discountInput.setText(service.getTotDiscountAmt());
		}
		// The stored total is shown as it is, then replaced by the updateTotalPrice call at the
		// end.
		if(service.getTotPrice() != null) {
			String displayTotalPrice = Utils.formatDecimal(service.getTotPrice());
			totalPriceView.setText(currencyUnit + " " + displayTotalPrice);
		}
		if(service.getWeight() != null) {
			weightInput.setText(service.getWeight());
			// Any unit other than "00001" selects position 1, matching the mapping in
			// onItemSelected.
			if("00001".equals(service.getWeight_unit())) {
				weightUnitSpinner.setSelection(0);
			} else {
				weightUnitSpinner.setSelection(1);				
			}
		}
		
		//상품가격의 경우는 여기서 계산해 셋팅..
		for(int i=0;i<service.getArrProd().size();i++) {
			ServiceDetailProd prod = service.getArrProd().get(i);
			double eachPrice = Double.parseDouble(prod.getJehuPrice());
			
			double ordQty = 1;
			if(prod.getOrdQty() != null) {
				ordQty = Double.parseDouble(prod.getOrdQty());
			}
			// Accumulates with +=, so the result is right only if productTotal starts at 0 and
			// this loop runs once; the per-product formula matches computeFormattedTotal.
			productTotal += eachPrice * ordQty;
		}
		String displayTotalPrice = "";
		if("00002".equals(boundGubun) || "00004".equals(boundGubun)) {
			// Whole-unit bounds are formatted through Utils.formatLong, the others with two
			// decimals through Utils.formatDecimal.
			displayTotalPrice = Utils.formatLong(String.format("%.0f", productTotal));
            productTotalView.setText(String.format("%s %s", currencyUnit, displayTotalPrice));
		} else {
			displayTotalPrice = String.format(Locale.US, "%.2f", productTotal);
            displayTotalPrice = Utils.formatDecimal(displayTotalPrice);
            productTotalView.setText(String.format("%s %s", currencyUnit, displayTotalPrice));
		}

		//해당 국가는 세금 입력 레이아웃을 숨김
		if ("00007".equals(boundGubun) || "00008".equals(boundGubun)) {
			// Only the tax row is hidden; a restored tax value is still part of taxAmount and the
			// total.
			findViewById(R.id.llTax).setVisibility(View.GONE);
		}

		// Recomputes now that productTotal is set, replacing the partial totals produced while the
		// fields were restored.
		updateTotalPrice();
	}
	
	
	
	/**
	 * 중량 단위에 대한 처리
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if(position == 0) {
			weightUnit = "00001";
		} else {
			weightUnit = "00002";				
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onRequestFail() {
		// Closes the progress dialog and cancels the web call in progress.
		if(progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if(webInterface != null) {
			webInterface.cancel();
		}
	}

	@Override
	public void onMessage(String message) {
		try {
			JSONObject data = new JSONObject(message);
			// "data" is read before the code check, so a reply without that object goes to the
			// JSONException branch.
			JSONObject resData = data.getJSONObject("data");
			String type = data.getString("type");

			int resultCode = data.getInt("code");
			// Codes -6 and -8 show the server msg directly. Other codes go through
			// OrderUtil.showResultError, and the reply is handled by type only when that returns
			// true.
			if(resultCode == -6 || resultCode == -8) {
				String errMessage = data.getString("msg");
				Utils.showToastShort(this, errMessage);
			} else if(OrderUtil.showResultError(this, resultCode)) {
				if(type.equals("U010314")) {
					// Reveals the estimate area and shows the three returned fees, each followed
					// by the korean_won string.
					findViewById(R.id.layoutTarrifSurtax).setVisibility(View.VISIBLE);
					String wonFormat = getString(R.string.korean_won);
					String tariffFee = resData.getString("tariff_fee");
					tariffView.setText(tariffFee + " " + wonFormat);

					String surtaxFee = resData.getString("surtax_fee");
					surtaxView.setText(surtaxFee + " " + wonFormat);

					String estimatedDutySurtax = resData.getString("tariff_sum_fee");
					estimatedDutyView.setText(estimatedDutySurtax + " " + wonFormat);

				} else if(type.equals("U010311")) {
					myPoint = resData.getString("my_point");
				} else if (type.equals("U010105")) {
					Utils.showToastShort(this, data.getString("msg"));
					// Shows the msg, returns to MainServiceActivity with FLAG_ACTIVITY_CLEAR_TOP,
					// and closes this screen.
					Intent intent = new Intent(this, MainServiceActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
		} catch(JSONException e) {
			Log.e("Common", "onPostReceive JSONException: " + e.getMessage());
			Utils.showToastShort(this, getString(R.string.json_parse_exception));
		} finally {
			// The progress dialog is dismissed for every reply, including errors and parse
			// failures.
			progressDialog.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registration with this activity happens before super.onCreate runs.
		register(this, false);
		super.onCreate(savedInstanceState);
	}

	/**
	 * With inspection_option "Y" the message is chosen by bound code. Otherwise only
	 * dollar-country and "00007" bounds get the extra-money text, and any other bound returns
	 * false with no dialog. When a dialog is shown, its single OK button calls goToPayment, and
	 * true tells the caller not to navigate.
	 */
	private boolean showOverPriceWarning(String boundgb) {
		MessageDialog dialog = new MessageDialog(this);

		if ("Y".equals(service.getInspection_option())) {
			if ("00004".equals(boundgb)) {
				dialog.setMessage(getString(R.string.warning_over_price_jp));
			} else if ("00002".equals(boundgb)) {
				dialog.setMessage(getString(R.string.warning_over_price_kr));
			} else if ("00006".equals(boundgb)) {
				dialog.setMessage(getString(R.string.warning_over_price_hk));
			} else if (OrderUtil.isDollarCountry(boundgb)) {
				dialog.setMessage(getString(R.string.warning_over_price_us));
			} else if ("00008".equals(boundgb)) {
				dialog.setMessage(getString(R.string.warning_over_price_uk));
			} else if ("00007".equals(boundgb)) {
				dialog.setMessage(getString(R.string.warning_over_price_ge));
			} else if ("00010".equals(boundgb)) {
				dialog.setMessage(getString(R.string.warning_over_price_fr));
			} else if ("00011".equals(boundgb)) {
				dialog.setMessage(getString(R.string.warning_over_price_it));
			} else if ("00012".equals(boundgb)) {
				dialog.setMessage(getString(R.string.warning_over_price_ch));
			}
		} else {
			if(OrderUtil.isDollarCountry(boundgb)) {
				dialog.setMessage(getString(R.string.wraning_extra_money));
			} else if("00007".equals(boundgb)) {
				dialog.setMessage(getString(R.string.wraning_extra_money_fra));
			} else {
				return false;
			}
		}

		dialog.show();
		dialog.hideTitle();
		dialog.setLeftText(R.string.ok);
		dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
		dialog.hideRightButton();

		dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
			@Override
			public void onLeftClick() {
				goToPayment();
			}

			@Override
			public void onRightClick() {
			}
		});

		return true;
	}

	private boolean showExtraMoneyWarning(String boundgb) {
		// Same dialog pattern limited to the extra-money texts; false means nothing was shown and
		// the caller goes on to payment.
		MessageDialog dialog = new MessageDialog(this);

		if(OrderUtil.isDollarCountry(boundgb)) {
			dialog.setMessage(getString(R.string.wraning_extra_money));
		} else if("00007".equals(boundgb)) {
			dialog.setMessage(getString(R.string.wraning_extra_money_fra));
		} else {
			return false;
		}

		dialog.show();
		dialog.hideTitle();
		dialog.setLeftText(R.string.ok);
		dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
		dialog.hideRightButton();

		dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
			@Override
			public void onLeftClick() {
				goToPayment();
			}

			@Override
			public void onRightClick() {
			}
		});

		return true;
	}
}
