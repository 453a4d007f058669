/*
 * Lets the user change a usage detail's packing way from a spinner filled by the server.
 * loadDetail checks edit permission for the item index passed in the intent and requests the code
 * list. onMessage turns the list into spinner entries after a "choose" placeholder at position 0
 * and preselects the current way. Saving captures the selection, may stop with a dialog for
 * super-safe consignees, validates the selection and sends a delivery-note request. On success the
 * chosen name is written back to the detail and the screen finishes with RESULT_OK. onMessage
 * parses the raw JSON itself and always dismisses the progress dialog in its finally block.
 */
package com.mibenia.ehanex.productdetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.vo.PackingWayInfo;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductReqPackWayActivity extends CommunicationBaseActivity implements
		AdapterView.OnItemSelectedListener, View.OnClickListener {

	/**
	 * Lines up with the spinner shifted by one: spinner position p holds packWays index p-1,
	 * because position 0 is the placeholder.
	 */
	private ArrayList<PackingWayInfo> packWays;
	protected Spinner packWaySpinner;
	/**
	 * This and selectedPackWayValue are set by captureSelection. They stay null while the
	 * placeholder is selected.
	 */
	protected String selectedPackWayName;
	protected String selectedPackWayValue;

	/**
	 * The current way is preselected only after the adapter is set, because setSelection needs the
	 * items to exist.
	 */
	private void populateSpinner(ArrayList<String> data) {
		ArrayAdapter<String> adapter = null;
		adapter = new ArrayAdapter<String>(getApplicationContext(),
				R.layout.spinner_item, data);

		adapter.setDropDownViewResource(R.layout.spinner_dropdow_item);
		packWaySpinner.setAdapter(adapter);

		selectCurrentPackWay();
	}
	private boolean sizeRestricted = false;
	/**
	 * 다이얼로그 출력
	 */
	private void showMessageDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		builder.show();
	}
    /**
     * 화면의 스피너 컨트롤로부터 읽은 선택값을 글로벌변수에 저장한다.
     */
	private void captureSelection() {
		if (packWaySpinner.getSelectedItemPosition() == 0) {
			return;
		}

		selectedPackWayName = packWaySpinner.getSelectedItem().toString();
		for (int i = 0; i < packWays.size(); i++) {
			if (selectedPackWayName.equals(packWays.get(i).getCodeNm())) {
				selectedPackWayValue = packWays.get(i).getCodeValu();
				break;
			}
		}
	}
    /**
     * 포장방법 목록 요청
     */
	private void requestPackWays() {
		String packingCodeJson = RequestBuilder.buildGubunCodeRequest(this,
				"C233");
		prepareProgressDialog(this.getString(R.string.loading_page));
		initWebInterface(packingCodeJson);
	}
	/**
	 * 수정 요청에 앞서 포장방법을 선택했는지 확인
	 */
	private boolean validateSelection() {
		String selectedItemStr = packWaySpinner.getSelectedItem().toString();
		if (selectedItemStr == null
				|| selectedItemStr.equals("")
				|| packWaySpinner.getSelectedItemPosition() == 0) {
			Utils.showToastShort(this, this.getString(R.string.input_req));
			return false;
		}
		return true;
	}
	/**
	 * 현재 포장방법을 스피너에서 선택하고, 특수 서비스 상품이 있으면 스피너를 비활성화한다.
	 */
	private void selectCurrentPackWay() {
		String packingWay = usageDetail.getJehu_prod_deli_note();
		if(packingWay != null){
			for (int i = 0; i < packWays.size(); i++) {
				PackingWayInfo packWayInfo = packWays.get(i);
				String codeNm = packWayInfo.getCodeNm();
				String codeValu = packWayInfo.getCodeValu();

				if (codeNm.equals(packingWay)) {
					packWaySpinner.setSelection(i + 1);
					break;
				}else if(codeValu.equals(packingWay)){
					packWaySpinner.setSelection(i + 1);
					break;
				}
			}
		}
		
		ArrayList<UsageDetailProd> productList = usageDetail.getUsageDetailProds();
		for (int i = 0; i < productList.size(); i++) {
			
			UsageDetailProd usageDetailProd = productList.get(i);
			
			if(OrderUtil.isSpecialServiceCode(usageDetailProd.getProdCategory()) == true){
				packWaySpinner.setEnabled(false);
				break;
			}
		}
	}

	/**
	 * An early return after a failed result check still goes through finally, so the progress
	 * dialog is dismissed on every path.
	 */
	@Override
	public void onMessage(String aMessage) {
		JSONObject jObject;
		try {
			jObject = new JSONObject(aMessage);
			int resultCode = jObject.getInt("code");
			if (OrderUtil.showResultError(this, resultCode) == false) {
				return;
			}
			
			String type = jObject.getString("type");

			if (type.equals("U000007")) {
				JSONObject data = jObject.getJSONObject("data");
				JSONArray list = data.getJSONArray("list");
				// Each list response replaces the earlier list, so the spinner and packWays stay
				// aligned and never pile up duplicates.
				packWays = new ArrayList<PackingWayInfo>();
				ArrayList<String> packWaysStr = new ArrayList<String>();
				packWaysStr.add(this.getString(R.string.choose));

				com.google.gson.Gson gson = new com.google.gson.Gson();

				for (int i = 0; i < list.length(); i++) {
					Object jsonlistData = list.get(i);
					PackingWayInfo selectitem = gson.fromJson(jsonlistData.toString(), PackingWayInfo.class);

					if ("Y".equals(selectitem.getStatus())) {
						packWays.add(selectitem); // Status = "N" 포장방식 안넣기.
						packWaysStr.add(selectitem.getCodeNm());
					}
				}
				populateSpinner(packWaysStr);
			} else if (type.equals("U010117")) {
				// 포장방법 수정
				Utils.showToastShort(this, this.getString(R.string.save_success));
				// The display name is stored here, not the code value. selectCurrentPackWay
				// accepts either form when the screen opens again.
				usageDetail.setJehu_prod_deli_note(selectedPackWayName);
				usageDetail = null; // 연강연결 clear
				Utils.finishWithResult(this, Activity.RESULT_OK);
			}
		} catch (JSONException e) {
			LogUtil.error("Common", "onPostReceive JSONException: "+e.getMessage());
			Utils.showToastShort(this, this.getString(R.string.json_parse_exception));			
		} finally {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	@Override
	protected void initViews() {
		Log.i("NLC", "ProductReqPackWayActivity");
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText(this.getString(R.string.product_title_update));

		backButton = (ImageButton) findViewById(R.id.btnRight);
		backButton.setOnClickListener(this);

		CommonFooterDef footer = (CommonFooterDef) this
				.findViewById(R.id.common_footer_def);
		footer.setButtonOn(R.id.ivUsage);

		packWaySpinner = (Spinner) this.findViewById(R.id.spnRequest);
		packWaySpinner.setOnItemSelectedListener(this);

		loadDetail();
	}

	@Override
	public void onRequestFail() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_product_packway;
	}

	/**
	 * The item index comes from the "index" extra, defaulting to 0. It is used for both the edit
	 * check and applyItemState, unlike the -1 used by the other request screens.
	 */
	protected void loadDetail() {
		usageDetail = UsageManager.getInstance().getUsageDetail();

		itemIndex = getIntent().getIntExtra("index", 0);
		boolean btnEnable;
		btnEnable = OrderUtil.canModifyDetail(this, usageDetail, itemIndex);
		backButton.setEnabled(btnEnable); // 저장버튼
		applyItemState(itemIndex);

		// 포장방법 스피너 데이터
		requestPackWays();
	}

	protected void submit() {
		if (validateSelection() == false) {
			return;
		}

		// Sends the code value that captureSelection looked up, together with the group serial.
		String requestJson = RequestBuilder.buildDeliveryNoteRequest(this, usageDetail.getEdiGrpSno(), selectedPackWayValue);
		initWebInterface(requestJson);
	}

	/**
	 * Example: with a super_safe_yn value containing "Y" and a chosen name without "부피", a dialog
	 * appears and nothing is sent. If the placeholder is still selected the name is null, so this
	 * check is skipped and validateSelection rejects the save instead.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btnRight:
			// 저장
			captureSelection();

			String consigneeSuperSafe = usageDetail.getSuper_safe_yn(); 
			
			String packWayName = selectedPackWayName;
			
			// 슈퍼세이프 이용 시 "부피"가 포함된 포장방법이 아니면 안내 메시지를 표시한다.
			if (consigneeSuperSafe != null && consigneeSuperSafe.contains("Y") == true) {
				if(packWayName != null && packWayName.contains("부피") == false ){
					this.showMessageDialog(this.getString(R.string.supersafe_msg2));
					return;
				}
			}
			
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		register(this, false);
		super.onCreate(savedInstanceState);
	}

    /**
     * 스피너 항목이 선택되었을 때
     */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		LinearLayout desc = (LinearLayout) findViewById(R.id.description);
		TextView descView = (TextView) findViewById(R.id.descBodySpinner);

		if (position == 0) {
			desc.setVisibility(View.GONE);
			sizeRestricted = false;
		} else {
			desc.setVisibility(View.VISIBLE);
			if (position == 1) {
				descView.setText(R.string.desc_center_req_packway_1);
				sizeRestricted = true;
			} else if (position == 2) {
				descView.setText(R.string.desc_center_req_packway_2);
				sizeRestricted = true;
			} else if (position == 3) {
				descView.setText(R.string.desc_center_req_packway_3);
				sizeRestricted = false;
			} else if (position == 4) {
				descView.setText(R.string.desc_center_req_packway_4);
				sizeRestricted = false;
			}

		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	
}
