/*
 * Lets the user charge points by card payment. Setup requests the balance and the chargeable
 * amounts, and that response fills the spinner and then requests the payment methods, whose
 * response makes the first method the default. The amount comes from the spinner in select mode or
 * from free text in input mode, and isSelectMode decides which one validateInput reads. Paying
 * needs the agreement box, a non-zero amount and a method. Only the credit card method opens the
 * card payment screen, and its RESULT_OK is passed back to the caller before this screen closes.
 */
package com.mibenia.ehanex.point;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.dialog.ListDialog;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.payment.KCPPaymentActivity;
import com.mibenia.ehanex.payment.PaymentMethodAdapter;
import com.mibenia.ehanex.vo.PointCode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointChargeActivity extends CommunicationBaseActivity implements AdapterView.OnItemSelectedListener,
		View.OnClickListener, PaymentMethodAdapter.OnMethodSelectedListener {

	private TextView myPointText;
	private Spinner pointSpinner;
	private RelativeLayout selectLayout;
	private EditText pointInput;
	private Button selectButton;
	private Button inputButton;
	private CheckBox agreeCheck;

	/**
	 * Point codes from the balance response, kept in step with pointCodeNames, which holds their
	 * display names in the same order for the spinner.
	 */
	private ArrayList<PointCode> pointCodes;
	private ArrayList<String> pointCodeNames;
	private ArrayAdapter<String> spinnerAdapter;
	/**
	 * Code value of the chosen amount, set by onItemSelected in select mode or replaced by the
	 * typed text in validateInput.
	 */
	private String selectedPointValue;

	/**
	 * Method labels from the server's pipe-separated list, with the English credit card label
	 * swapped for the localized one so that it matches the check in submitPayment.
	 */
	private String[] payMethods;
	private String selectedPayMethod;
	private RelativeLayout paymentMethodLayout;
	private TextView paymentMethodText;
	private ListDialog paymentMethodDialog;
	
	/**
	 * True while the spinner is shown and false while the text field is shown; the two mode
	 * buttons toggle it.
	 */
	private boolean isSelectMode = true;

	@Override
	protected int getLayoutId() {
		return R.layout.point_charge;
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.point_charge);
		findViewById(R.id.btnRight).setVisibility(View.GONE);
		// The footer highlights the usage tab when the screen is opened with type "pay", and my
		// page otherwise; a missing extras bundle falls into the my-page case.
		Bundle extras = getIntent().getExtras();
		if (extras != null && "pay".equals(extras.getString("type"))) {
			((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivUsage);
		} else {
			((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivMyPage);
		}

		myPointText = (TextView) findViewById(R.id.mypoint);
		pointSpinner = (Spinner) findViewById(R.id.spinner);
		selectLayout = (RelativeLayout) findViewById(R.id.select);
		pointInput = (EditText) findViewById(R.id.et);
		selectButton = (Button) findViewById(R.id.btnSelect);
		selectButton.setOnClickListener(this);
		inputButton = (Button) findViewById(R.id.btnInput);
		inputButton.setOnClickListener(this);
		agreeCheck = (CheckBox) findViewById(R.id.chkAgree);
		findViewById(R.id.btnPayment).setOnClickListener(this);
		findViewById(R.id.rlDetail).setOnClickListener(this);
		paymentMethodLayout = (RelativeLayout) findViewById(R.id.rlPaymentMethod);
		paymentMethodLayout.setOnClickListener(this);
		paymentMethodText = (TextView) findViewById(R.id.tvPaymentMethod);
		// 내 포인트 조회
		loadMyPoint();
	}
	
	/**
	 * 결제수단을 선택하고 결제처리를 요청합니다.
	 */
	private void submitPayment() {
		if (!validateInput()) {
			return;
		}
		// The comparison uses the localized label, which onMessage wrote into payMethods; any
		// other method only shows a toast.
		if (getString(R.string.credit_card).equals(selectedPayMethod)) {
			String payMethodName = getString(R.string.credit_card_eng);
			// The request carries the chosen amount, the fixed codes "C" and "00001", the English
			// method name and the session token from the base class.
			String postData = RequestBuilder.buildPaymentLookupRequest(this, selectedPointValue, 
					"C", "00001", payMethodName, userToken);
			Intent intent = new Intent(PointChargeActivity.this, KCPPaymentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("url", "https://www.parcel.example/mobile/API.jsp");
			intent.putExtra("postData", postData);
			intent.putExtra("charge_point", true);
			// Request code 1001 is the one onActivityResult checks to close this screen after a
			// successful charge.
			startActivityForResult(intent, 1001);
		} else {
			Utils.showToastShort(this, getString(R.string.choose_pay_method));
		}
	}
	
	/**
	 * 결제수단 리스트를 요청합니다.
	 */
	private void loadPaymentMethods() {
		// Called only from the balance response handler, so the method list request goes out after
		// the spinner has been built.
		prepareProgressDialog(getString(R.string.loading_page));
		String postData = RequestBuilder.buildReturnListRequest(PointChargeActivity.this);
		initWebInterface(postData);
	}

	/**
	 * 내 포인트를 조회합니다.
	 */
	private void loadMyPoint() {
		// Fresh lists before each request, so the response handler appends into empty lists
		// instead of adding duplicates.
		pointCodes = new ArrayList<PointCode>();
		pointCodeNames = new ArrayList<String>();
		prepareProgressDialog(getString(R.string.checking_point));
		String postData = RequestBuilder.buildReturnCountRequest(PointChargeActivity.this);
		initWebInterface(postData);
	}

	/**
	 * 포인트 코드를 스피너에 등록합니다.
	 */
	private void setupPointSpinner() {
		String[] spinnerItems = Utils.toStringArray(pointCodeNames);
		spinnerAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, spinnerItems);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pointSpinner.setAdapter(spinnerAdapter);
		pointSpinner.setOnItemSelectedListener(this);
		// Preselects the third entry, and the resulting onItemSelected call sets a default
		// selectedPointValue.
		pointSpinner.setSelection(2);
	}

	/**
	 * 결제수단 선택화면을 표시합니다.
	 */
	private void showPaymentMethodDialog() {
		// A new adapter and dialog are built on every tap; this activity is the selection
		// listener, so a pick lands in onMethodSelected.
		PaymentMethodAdapter adapter = new PaymentMethodAdapter(this, payMethods, R.layout.listitem_coupon, this);
		paymentMethodDialog = new ListDialog(this, adapter);
		paymentMethodDialog.show();
		paymentMethodDialog.setTitleText(R.string.select_payment_method);
		paymentMethodDialog.hideRightButtonNow();
		paymentMethodDialog.setLeftText(R.string.close);
	}

	@Override
	public void onMethodSelected(int position) {
		paymentMethodDialog.dismiss();
		// position indexes payMethods directly, because that is the array the adapter was given.
		selectedPayMethod = payMethods[position];
		paymentMethodText.setText(selectedPayMethod);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Spinner entries hold names only, so the code value is found by matching the name against
		// pointCodes. The first match wins, and with no match the previous value is kept.
		String name = spinnerAdapter.getItem(position);
		// 아이템의 이름으로부터 포인트 코드를 읽어옴
		for (int i = 0; i < pointCodes.size(); i++) {
			if (name.equals(pointCodes.get(i).getCodeNm())) {
				selectedPointValue = pointCodes.get(i).getCodeValu();
				break;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPayment:
			// The agreement box is checked before any input validation, so an unchecked box always
			// shows the precautions toast first.
			if (!agreeCheck.isChecked()) {
				Utils.showToastShort(PointChargeActivity.this, getString(R.string.agree_precautions_point));
				break;
			}
			submitPayment();
			break;
		case R.id.btnSelect:
			isSelectMode = true;
			selectLayout.setVisibility(View.VISIBLE);
			pointInput.setVisibility(View.GONE);
			selectButton.setBackgroundColor(Color.parseColor("#edeef0"));
			inputButton.setBackgroundColor(Color.parseColor("#ffffff"));
			break;
		case R.id.btnInput:
			isSelectMode = false;
			selectLayout.setVisibility(View.GONE);
			pointInput.setVisibility(View.VISIBLE);
			// Resets the hidden spinner to its default entry; the typed text still wins in
			// validateInput because isSelectMode is now false.
			pointSpinner.setSelection(2);
			selectButton.setBackgroundColor(Color.parseColor("#ffffff"));
			inputButton.setBackgroundColor(Color.parseColor("#edeef0"));
			break;
		case R.id.rlPaymentMethod:
			showPaymentMethodDialog();
			break;
		case R.id.rlDetail:
			Intent intent = new Intent(this, PointPrecautionsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 입력된 값과 결제수단을 검증합니다.
	 * 
	 * @return 검증에 성공하면 true, 실패하면 false를 리턴합니다.
	 */
	private boolean validateInput() {
		// In input mode the raw text is used as is, so "0" and empty text are rejected below, but
		// any other text is passed on unchanged.
		if (!isSelectMode) {
			selectedPointValue = pointInput.getText().toString();
		}
		// selectedPointValue stays null until a spinner item or typed value sets it, and the empty
		// check runs before equals(), so a null value is treated as empty. "0" and empty both count
		// as no amount.
		if (TextUtils.isEmpty(selectedPointValue) || selectedPointValue.equals("0")) {
			Utils.showToastShort(PointChargeActivity.this, getString(R.string.input_price));
			return false;
		} else if (TextUtils.isEmpty(selectedPayMethod)) {
			Utils.showToastShort(PointChargeActivity.this, getString(R.string.choose_pay_method));
			return false;
		}
		return true;
	}

	@Override
	public void onRequestFail() {
		// A failure only closes the progress dialog and leaves the screen as it was.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onMessage(String message) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		try {
			JSONObject jsonObject = new JSONObject(message);
			// Responses are read only when OrderUtil.showResultError returns true for the code;
			// the "type" field then tells the balance response (U070004) apart from the method
			// list response (U070005).
			if (OrderUtil.showResultError(this, jsonObject.getInt("code"))) {
				JSONObject data = jsonObject.getJSONObject("data");
				String type = jsonObject.getString("type");
				if ("U070004".equals(type)) {
					if (data.getString("my_point") != null) {
						myPointText.setText(Utils.formatLong(data.getString("my_point")));
					} else {
						myPointText.setText("0");
					}
					
			        JSONArray array = data.getJSONArray("list"); 
			        Gson gson = new Gson();
			        
					// Each list element is turned back into a string and parsed by Gson into a
					// PointCode, and its name goes into the parallel names list.
					for (int i = 0; i < array.length(); i++) {
						PointCode pointCode = gson.fromJson(array.get(i).toString(), PointCode.class);
						pointCodes.add(pointCode);
						pointCodeNames.add(pointCode.getCodeNm());
					}
					setupPointSpinner();
					loadPaymentMethods();
				} else if ("U070005".equals(type)) {
					String str = data.getString("pay_method"); 
					// The pipe is escaped because split takes a regular expression. "A|B" gives
					// two entries, while a value made only of pipes, such as "||", gives an empty
					// array and ends the screen below.
					payMethods = str.split("\\|");
					if (payMethods.length != 0) {
						for (int i = 0; i < payMethods.length; i++) {
							// Only the first entry equal to the English card label is swapped;
							// because the whole entry matches, replace yields exactly the
							// localized label.
							if (getString(R.string.credit_card_eng).equals(payMethods[i])) {
								payMethods[i] = payMethods[i].replace(getString(R.string.credit_card_eng), getString(R.string.credit_card));
								break;
							}
						}
						// The first method becomes the default, so validateInput passes the method
						// check without the dialog being opened.
						selectedPayMethod = payMethods[0];
						paymentMethodText.setText(selectedPayMethod);
					} else {
						Utils.showToastShort(PointChargeActivity.this, getString(R.string.cannot_charge_point));
						finish();
					}
				}
			}
		} catch (JSONException e) {
			LogUtil.error("Common", "onPostReceive JSONException");
			Utils.showToastShort(this, getString(R.string.json_parse_exception));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result for request 1001 closes this screen, and RESULT_OK is passed on
		// to whoever started it.
		if (resultCode == RESULT_OK && requestCode == 1001) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		register(this, false);
		super.onCreate(savedInstanceState);
	}

}
