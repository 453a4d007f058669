/*
 * Lets the user pick one of two card types and enter a card number, then sends a fee request built
 * from amounts passed in the launching intent, and returns the recalculated amounts to the caller.
 * The radio group keeps cardCode in step with the tag of the checked button. The auth button
 * checks the selection and a 16-character number, then builds a different request for each card
 * code. onMessage dispatches the reply: a session error goes to login, success with cert_code "00"
 * returns the amounts through setResult, and other outcomes show a toast.
 */
package com.mibenia.ehanex.payment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mibenia.ehanex.LoginActivity;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebCallback;
import com.mibenia.ehanex.functional.WebInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCardAuthActivity extends CommunicationBaseActivity implements View.OnClickListener, WebCallback, RadioGroup.OnCheckedChangeListener {		
	
	private String ediGrpSno;

	/**
	 * Tag of the checked radio button; it stays null until a button is checked, which the auth
	 * button tests with TextUtils.isEmpty.
	 */
	private String cardCode; 
	/**
	 * Fee values from the intent extras, passed unchanged to either request builder.
	 */
	private String totEdiDeliFee;
	private String discountFee;
	private String hapPackingFee;
	private String etcCommission;
	private String buyCommission;
	
	private RadioButton ibkRadio;
	private RadioButton kbGlobalRadio;
	private EditText cardNumberInput;
	
	public PaymentCardAuthActivity() {
		// 취소 리스너는 생성만 되고 어디에도 등록되지 않음
		new DialogInterface.OnCancelListener() {
			@Override
	        public void onCancel(DialogInterface dialog) {
				webInterface.cancel();
		        progressDialog.dismiss();
	        }
		};
	}
	
	@Override
	protected int getLayoutId() { return R.layout.activity_payment_card_auth;	}

	@Override
	protected void initViews() {
		titleView = (TextView)findViewById(R.id.tvTitle);
		titleView.setText(getString(R.string.select_card));
		((CommonFooterDef)findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivUsage);
					
		Bundle extra = getIntent().getExtras();
		ediGrpSno = extra.getString("edi_grp_sno");
		totEdiDeliFee = extra.getString("tot_edi_deli_fee");
		discountFee = extra.getString("discount_fee");
		hapPackingFee = extra.getString("hap_packing_fee");
		etcCommission = extra.getString("etc_commission");
		buyCommission = extra.getString("buy_commission");

		((ImageButton)findViewById(R.id.btnRight)).setVisibility(View.GONE);
		
		findViewById(R.id.btnAuth).setOnClickListener(this);
		findViewById(R.id.btnAuthCancel).setOnClickListener(this);
		
		((RadioGroup)findViewById(R.id.rg)).setOnCheckedChangeListener(this);
		ibkRadio = (RadioButton)findViewById(R.id.rbIBK);
		// Tags hold the card codes that are compared with the "cardCd" extra and sent back in the
		// result.
		ibkRadio.setTag("00001");
		kbGlobalRadio = (RadioButton)findViewById(R.id.rbKBglobal);
		kbGlobalRadio.setTag("00010");
		cardNumberInput = (EditText)findViewById(R.id.etCard);
		
		// The listener is attached before this, so checking the button that matches the registered
		// code also fills cardCode through onCheckedChanged.
		registeredCardCode = getIntent().getExtras().getString("cardCd");
		
		if("00001".equals(registeredCardCode)) {
			ibkRadio.setChecked(true);
			cardRegistered = true;
		} else if("00010".equals(registeredCardCode)) {
			kbGlobalRadio.setChecked(true);
			cardRegistered = true;
		}		
		
		prepareProgressDialog(getString(R.string.process_data));
	}
	
	/**
	 * Set in initViews; cardRegistered stays false when the registered code matches neither tag.
	 */
	private String registeredCardCode;
	private boolean cardRegistered;

	@Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId) {
		case R.id.rbIBK:
			cardCode = ibkRadio.getTag().toString();
			break;
		case R.id.rbKBglobal:
			cardCode = kbGlobalRadio.getTag().toString();
			break;
		}
    }
	
	/**
	 * Accepts any text of exactly 16 characters; only the length is checked here.
	 */
	private boolean isValidCardNumber() {
		String cardNum = cardNumberInput.getText().toString();
		if(cardNum.length() != 16) 
			return false;		
		return true;
	}
	
	@Override
    public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnAuth:
			if(TextUtils.isEmpty(cardCode)) { 
				Utils.showToastShort(this, getString(R.string.plz_select_card));
				return;
			}
			
			// Each card code has its own request builder with the same arguments; a code matching
			// neither sends nothing.
			if(isValidCardNumber()) {
				String cardNum = cardNumberInput.getText().toString();
								
				if(cardCode.equals("00001")) {
					String req = RequestBuilder.buildBinFeeRequest(this, cardNum, ediGrpSno, 
							totEdiDeliFee, discountFee, hapPackingFee, etcCommission, buyCommission);
					webInterface = new WebInterface(this, req, this);
				} else if(cardCode.equals("00010")) {
					String req = RequestBuilder.buildBinCommissionSimpleRequest(this, cardNum, ediGrpSno, 
							totEdiDeliFee, discountFee, hapPackingFee, etcCommission, buyCommission);
					webInterface = new WebInterface(this, req, this);
				}					
			} else {
				Utils.showToastShort(this, getString(R.string.input_valid_cardnum));
			}
			break;
		case R.id.btnAuthCancel:
			// Cancel works only when the caller passed a registered card and the current choice
			// still matches it; it then returns RESULT_OK with no data.
			if(!cardRegistered) {
				Utils.showToastShort(this, getString(R.string.cannot_cancel_auth));
				return;
			}
			
			if(cardCode.equals(registeredCardCode)) {
				setResult(RESULT_OK, null);
				finish();
			} else {
				Utils.showToastShort(this, getString(R.string.cannot_cancel_auth));
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		register(this, false);
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public void onMessage(String message) {
		try {
			JSONObject object = new JSONObject(message);
			JSONObject objData = object.getJSONObject("data");
			// "msg" is read up front so that a failure code can show the server's text. Exceptions
			// here only show a toast, and the screen stays open.
			String strMsg = object.getString("msg");			
			handleAuthResult(object.getString("type"), object.getInt("code"), objData, strMsg);
		} catch(JSONException e) {
			Log.e("PaymentCardAuthActivity", "onPostReceive JSONException: " + e.getMessage());
			Utils.showToastShort(this, getString(R.string.json_parse_exception));
		} catch(Exception e) {
			Log.e("PaymentCardAuthActivity", "onPostReceive Exception: " + e.getMessage());
			Utils.showToastShort(this, getString(R.string.exception));
		} finally {
			progressDialog.dismiss();
		}
	}
	
	
	/**
	 * 카드별 인증 처리 
	 */
	private void handleAuthResult(String type, int code, JSONObject objData, String strMsg) throws JSONException {
		
		// 세션에러 MSG처리
		if(code == -5) {
			// Code -5 starts LoginActivity in a new task, clearing the existing task.
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			return;
		}
		
		// On success, only cert_code "00" returns a result, "01" shows a failure toast, and any
		// other value does nothing visible.
		if(OrderUtil.isZeroValue(code)) {									
			String strCertCode = objData.getString("cert_code");
			if("00".equals(strCertCode)) {
				Toast.makeText(this, getString(R.string.success_auth), Toast.LENGTH_SHORT).show();
				
				// Empty values become "0"; a missing key still throws in getString and ends in the
				// JSONException toast in onMessage.
				String disp1 = defaultIfEmpty(objData.getString("display_discount_fee1")); 
				String disp2 = defaultIfEmpty(objData.getString("display_discount_fee2"));
				String disp3 = defaultIfEmpty(objData.getString("display_discount_fee3"));
				String discount = defaultIfEmpty(objData.getString("discount_fee"));
				String commission = defaultIfEmpty(objData.getString("buy_commission"));
				String total = defaultIfEmpty(objData.getString("totalAmt"));
				
				Intent intent = new Intent();
				intent.putExtra("display_discount_fee1", disp1);
				intent.putExtra("display_discount_fee2", disp2);
				intent.putExtra("display_discount_fee3", disp3);
				intent.putExtra("discount_fee", discount);
				intent.putExtra("buy_commission", commission);
				intent.putExtra("totalAmt", total);
				// Uses the same "cardCd" key that initViews reads as the registered card code.
				intent.putExtra("cardCd", cardCode);
				setResult(RESULT_OK, intent);
				
				finish();
			} else if("01".equals(strCertCode)) {
				Toast.makeText(this, getString(R.string.fail_auth), Toast.LENGTH_SHORT).show();				
			} 
		} else {
			Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Null or empty becomes "0"; e.g. "" gives "0", while "1500" is returned unchanged.
	 */
	private String defaultIfEmpty(String src) {
		if(src == null || src.length() == 0)
			return "0";
		return src;
	}
}
