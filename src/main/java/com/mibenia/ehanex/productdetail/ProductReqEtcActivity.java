/*
 * Lets the user pick up to three box-removal options for a usage detail and save them as a single
 * comma-separated value. loadDetail takes the detail from the UsageManager singleton, sets which
 * controls can be edited, re-checks the boxes from the stored option names and then asks the
 * server for the packing-way code list. When that list arrives, handleResponse keeps the active
 * entries, and the current packing way decides which option rows are shown. Clicking save joins
 * the checked tags, sends an update, and on success writes the formatted names back to the detail
 * and finishes with RESULT_OK.
 */
package com.mibenia.ehanex.productdetail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductReqEtcActivity extends CommunicationBaseActivity implements
		View.OnClickListener {
	/**
	 * Packing ways whose status is "Y", added to in handleResponse and searched by name in
	 * selectCurrentPackingWay.
	 */
	private ArrayList<PackingWayInfo> packingWays = new ArrayList<PackingWayInfo>();
	protected CheckBox item1Check;
	protected CheckBox item2Check;
	protected CheckBox item3Check;
	/**
	 * Tags of the checked boxes joined by ", ", for example "A, C". It is rebuilt on each save
	 * click and read by submit and by the success branch of handleResponse.
	 */
	protected String selectedTags; // 선택한 태그들

	/**
	 * Hiding a row also unchecks its box, so an option the user cannot see never ends up in
	 * selectedTags.
	 */
	private void setItemsVisible(boolean item1Visible, boolean item2Visible,
			boolean item3Visible) {
		LinearLayout ll1 = (LinearLayout) this.findViewById(R.id.llItem01);
		LinearLayout ll2 = (LinearLayout) this.findViewById(R.id.llItem02);
		LinearLayout ll3 = (LinearLayout) this.findViewById(R.id.llItem03);

		if (item1Visible) {
			ll1.setVisibility(LinearLayout.VISIBLE);
		} else {
			ll1.setVisibility(LinearLayout.GONE);
			item1Check.setChecked(false);
		}

		if (item2Visible) {
			ll2.setVisibility(LinearLayout.VISIBLE);
		} else {
			ll2.setVisibility(LinearLayout.GONE);
			item2Check.setChecked(false);
		}

		if (item3Visible) {
			ll3.setVisibility(LinearLayout.VISIBLE);
		} else {
			ll3.setVisibility(LinearLayout.GONE);
			item3Check.setChecked(false);
		}
	}

	/**
	 * For example, "00010" shows only row 1 and clears rows 2 and 3, while "00007" and "00009"
	 * hide only row 1. Any code not listed shows all three rows.
	 */
	private void applyPackingCode(String code) {
		// 선택된 포장 코드에 따라 항목을 표시하거나 숨긴다
		switch (code) {
		case "00007":
			setItemsVisible(false, true, true);
			break;
		case "00008":
			setItemsVisible(true, true, true);
			break;

		case "00009":
			setItemsVisible(false, true, true);
			break;

		case "00010":
			setItemsVisible(true, false, false);
			break;
		default:
			setItemsVisible(true, true, true);
			break;
		}
	}
	
	/**
	 * Each checkbox needs a tag set. With boxes 1 and 3 checked and tags "A" and "C", the string
	 * grows to "A, C, ", and cutting at the last ", " gives "A, C". With nothing checked it stays
	 * "".
	 */
	private void collectSelectedTags() {
		selectedTags = "";
		if (item1Check.isChecked()) {
			selectedTags += item1Check.getTag().toString() + ", ";
		}

		if (item2Check.isChecked()) {
			selectedTags += item2Check.getTag().toString() + ", ";
		}

		if (item3Check.isChecked()) {
			selectedTags += item3Check.getTag().toString() + ", ";
		}

		if (!selectedTags.equals("")) {
			selectedTags = selectedTags.substring(0,
					selectedTags.lastIndexOf(", "));
		}
	}

	/**
	 * The code group "C233" is requested and the progress dialog switches to the loading message.
	 * The reply is handled in handleResponse.
	 */
	private void requestPackingWays() {
		String packingCodeJson = RequestBuilder.buildGubunCodeRequest(this,
				"C233");
		prepareProgressDialog(this.getString(R.string.loading_page));
		initWebInterface(packingCodeJson);
	}

	/**
	 * The stored names are split on commas and each one is trimmed before it is compared with the
	 * tags, so "A, C" re-checks the boxes tagged "A" and "C". After that, any product whose
	 * category is a special-service code disables all three boxes. This overrides the enabling
	 * done earlier in loadDetail.
	 */
	private void restoreCheckboxes() {
		String[] removeBoxArr = usageDetail.getRemoveBoxOptionNm().split(",");
		if (removeBoxArr.length == 0) {
			return;
		}

		for (int i = 0; i < removeBoxArr.length; i++) {
			if (item1Check.getTag().toString()
					.equals(removeBoxArr[i].trim()) == true)
				item1Check.setChecked(true);
			if (item2Check.getTag().toString()
					.equals(removeBoxArr[i].trim()) == true)
				item2Check.setChecked(true);
			if (item3Check.getTag().toString()
					.equals(removeBoxArr[i].trim()) == true)
				item3Check.setChecked(true);
		}

		ArrayList<UsageDetailProd> productList = usageDetail
				.getUsageDetailProds();
		for (int i = 0; i < productList.size(); i++) {

			UsageDetailProd usageDetailProd = productList.get(i);

			if (OrderUtil.isSpecialServiceCode(usageDetailProd.getProdCategory())) {
				item1Check.setEnabled(false);
				item2Check.setEnabled(false);
				item3Check.setEnabled(false);
				break;
			}
		}
	}

	/**
	 * The stored delivery note is matched against code names, not code values. The first match
	 * decides visibility, and with no match the rows stay as the layout defines them.
	 */
	private void selectCurrentPackingWay() {
		String packingWay = usageDetail.getJehu_prod_deli_note();
		for (int i = 0; i < packingWays.size(); i++) {
			PackingWayInfo packWayInfo = packingWays.get(i);
			if (packWayInfo.getCodeNm().equals(packingWay)) {
				applyPackingCode(packingWays.get(i).getCodeValu());
				break;
			}
		}
	}

	/**
	 * The checkboxes and backButton must be assigned before loadDetail runs, because loadDetail
	 * enables them and reads them. backButton is the save button here.
	 */
	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText(this.getString(R.string.req_center));
		backButton = (ImageButton) findViewById(R.id.btnRight);
		backButton.setOnClickListener(this);
		CommonFooterDef footer = (CommonFooterDef) this
				.findViewById(R.id.common_footer_def);
		footer.setButtonOn(R.id.ivUsage);
		item1Check = (CheckBox) this.findViewById(R.id.chkItem01);
		item2Check = (CheckBox) this.findViewById(R.id.chkItem02);
		item3Check = (CheckBox) this.findViewById(R.id.chkItem03);
		// Starts with the save message. requestPackingWays later switches it to the loading
		// message through prepareProgressDialog.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(this.getString(R.string.save_data));
		progressDialog.setOnCancelListener(cancelListener);
		progressDialog.setCanceledOnTouchOutside(false);
		loadDetail();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_product_etc_req;
	}

	/**
	 * The order matters: edit permission comes first, then restoreCheckboxes, which may disable
	 * the boxes again, then applyItemState, and the list request goes last. The index -1 is passed
	 * to both permission and item state.
	 */
	protected void loadDetail() {
		usageDetail = UsageManager.getInstance().getUsageDetail();

		boolean btnEnable;
		btnEnable = OrderUtil.canModifyDetail(this, usageDetail, -1);
		backButton.setEnabled(btnEnable); // 저장버튼
		item1Check.setEnabled(btnEnable);
		item2Check.setEnabled(btnEnable);
		item3Check.setEnabled(btnEnable);

		restoreCheckboxes();
		applyItemState(-1);
		requestPackingWays();
	}

	/**
	 * The field name goes in P1 and its value in V1. The value is "" when nothing is checked. The
	 * item serial argument is an empty string, so only the group serial identifies the record.
	 */
	protected void submit() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("P1", "remove_box_option");
		hashMap.put("V1", selectedTags);
		String requestJson = RequestBuilder.buildEdiUpdateRequest(this,
				usageDetail.getEdiGrpSno(), "", hashMap);
		initWebInterface(requestJson);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btnRight:
			// 저장
			//선택값을 글로벌변수 selectedTags에 저장
			collectSelectedTags();
			//저장
			submit(); 
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// register is called before super.onCreate, so it is in place before the base class runs
		// its own creation steps.
		register(this, false);
		super.onCreate(savedInstanceState);
	}

	/**
	 * The base class sees every response first. Nothing else happens when
	 * OrderUtil.showResultError returns false for the code.
	 */
	@Override
	protected void handleResponse(String type, int code, String msg, String error, JSONObject data) {
		try {
			super.handleResponse(type, code, msg, error, data);
			if (OrderUtil.showResultError(this, code) == false) {
				return;
			}

			if (type.equals("U000007")) {
				// 포장방법 검색
				com.google.gson.Gson gson = new com.google.gson.Gson();
				JSONArray list = data.getJSONArray("list");

				for (int i = 0; i < list.length(); i++) {
					Object jsonlistData = list.get(i);
					PackingWayInfo selectitem = gson.fromJson(jsonlistData.toString(),PackingWayInfo.class);

					if ("Y".equals(selectitem.getStatus())) {
						packingWays.add(selectitem); // Status = "N" 포장방식 안넣기.
					}
				}
				selectCurrentPackingWay();
			} else if (type.equals("U010111")) {
				Utils.showToastShort(this, getString(R.string.save_success));
				// The detail gets OrderUtil's formatted version of selectedTags, so the caller
				// sees the new value once RESULT_OK arrives.
				usageDetail.setRemoveBoxOptionNm(
						OrderUtil.getSelectStatusMessage(this, selectedTags)
						);
				// 성공.
				usageDetail = null; // 연강연결 clear
				Utils.finishWithResult(this, Activity.RESULT_OK);
			}
		} catch(JSONException je) {
			// A JSON error while reading the list is logged and shown as a toast, and the screen
			// stays open.
			LogUtil.error("Common", je.getMessage());
			Utils.showToastShort(this, getString(R.string.json_parse_exception));
		}
	}
}
