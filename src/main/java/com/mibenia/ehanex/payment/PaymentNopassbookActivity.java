/*
 * Lets the user report a bank-transfer payment for the order held by UsageManager. initViews
 * builds a WebInterface with a legacy center request and this activity as its WebCallback, so
 * onRequestStart shows the progress dialog and onMessage parses each reply and passes its type,
 * code and data to handleResult. A U030301 reply stores the first bank entry in bankInfo, and only
 * after that does the payment button send a report built from bankInfo and the order keys. A
 * U030311 reply confirms completion and opens the order's detail screen.
 */
package com.mibenia.ehanex.payment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.BaseActivity;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebCallback;
import com.mibenia.ehanex.functional.WebInterface;
import com.mibenia.ehanex.usage.UsageDetailActivity;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.vo.UsageDetail;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 무통장 선택 화면 */
@Deprecated
public class PaymentNopassbookActivity extends BaseActivity implements
		View.OnClickListener, WebCallback {

	private Button btnPayment;
	/**
	 * Order being paid, read from UsageManager in initViews; every request field and the
	 * detail-screen extras come from it.
	 */
	private UsageDetail usageDetail;

	/** 프로세스 대화상자 */
	private ProgressDialog progressDialog;

	/** 네트워크 모듈 */
	private WebInterface webInterface;

	/** 서버에서 내려오는 무통장입금 은행정보 */
	private JSONObject bankInfo;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_payment_nopassbook;
	}

	@Override
	protected void initViews() {

		((TextView) findViewById(R.id.tvTitle))
				.setText(getString(R.string.payment_title));
		((TextView) findViewById(R.id.tvTitle)).setGravity(Gravity.CENTER_HORIZONTAL);
		((ImageButton) findViewById(R.id.btnRight)).setVisibility(View.GONE);

		CommonFooterDef common_footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
		common_footer.setButtonOn(R.id.ivUsage);

		btnPayment = (Button) findViewById(R.id.btnPayment);

		btnPayment.setOnClickListener(this);

		usageDetail = UsageManager.getInstance().getUsageDetail();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.search_data));
		progressDialog.setOnCancelListener(cancelListener);
		progressDialog.setCanceledOnTouchOutside(false);

		// Built only once per activity instance; passing this as the callback routes progress and
		// replies back to the methods below.
		if (webInterface == null) {
			webInterface = new WebInterface(this, RequestBuilder.buildLegacyCenterRequest(this, usageDetail.getBound_gubun()), this);
		}
	}

	/** 네트워크 종료 */
	@Override
	public void onRequestFail() {

		progressDialog.dismiss();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnPayment:

			requestPayment();

			break;
		}
	}

	/** 무통장입금 결제 요청. 최근 입금 은행 축약 정보를 서버에 전송하여 폼 형식으로 입금 완료 보고 */
	public void requestPayment() {

		// bankInfo stays null until a U030301 reply stores it, and an empty object counts as no
		// bank, so in both cases the button only shows a toast.
		if (bankInfo == null || bankInfo.length() == 0) {

			Utils.showToastShort(this, getString(R.string.no_payment_bank));

			return;
		}

		try {
			HashMap<String, String> payInfo = new HashMap<String, String>();
			PrefManager prefManager = PrefManager.getInstance();

			payInfo.put("memId", prefManager.getUserId(this));
			payInfo.put("pay_sno", usageDetail.getPaySno());
			payInfo.put("edi_grp_sno", usageDetail.getEdiGrpSno());
			// price, on_name and receipt are constants here rather than values taken from the
			// order or the bank entry.
			payInfo.put("price", "0");

			// getString throws JSONException if the stored bank entry lacks any of these three
			// keys, and the catch below turns that into the same no-bank toast.
			payInfo.put("on_bbook_mn", bankInfo.getString("bbook_mn"));
			payInfo.put("bank_cd", bankInfo.getString("bank_cd"));
			payInfo.put("bbook_no", bankInfo.getString("bbook_no"));

			payInfo.put("on_name", "서포터즈");
			// Deposit date is today as year, month and day digits with no separators.
			payInfo.put("on_ymd", Utils.formatDate("yyyyMMdd"));

			payInfo.put("receipt", "-1");

			// The same dialog is reused, so its text switches from the search message to the
			// processing message.
			progressDialog.setMessage(getString(R.string.process_data));
			// Replaces the earlier WebInterface, so the cancel listener now acts on this payment
			// request.
			webInterface = new WebInterface(this, RequestBuilder.buildPaymentMapRequest(this, payInfo), this);

		} catch (JSONException ignored) {

			Utils.showToastShort(this, getString(R.string.no_payment_bank));
		}
	}

	/** 취소 버튼 클릭 캔슬 다이얼로그 콜백 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {

			// Cancels whichever WebInterface is current, either the bank lookup or the payment
			// report.
			webInterface.cancel();
			progressDialog.dismiss();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers this activity with the base class before super.onCreate runs.
		register(this, false);
		super.onCreate(savedInstanceState);
	}

	/** 통신 처리. 최근 입금은행 축약 정보를 저장하고 서버에 입금 완료 보고 처리 한다. */
	private void handleResult(String type, int code, JSONObject data) throws JSONException {

		// Bank lookup result: when showResultError returns false the screen finishes, since no
		// report can be built without a bank.
		if (type.equals("U030301")) {

			if (!OrderUtil.showResultError(this, code)) {
				finish();

				return;
			}

			// Only the first element of list is kept; an empty list makes get(0) throw
			// JSONException, which onMessage reports as a parse error.
			bankInfo = (JSONObject) data.getJSONArray("list").get(0);

		} else if (type.equals("U030311")) {

			// Report result: a false return leaves the user on this screen so the button can be
			// pressed again.
			if (!OrderUtil.showResultError(this, code)) {

				return;
			}

			Utils.showToastShort(this, getString(R.string.complete_payment_nopassbook));

			Intent intent = new Intent(this, UsageDetailActivity.class);

			// Opens the order's details with CLEAR_TOP, passing the order keys that screen reads.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("bound_gubun", usageDetail.getBound_gubun());
			intent.putExtra("edi_grp_sno", usageDetail.getEdiGrpSno());
			intent.putExtra("ord_type_cd", usageDetail.getOrd_type_cd());

			startActivity(intent);
		}
	}

	@Override
	public void onMessage(String message) {

		try {

			JSONObject json = new JSONObject(message);
			JSONObject data = json.getJSONObject("data");

			// A missing type, code or data key throws before handleResult, so a reply without a
			// data object never reaches it.
			handleResult(json.getString("type"), json.getInt("code"), data);

		} catch (JSONException ex) {
			Log.e("Common", "onPostReceive JSONException: " + ex.getMessage());
			Utils.showToastShort(this, getString(R.string.json_parse_exception));
		} finally {
			// Dismissed in finally so the dialog closes after handled results and parse failures
			// alike.
			progressDialog.dismiss();
		}
	}

	@Override
	public void onRequestStart() {

		progressDialog.show();
	}
}
