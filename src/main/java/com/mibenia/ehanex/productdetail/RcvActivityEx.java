/*
 * Edits a usage order's receiver details: names, identity number, consent flags, phone, zipcode
 * and address. The form is filled from the shared usageDetail, and a save request is sent once the
 * validators pass. The type spinner callback rebuilds the identity fields as one 13-character text
 * box or three numeric boxes, and refills them once from the stored parts. handleResponse
 * dispatches on the response type: U010111 copies the saved values back and closes the screen,
 * U010307 fills the form from a member profile, and U010308 loads the country spinner. Fields are
 * locked when the order type and request status do not allow editing.
 */
package com.mibenia.ehanex.productdetail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibenia.ehanex.FindZipcodeActivity;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.service.RcvActivity;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RcvActivityEx extends RcvActivity {

    /**
     * Identity number parts held apart from the inputs, because each spinner change clears the
     * boxes; they are set in fillFromService or by a U010307 response and written back once in
     * onItemSelected.
     */
    private String juminNo1;
    private String juminNo2;
    private String juminNo3;

    /**
     * Starts false and becomes true after the first refill in onItemSelected, so later type
     * changes leave the cleared boxes empty; a U010307 response resets it to force one more
     * refill.
     */
    private boolean juminPrefilled;

    /**
     * Disables every input, both radio buttons, the back and zipcode buttons and the type spinner
     * unless the status is allowed. For example, order type "C" with status "00003" stays
     * editable, while any other order type with "00003" is locked, because only "00004" and
     * "00005" pass there.
     */
    private void lockInputsIfNotEditable() {
        //현재화면 접근권한
        boolean approve;

        String ord_type_cd = usageDetail.getOrd_type_cd();
        String reqStatusCd = usageDetail.getReqStatusCd();

        if ("C".equals(ord_type_cd)) {
            if ("00002".equals(reqStatusCd)
                    || "00003".equals(reqStatusCd)
                    || "00005".equals(reqStatusCd)) {
                approve = true;
            } else {
                approve = false;
            }
        } else {
            if ("00004".equals(reqStatusCd)
                    || "00005".equals(reqStatusCd)) {
                approve = true;
            } else {
                approve = false;
            }
        }

        if (!approve) {
            nameKorInput.setEnabled(false);
            nameEngInput.setEnabled(false);
            jumin1Input.setEnabled(false);
            jumin2Input.setEnabled(false);
            jumin3Input.setEnabled(false);
            personalConsentBox.setEnabled(false);
            sampleConsentBox.setEnabled(false);
            phone1Input.setEnabled(false);
            phone2Input.setEnabled(false);
            phone3Input.setEnabled(false);
            zipcodeInput.setEnabled(false);
            address1Input.setEnabled(false);
            address2Input.setEnabled(false);
            zipcodeButton.setEnabled(false);
            backButton.setEnabled(false);
            typeSpinner.setEnabled(false);
            RadioButton rbtn;

            rbtn = (RadioButton) findViewById(R.id.radioMine);
            rbtn.setEnabled(false);

            rbtn = (RadioButton) findViewById(R.id.radioOthers);
            rbtn.setEnabled(false);
        }
    }

    @Override
    protected void prepareProgressDialog(String type) {
        progressDialog = new ProgressDialog(this);

        // Any type not listed here leaves the dialog without a message.
        if ("U010307".equals(type)) {
            progressDialog.setMessage(getString(R.string.search_data));
        } else if ("U010111".equals(type)) {
            progressDialog.setMessage(getString(R.string.save_data));
        } else if ("U010308".equals(type)) {
            progressDialog.setMessage(getString(R.string.search_data));
        }

        // The dialog can still be dismissed through the cancel listener, but not by touching
        // outside it.
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void requestCountryList() {
        // Issues the U010308 request (the dialog message is picked with the U010307 key).
        // handleResponse fills the country spinner from the returned list.
        prepareProgressDialog("U010307");
        initWebInterface(RequestBuilder.buildPendingListRequest(this));
    }

    @Override
    protected void loadDetail() {
        // Reads the detail from the UsageManager singleton; if none is present, a toast is shown
        // and the activity closes before any field is touched.
        usageDetail = UsageManager.getInstance().getUsageDetail();

        if (usageDetail == null) {
            Utils.showToastShort(RcvActivityEx.this, getString(R.string.loding_exception));
            finish();
            return;
        }

        if ("00002".equals(usageDetail.getBound_gubun())) {
            zipcodeInput.setEnabled(true);
        }

        // The same canModifyDetail check, with -1, also decides whether the type and country
        // spinners are enabled below.
        findViewById(R.id.btnRight).setEnabled(OrderUtil.canModifyDetail(this, usageDetail, -1));

        ((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivUsage);

        typeSpinner.setEnabled(OrderUtil.canModifyDetail(this, usageDetail, -1));
        countrySpinner.setEnabled(OrderUtil.canModifyDetail(this, usageDetail, -1));
        applyItemState(0);
    }

    @Override
    protected boolean isSimpleShipment() {
        // Returns false as soon as one product's category name lacks the "[목록]" prefix; only when
        // every item has it is the total compared with a per-bound threshold.
        for (UsageDetailProd item : usageDetail.getUsageDetailProds()) {
            if (!item.getProdCategoryNm().startsWith("[목록]")) {
                return false;
            }
        }

        // Expects a numeric "total_money" extra in the launching intent.
        double totalMoney = Double.parseDouble(getIntent().getStringExtra("total_money"));
        String boundGubun = usageDetail.getBound_gubun();

        double threshold;
        if (OrderUtil.isEuroCountry(boundGubun))
            threshold = 115.0;
        else if ("00008".equals(boundGubun))
            threshold = 105.0;
        else if ("00012".equals(boundGubun))
            threshold = 830.0;
        else if ("00006".equals(boundGubun))
            threshold = 920.0;
        else if ("00004".equals(boundGubun))
            threshold = 12500.0;
        else
            threshold = 200.0;

        // The threshold itself counts as within the limit: with a euro country, 115.0 returns true
        // and 115.01 returns false.
        return !(totalMoney > threshold);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRight:
                // The validators run in this order and the first failure stops the save, so no
                // request is sent for partially valid input.
                if (!validateNames()) return;
                if (!validateContact()) return;
                if (!validateAddress()) return;

                // isSimpleShipment is evaluated here, and either outcome then runs
                // validateIdentity before submitting.
                if (isSimpleShipment()) {
                    if (!validateIdentity()) return;
                } else {
                    if (!validateIdentity()) return;
                }

                submitReceiver();
                break;
            case R.id.btnZipcode:
                Intent intent = new Intent(this, FindZipcodeActivity.class);
                // The zipcode search opens with request code 1000 and clears any activities above
                // it in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isFooterUsage", true);
                startActivityForResult(intent, 1000);
                break;
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        TextView tvLine1 = (TextView) findViewById(R.id.tvLine1);
        TextView tvLine2 = (TextView) findViewById(R.id.tvLine2);
        // Position 0 uses one free-text box of up to 13 characters with the separators hidden;
        // position 1 shows three numeric boxes limited to 3, 2 and 5 digits.
        if (position == 0) {
            // The first callback comes from the initial selection, so it skips the notice dialog
            // and keeps the loaded consent states; later changes reset both consents.
            if (firstTypeSelection) {
                firstTypeSelection = false;
            } else {
                showMessageDialog(R.string.popup_per_num);
                personalConsentBox.setChecked(false);
                sampleConsentBox.setChecked(false);
            }

            jumin1Input.setVisibility(View.VISIBLE);
            jumin1Input.setText("");
            jumin2Input.setVisibility(View.GONE);
            jumin2Input.setText("");
            // Removing the transformation method shows the typed characters plainly instead of
            // masking them.
            jumin2Input.setTransformationMethod(null);
            jumin3Input.setVisibility(View.GONE);
            jumin3Input.setText("");
            tvLine1.setVisibility(View.GONE);
            tvLine2.setVisibility(View.GONE);
            jumin1Input.setInputType(InputType.TYPE_CLASS_TEXT);

            InputFilter inputFilter = new InputFilter.LengthFilter(13);
            InputFilter[] inputFilters = new InputFilter[]{inputFilter};
            jumin1Input.setFilters(inputFilters);

            // The consent label changes with the type, and the sample consent box is shown only
            // for position 1.
            personalConsentBox.setText(getString(R.string.chk_collect_personal));
            sampleConsentBox.setVisibility(View.GONE);
        } else if (position == 1) {
            if (firstTypeSelection) {
                firstTypeSelection = false;
            } else {
                showMessageDialog(R.string.popup_business_num);
                personalConsentBox.setChecked(false);
                sampleConsentBox.setChecked(false);
            }

            jumin1Input.setVisibility(View.VISIBLE);
            jumin1Input.setText("");
            jumin2Input.setVisibility(View.VISIBLE);
            jumin2Input.setText("");
            jumin2Input.setTransformationMethod(null);
            jumin3Input.setVisibility(View.VISIBLE);
            jumin3Input.setText("");
            tvLine1.setVisibility(View.VISIBLE);
            tvLine2.setVisibility(View.VISIBLE);

            InputFilter inputFilter = new InputFilter.LengthFilter(3);
            InputFilter[] inputFilters = new InputFilter[]{inputFilter};
            jumin1Input.setFilters(inputFilters);

            inputFilter = new InputFilter.LengthFilter(2);
            inputFilters = new InputFilter[]{inputFilter};
            jumin2Input.setFilters(inputFilters);

            inputFilter = new InputFilter.LengthFilter(5);
            inputFilters = new InputFilter[]{inputFilter};
            jumin3Input.setFilters(inputFilters);

            jumin1Input.setInputType(InputType.TYPE_CLASS_NUMBER);
            jumin2Input.setInputType(InputType.TYPE_CLASS_NUMBER);
            jumin3Input.setInputType(InputType.TYPE_CLASS_NUMBER);

            personalConsentBox.setText(getString(R.string.chk_collect_biz));
            sampleConsentBox.setVisibility(View.VISIBLE);
        }

        // Runs after the boxes were cleared above, so the stored parts survive the first layout
        // change. For example, parts "123", "45", "67890" land in the three boxes when position 1
        // is chosen.
        if (!juminPrefilled) {
            jumin1Input.setText(juminNo1);
            jumin2Input.setText(juminNo2);
            jumin3Input.setText(juminNo3);
            juminPrefilled = true;
        }

        updateDescription(position);
    }

    @Override
    protected void fillFromService() {
        if (usageDetail == null) {
            Utils.showToastShort(this, getString(R.string.loding_exception));
            finish();
            return;
        }

        // These parts are stored before the selection below, so the resulting onItemSelected
        // callback can refill the cleared boxes.
        juminNo1 = usageDetail.getJumin_no1();
        juminNo2 = usageDetail.getJumin_no2();
        juminNo3 = usageDetail.getJumin_no3();

        // Only the first part filled selects position 0, and all three filled selects position 1;
        // any other mix leaves the spinner where it is.
        if (juminNo1.trim().equals("") == false && juminNo2.trim().equals("") == true && juminNo3.trim().equals("") == true) {
            typeSpinner.setSelection(0);
        } else if (juminNo1.trim().equals("") == false && juminNo2.trim().equals("") == false && juminNo3.trim().equals("") == false) {
            typeSpinner.setSelection(1);
        }

        nameKorInput.setText(usageDetail.getRcv_nm_kor());
        nameEngInput.setText(usageDetail.getRcv_nm_eng());
        personalConsentBox.setChecked(usageDetail.getJumin_no_yn().equals("Y"));

        // An empty sample flag counts as not consented.
        if (TextUtils.isEmpty(usageDetail.getSample_yn())) {
            sampleConsentBox.setChecked(false);
        } else {
            sampleConsentBox.setChecked(usageDetail.getSample_yn().equals("Y"));
        }

        phone1Input.setText(usageDetail.getRcv_phone1());
        phone2Input.setText(usageDetail.getRcv_phone2());
        phone3Input.setText(usageDetail.getRcv_phone3());

        // A null first zipcode part gives an empty box, a null second part shows only the first,
        // and otherwise the two are joined, e.g. "123" and "45" become "12345".
        if (usageDetail.getRcv_zipcode1() == null) {
            zipcodeInput.setText("");
        } else if (usageDetail.getRcv_zipcode2() == null) {
            zipcodeInput.setText(usageDetail.getRcv_zipcode1());
        } else {
            zipcodeInput.setText(usageDetail.getRcv_zipcode1() + usageDetail.getRcv_zipcode2());
        }

        address1Input.setText(usageDetail.getRcv_addr1());
        address2Input.setText(usageDetail.getRcv_addr2());

        // Runs after the fields are filled, so a locked form still shows the loaded values.
        lockInputsIfNotEditable();
    }

    @Override
    protected void setupRecipientType() {
        if (usageDetail == null) {
            Utils.showToastShort(this, getString(R.string.loding_exception));
            finish();
            return;
        }

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioRcv);
        radioGroup.setOnCheckedChangeListener(this);

        RelativeLayout rlSpn = (RelativeLayout) findViewById(R.id.rlSpn);
        // For bound 00002, the identity, radio, type and consent sections and the zipcode search
        // button are hidden. The country list is then requested right away through
        // requestCountryList.
        if ("00002".equals(usageDetail.getBound_gubun())) {
            rlSpn.setVisibility(View.VISIBLE);
            zipcodeButton.setVisibility(View.GONE);
            radioGroup.setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.rlSpnType)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.llJumin)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.description)).setVisibility(View.GONE);
            personalConsentBox.setVisibility(View.GONE);
            sampleConsentBox.setVisibility(View.GONE);

            zipcodeInput.setHint(R.string.zipcode);
            address1Input.setHint(R.string.addr_1);
            address2Input.setHint(R.string.addr_2);
            TextView tvDescription = (TextView) findViewById(R.id.descAddress);
            tvDescription.setText(R.string.address_description_kor);
            requestCountryList();
        } else {
            // Other bounds hide the country spinner and keep the zipcode search button visible.
            rlSpn.setVisibility(View.GONE);
            zipcodeButton.setVisibility(View.VISIBLE);
        }
    }

    protected void submitReceiver() {
        // Values are sent as numbered pairs, where Pn names the column and Vn carries its value;
        // the numbering skips 12 and 13.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("P1", "rcv_nm_kor");
        params.put("V1", nameKorInput.getText().toString());
        params.put("P2", "rcv_nm_eng");
        params.put("V2", nameEngInput.getText().toString());
        params.put("P3", "rcv_jumin_no");
        // The three identity boxes are joined without separators, e.g. "123", "45", "67890" become
        // "1234567890"; hidden boxes add their empty text.
        params.put("V3", jumin1Input.getText().toString() + jumin2Input.getText().toString() + jumin3Input.getText().toString());
        params.put("P4", "jumin_no_yn");
        params.put("V4", personalConsentBox.isChecked() ? "Y" : "N");
        params.put("P5", "rcv_phone1");
        params.put("V5", phone1Input.getText().toString());
        params.put("P6", "rcv_phone2");
        params.put("V6", phone2Input.getText().toString());
        params.put("P7", "rcv_phone3");
        params.put("V7", phone3Input.getText().toString());
        params.put("P8", "rcv_zipcode1");
        // The whole zipcode box goes into rcv_zipcode1 and rcv_zipcode2 is sent blank, matching
        // how the success handler stores it.
        params.put("V8", zipcodeInput.getText().toString());
        params.put("P9", "rcv_zipcode2");
        params.put("V9", "");
        params.put("P10", "rcv_addr1");
        params.put("V10", address1Input.getText().toString());
        params.put("P11", "rcv_addr2");
        params.put("V11", address2Input.getText().toString());
        params.put("P14", "sample_yn");
        params.put("V14", sampleConsentBox.isChecked() ? "Y" : "N");

        // The update is keyed by the detail's EDI group serial number, with an empty second
        // argument.
        String request = RequestBuilder.buildEdiUpdateRequest(this, usageDetail.getEdiGrpSno(), "", params);
        // The dialog is rebuilt with the save message before the request starts.
        prepareProgressDialog("U010111");
        initWebInterface(request);
    }

    @Override
    public void handleResponse(JSONObject json) throws JSONException {
        // Code -6 shows the server's own message and stops; other codes go to showResultError, and
        // a false result also stops before the type is read.
        if (json.getInt("code") == -6) {
            Toast.makeText(this, json.getString("msg"), Toast.LENGTH_SHORT).show();
            return;
        } else if (!OrderUtil.showResultError(this, json.getInt("code"))) {
            return;
        }

        String type = json.getString("type");
        if ("U010111".equals(type)) {
            Utils.showToastShort(RcvActivityEx.this, getString(R.string.save_success));
            // Copies the submitted values into usageDetail with the identity parts kept separate,
            // so the stored detail matches what the server accepted.
            usageDetail.setRcv_nm_kor(nameKorInput.getText().toString());
            usageDetail.setRcv_nm_eng(nameEngInput.getText().toString());
            usageDetail.setJumin_no1(jumin1Input.getText().toString());
            usageDetail.setJumin_no2(jumin2Input.getText().toString());
            usageDetail.setJumin_no3(jumin3Input.getText().toString());
            usageDetail.setJumin_no_yn(personalConsentBox.isChecked() ? "Y" : "N");
            usageDetail.setSample_yn(sampleConsentBox.isChecked() ? "Y" : "N");
            usageDetail.setRcv_phone1(phone1Input.getText().toString());
            usageDetail.setRcv_phone2(phone2Input.getText().toString());
            usageDetail.setRcv_phone3(phone3Input.getText().toString());
            usageDetail.setRcv_zipcode1(zipcodeInput.getText().toString());
            usageDetail.setRcv_zipcode2("");
            usageDetail.setRcv_addr1(address1Input.getText().toString());
            usageDetail.setRcv_addr2(address2Input.getText().toString());

            // usageDetail is cleared before the screen closes with RESULT_OK.
            usageDetail = null;

            Utils.finishWithResult(this, RESULT_OK);
        } else if ("U010307".equals(type)) {
            JSONObject data = json.getJSONObject("data");

            String memNm = data.getString("mem_nm");
            String memNmEng = data.getString("mem_nm_eng");
            String phone1 = data.getString("cphone1");
            String phone2 = data.getString("cphone2");
            String phone3 = data.getString("cphone3");
            String addr1 = data.getString("addr1");
            String addr2 = data.getString("addr2");
            String zipcode1 = data.getString("zipcode1");
            String zipcode2 = data.getString("zipcode2");
            // Both an empty value and the literal string "null" become "", so zipcode1 "123" with
            // zipcode2 "null" shows "123".
            zipcode2 = (TextUtils.isEmpty(zipcode2) ? "" : (zipcode2.equals("null") ? "" : zipcode2));

            // A JSON null identity number leaves the stored parts and the spinner untouched.
            if (!data.isNull("jumin_no")) {
                String juminNo = data.getString("jumin_no");
                juminNo1 = juminNo;
                juminNo2 = "";
                juminNo3 = "";
                // If the spinner is not already at position 0, the flag is cleared so the
                // selection callback, which empties the boxes, writes this number back into the
                // first box.
                if (typeSpinner.getSelectedItemPosition() != 0) {
                    juminPrefilled = false;
                }
                jumin1Input.setText(juminNo);
                typeSpinner.setSelection(0);
            }

            nameKorInput.setText(memNm);
            nameEngInput.setText(memNmEng);
            phone1Input.setText(phone1);
            phone2Input.setText(phone2);
            phone3Input.setText(phone3);
            address1Input.setText(addr1);
            address2Input.setText(addr2);
            zipcodeInput.setText(zipcode1 + zipcode2);
        } else if ("U010308".equals(type)) {
            JSONObject data = json.getJSONObject("data");
            JSONArray array = data.getJSONArray("list");
            ArrayList<String> desc = new ArrayList<String>();
            ArrayList<String> code = new ArrayList<String>();
            // The desc and code lists are built in step, so index i names the country whose code
            // is code.get(i).
            for (int i = 0; i < array.length(); i++) {
                desc.add(array.getJSONObject(i).getString("country_nm"));
                code.add(array.getJSONObject(i).getString("country_cd"));
            }

            String[] descList = Utils.toStringArray(desc);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, descList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            countrySpinner.setAdapter(adapter);

            // Selects the first country whose code equals the detail's country code; if none
            // matches, the spinner keeps the adapter's first entry.
            for (int i = 0; i < code.size(); i++) {
                // 국가코드가 서로 매칭시 해당국가를 스피너에서 표시
                if (usageDetail.getRcv_country_cd().equals(code.get(i))) {
                    countrySpinner.setSelection(i);
                    break;
                }
            }
        }
    }
}
