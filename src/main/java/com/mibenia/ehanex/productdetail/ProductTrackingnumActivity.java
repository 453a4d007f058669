/*
 * Lets the user attach a carrier and tracking number to one product of a usage detail and save
 * them to the server. initViews takes the shared usage detail and the product index from the
 * intent. On the first resume, onResume asks for the carrier list that matches the detail's
 * bound_gubun code, and the reply fills the spinner and restores the product's stored carrier and
 * number. Pressing the right button reads the spinner and field, validates them and sends an EDI
 * update. The save reply writes the values into the cached product and finishes with RESULT_OK.
 * When the mall link is shown, it opens AmazonMainActivity, whose result can prefill both fields.
 */
package com.mibenia.ehanex.productdetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.mibenia.ehanex.LoginActivity;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.amazon.AmazonMainActivity;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.vo.BaseInfo;
import com.mibenia.ehanex.vo.Service;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductTrackingnumActivity extends CommunicationBaseActivity implements View.OnClickListener {

    protected EditText trackingNumInput;
    protected Spinner companySpinner;

    /**
     * companyCodes and companyNames are rebuilt with each carrier reply, in step with companyList;
     * the spinner itself is fed from a separate plain name array.
     */
    private ArrayList<String> companyCodes;
    private ArrayList<String> companyNames;
    private ArrayAdapter<String> companyAdapter;
    
    /**
     * Set by readInput from the current spinner row and text field; submitTrackingNumber sends
     * them and handleSaveResult copies them into the product.
     */
    protected String trackingNumber;
    protected String companyCode;
    protected String companyName;
    /**
     * Rows of {code, name}; once loaded, row 0 is the placeholder with code "-1", so spinner
     * positions index this array directly. It is null until the carrier reply arrives.
     */
    protected String[][] companyList;

    /**
     * Set only when itemIndex is 0 or more; checkJehuSite and the btnGo click read it.
     */
    private UsageDetailProd usageDetailProd;
    
    protected boolean isUsage;
    /**
     * Guards onResume so the carrier list is requested only on the first resume of this instance.
     */
    protected boolean loaded;
    /**
     * True from sending a save until its reply is handled; it makes handleSaveResult commit and
     * finish instead of restoring the fields.
     */
    protected boolean saved;

    protected String ediGrpSno;

    /**
     * Taken lazily from Service.getInstance in validateInput; its inspection option and
     * bound_gubun are consulted there.
     */
    protected Service service;

    @Override
    protected void initViews() {
        // 타이틀 초기화
        titleView = ((TextView) findViewById(R.id.tvTitle));
        titleView.setText(getString(R.string.track_num));

        // 오른쪽 버튼 초기화
        backButton = ((ImageButton) findViewById(R.id.btnRight));
        backButton.setOnClickListener(this);

        // 푸터 초기화
        ((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivUsage);
        
        companySpinner = (Spinner) findViewById(R.id.spnCompany);
        trackingNumInput = (EditText) findViewById(R.id.etTrackingNum);
        trackingNumInput.setOnClickListener(this);

        // getExtras() is not null-checked, so this activity must be started with extras.
        isUsage = getIntent().getExtras().getBoolean("isUsage");

        ediGrpSno = getIntent().getExtras().getString("ediGrpSno");

        // loadUsageDetail enables or disables backButton, so it must run after the button is bound
        // above.
        loadUsageDetail();
    }

    /**
     * Maps the detail's bound_gubun to the keyword code for the carrier search, e.g. 00008 sends
     * IN_UK. A bound_gubun not listed leaves the code empty, and the request is still sent with
     * it.
     */
    protected void requestCarriers() {

        String code = "";
        if (usageDetail.getBound_gubun().equals("00004")) {
            code = "IN_JP";
        } else if (usageDetail.getBound_gubun().equals("00006")) {
            code = "IN_HK";
        } else if (usageDetail.getBound_gubun().equals("00002")) {
            code = "IN_KR";
        } else if (usageDetail.getBound_gubun().equals("00008")) {
            code = "IN_UK";
        } else if (usageDetail.getBound_gubun().equals("00007")) {
            code = "IN_FRA";
        } else if (usageDetail.getBound_gubun().equals("00010")) {
            code = "IN_FRC";
        } else if (usageDetail.getBound_gubun().equals("00011")) {
            code = "IN_ITA";
        } else if (usageDetail.getBound_gubun().equals("00012")) {
            code = "IN_CN";
        }

        String inspectionOption = usageDetail.getInspection_option();
        // Only an explicit N switches the description text; empty or other values keep the
        // layout's own text.
        if(!TextUtils.isEmpty(inspectionOption) && inspectionOption.equals("N")){
            showFastTrackingDescription();
        }
        // The dialog is dismissed in onMessage's finally block when any reply arrives.
        prepareProgressDialog(getString(R.string.loading_page));
        initWebInterface(RequestBuilder.buildKeywordSearchRequest(this, code));
    }

    /**
     * Before the carrier reply has built companyList, this returns false with a toast and nothing
     * is sent. The stored number is trimmed and every space is removed, so "AB 12 34" is stored as
     * "AB1234".
     */
    protected boolean readInput() {
        if(companyList == null || companyList.length == 0){
            Utils.showToastShort(this, getString(R.string.no_track_company));
            return false;
        }
        companyCode = companyList[companySpinner.getSelectedItemPosition()][0];
        companyName = companyList[companySpinner.getSelectedItemPosition()][1];
        trackingNumber = trackingNumInput.getText().toString().trim().replace(" ","");
        return true;
    }

    /**
     * Returns true when the input may be saved. It rereads the field, with inner spaces kept,
     * rather than using trackingNumber, and it needs companyCode already set by readInput.
     */
    protected boolean validateInput() {
        String trackingNum = trackingNumInput.getText().toString().trim();

        if(service == null){
            service = Service.getInstance();
        }

            // 검수 옵션이 Y 이고 택배사/송장번호 미입력이면 검증 생략
            if(service != null && "Y".equals(service.getInspection_option())) {
                // With inspection option Y on the service, leaving both the carrier and the number
                // blank is accepted and skips every later check. companyCode must already be set
                // by readInput, or this line throws.
                if(companyCode.equals("-1") && TextUtils.isEmpty(trackingNum)) {
                    return true;
                }
            }

            else if(usageDetail != null && "Y".equals(usageDetail.getInspection_option()) && companyCode.equals("-1") && TextUtils.isEmpty(trackingNum)) {
                return true;
            }

            {
                // Every other case, including a Y service with only one of the two filled, must
                // name a carrier and a number.
                if (companyCode.equals("-1")) {
                    Utils.showToastLong(this, getString(R.string.select_track_cp));
                    return false;
                }
                if (TextUtils.isEmpty(trackingNum)) {
                    Utils.showToastLong(this, getString(R.string.input_track_num));
                    return false;
                }

                // Minimum lengths come from usageDetail's bound_gubun and count inner spaces. For
                // example, 00011 with "AB12 3" (6 characters) fails the 7-character rule, while
                // "AB12 34" passes. A code in none of the three lists gets no length check.
                if(usageDetail != null){
                    String boundGubun = usageDetail.getBound_gubun();
                    if("00007".equals(boundGubun) || "00008".equals(boundGubun) || "00010".equals(boundGubun) || "00011".equals(boundGubun)){
                        if(trackingNum.length() < 7){
                            Utils.showToastLong(this, getString(R.string.input_valid_track_num_uk));
                            return false;
                        }
                    }else if("00002".equals(boundGubun) || "00004".equals(boundGubun) || "00006".equals(boundGubun) || "00012".equals(boundGubun)){
                        if(trackingNum.length() < 5){
                            Utils.showToastLong(this, getString(R.string.input_valid_track_num_cn));
                            return false;
                        }
                    }else if("00001".equals(boundGubun) || "00003".equals(boundGubun) || "00005".equals(boundGubun) || "00009".equals(boundGubun)){
                        if(trackingNum.length() < 10){
                            Utils.showToastLong(this, getString(R.string.input_valid_track_num));
                            return false;
                        }
                    }
                }
                else{
                    // Without usageDetail, the service's bound_gubun decides: 00008 needs 7
                    // characters, 00012 needs 5, and any other code needs 10. When service is
                    // null, no length check runs.
                    BaseInfo base = service;
                    if(base != null){
                        String boundGubun = base.getBound_gubun();
                        if("00008".equals(boundGubun)){
                            if(trackingNum.length() < 7){
                                Utils.showToastLong(this, getString(R.string.input_valid_track_num_uk));
                                return false;
                            }
                        }else if("00012".equals(boundGubun)){
                            if(trackingNum.length() < 5){
                                Utils.showToastLong(this, getString(R.string.input_valid_track_num_cn));
                                return false;
                            }
                        }else{
                            if(trackingNum.length() < 10){
                                Utils.showToastLong(this, getString(R.string.input_valid_track_num));
                                return false;
                            }
                        }
                    }
                }
            }
        
        // Every input that got this far is checked. A carrier code containing 99999 also allows
        // dots, so "1Z.99-A" passes only for such a carrier.
        if(companyCode.contains("99999")){  // 숫자와 영문자 및 SPACE . - 입력
            if(!trackingNum.matches("[a-zA-Z0-9 .-]+")){
                Utils.showToastLong(this, getString(R.string.cannot_input_name_with_sign));
                return false;
            }
        }else{
            if(!trackingNum.matches("[a-zA-Z0-9 -]+")){  // 숫자와 영문자 및 SPACE - 입력
                Utils.showToastLong(this, getString(R.string.cannot_input_name_with_sign));
                return false;
            }
        }

        return true;
    }

    /**
     * The index comes from the "index" extra and defaults to -1. The save button is enabled only
     * when OrderUtil.canModifyDetail allows changes for this index.
     */
    protected void loadUsageDetail() {
        usageDetail = UsageManager.getInstance().getUsageDetail();
        itemIndex = getIntent().getIntExtra("index", -1);

        // 각종 버튼 상태 초기화
        backButton.setEnabled(OrderUtil.canModifyDetail(this, usageDetail, itemIndex));
        applyItemState(itemIndex);

        if (itemIndex >= 0) {
            usageDetailProd = usageDetail.getUsageDetailProds().get(itemIndex);
            checkJehuSite();
        }
    }

    /**
     * The mall link appears only when the Amazon preference is Y and the product has a site value.
     * Dollar-country bounds are matched against amazonDomains and bound 00008 against
     * amazonUkDomains; other bounds show nothing.
     */
    private void checkJehuSite() {
        String amazonSite = usageDetailProd.getJehuSiteUrl();

        if(!"Y".equals(PrefManager.getInstance().getAmazonYn(this))) // Amazon 서비스 사용여부 체크
            return;

        if (!TextUtils.isEmpty(amazonSite)) {
            if (OrderUtil.isDollarCountry(usageDetailProd.getBoundGubun())) {
                showMallLink(OrderUtil.amazonDomains, amazonSite.toLowerCase());
            } else if ("00008".equals(usageDetailProd.getBoundGubun())) {
                showMallLink(OrderUtil.amazonUkDomains, amazonSite.toLowerCase());
            }
        }
    }

    /**
     * Shows the mall row on the first domain equal to the lowercased site, or on the very first
     * pass when the site contains 102^. An empty domains array shows nothing. For a 102^ site the
     * title drops the first four characters of the site string, and the break keeps the row setup
     * from repeating.
     */
    protected void showMallLink(String[] domains, String amazonSite) {
        for (String domain : domains) {
            if (amazonSite.equals(domain) || (amazonSite.contains("102^"))) {
                findViewById(R.id.rlAmazon).setVisibility(View.VISIBLE);
                TextView mallTitle = (TextView) findViewById(R.id.tvMall);
                if(amazonSite.contains("102^")){
                    mallTitle.setText(amazonSite.substring(4));
                }else{
                    mallTitle.setText(amazonSite);
                }
                findViewById(R.id.btnGo).setOnClickListener(this);
                findViewById(R.id.line).setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_trackingnum;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRight:
                // readInput reads the selection into fields before submitTrackingNumber
                // validates them. If it finds no carrier list, nothing is sent.
                if (readInput()) {
                    submitTrackingNumber();
                }

                break;
            // The result comes back to onActivityResult under request code 20001. A site
            // containing 102^ is opened as amazon.com instead of its stored value.
            case R.id.btnGo:
                Intent intent = new Intent(this, AmazonMainActivity.class);

                if(usageDetailProd.getJehuSiteUrl() != null && usageDetailProd.getJehuSiteUrl().contains("102^")) {
                    intent.putExtra("url", "amazon.com");
                }else{
                    intent.putExtra("url", usageDetailProd.getJehuSiteUrl());
                }
                intent.putExtra("isOrder", false);
                startActivityForResult(intent, 20001);
                break;
            // Tapping an empty number field shows the warning each time; once text is present, the
            // tap does nothing.
            case R.id.etTrackingNum:
                if(TextUtils.isEmpty(trackingNumInput.getText())){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.warning_tracking_info));
                    builder.setMessage(getString(R.string.warning_tracking_info_msg));

                    builder.setPositiveButton(getString(R.string.ok), null);
                    builder.show();
                }
                break;
        }
    }

    /**
     * After validation, sends one EDI update for the product at itemIndex with three name/value
     * pairs: the carrier code, the space-free number and the product's own inspection option.
     */
    protected void submitTrackingNumber() {
        if (!validateInput()) {
            return;
        }

        UsageDetailProd product = usageDetail.getUsageDetailProds().get(itemIndex);
        HashMap<String, String> params = new HashMap<>();

        params.put("P1", "global_deli_comp_cd");
        params.put("V1", companyCode);

        params.put("P2", "global_invc_sno");
        params.put("V2", trackingNumber);

        params.put("P3", "inspection_option");
        params.put("V3", product.getInspectionOption());

        prepareProgressDialog(getString(R.string.save_data));
        String request = RequestBuilder.buildEdiUpdateRequest(this, usageDetail.getEdiGrpSno(), product.getEdiSno(), params);

        // Must be set before the request goes out, so that handleSaveResult treats the reply as a
        // save and not as the carrier-list restore.
        saved = true;
        initWebInterface(request);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        register(this, false);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // requestCarriers also prepares its own progress dialog.
        if (!loaded) {
            prepareProgressDialog(getString(R.string.loading_page));
            requestCarriers();
            loaded = true;
        }
    }

    /**
     * Shared by the carrier-list reply and the save replies. After a save it copies the sent
     * carrier code and number into the cached product, finishes with RESULT_OK and clears saved.
     * Otherwise it puts the product's stored values back into the spinner and field.
     */
    protected void handleSaveResult() {
        if (saved) {
            Utils.showToastShort(this, getString(R.string.save_success));
            UsageDetailProd product = usageDetail.getUsageDetailProds().get(itemIndex);

            product.setGlobalDeliCompCd(companyCode);
            product.setGlobalInvcSno(trackingNumber);
            Utils.finishWithResult(this, Activity.RESULT_OK);
            saved = false;
        } else {
            restoreFromProduct();
        }
    }

    /**
     * Replies are dispatched by type only when OrderUtil.isZeroValue(code) holds. U010303 is the
     * carrier list, U010111 and U010309 are both handled as save replies, and super.onMessage is
     * called only in that branch. Codes -6 and -5 get a duplicate-number dialog and a new login
     * task; any other code shows a network error.
     */
    @Override
    public void onMessage(String method) {
        try {
            JSONObject json = new JSONObject(method);
            int code = json.getInt("code");

            if (OrderUtil.isZeroValue(code)) {
                if ("U010303".equals(json.getString("type"))) {
                    companyCodes = new ArrayList<>();
                    companyNames = new ArrayList<>();

                    companyCodes.add("-1");
                    companyNames.add(getString(R.string.show_tracking_company));

                    JSONArray responseList = json.getJSONObject("data").getJSONArray("list");
                    // One extra row holds the placeholder. With an empty server list the spinner
                    // shows only the placeholder, and validateInput rejects it unless the
                    // blank-with-Y rule applies.
                    companyList = new String[responseList.length() + 1][2];
                    String [] dataList = new String[responseList.length() + 1];

                    companyList[0][0] = "-1";
                    companyList[0][1] = getString(R.string.show_tracking_company);
                    dataList[0] = getString(R.string.show_tracking_company);

                    for (int index = 0; index < responseList.length(); index++) {
                        String code_valu = responseList.getJSONObject(index).getString("code_valu");
                        String code_nm = responseList.getJSONObject(index).getString("code_nm");

                        companyCodes.add(code_valu);
                        companyNames.add(code_nm);

                        // Server row i goes to position i+1 in both companyList and dataList,
                        // which keeps spinner positions aligned with companyList rows.
                        companyList[index+1][0] = code_valu;
                        companyList[index+1][1] = code_nm;
                        dataList[index+1] = code_nm;
                    }

                    //회사명 리스트를 만들어서 스피너에 설정해주기
                    companyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dataList);
                    companyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    companySpinner.setAdapter(companyAdapter);

                    // While no save is pending, this restores the product's stored carrier and
                    // number into the new spinner.
                    onCompanyListLoaded();
                }
                else if ("U010111".equals(json.getString("type"))) {
                    handleSaveResult();
                }
                else if ("U010309".equals(json.getString("type"))) {
                    handleSaveResult();
                }

                super.onMessage(method);
            }
            else {
                if (code == -6) {
                    showDuplicateDialog();
                }
                else if (code == -5) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();

                }
                else {
                    Utils.showToastLong(this, getString(R.string.error_network));
                }
            }
        } catch (JSONException e) {
            Log.e("Common", "onPostReceive JSONException: " + e.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
        } finally {
            // Runs for every reply, including parse failures.
            progressDialog.dismiss();
        }
    }

    /**
     * Protected hook; by default it reuses handleSaveResult.
     */
    protected void onCompanyListLoaded() { handleSaveResult(); }

    protected void showFastTrackingDescription() {
        ((TextView) findViewById(R.id.descBody1)).setText(R.string.desc_prod_fast_trackingnum_1);
        ((TextView) findViewById(R.id.descBody2)).setText(R.string.desc_prod_fast_trackingnum_2);
    }

    /**
     * Selects the row whose code equals the product's carrier code and keeps the current selection
     * when the lookup gives -1. It then copies the stored number into the field.
     */
    private void restoreFromProduct() {
        UsageDetailProd product = usageDetail.getUsageDetailProds().get(itemIndex);

        int index = Utils.indexOfValue(companyList, 0, product.getGlobalDeliCompCd());

        if (index > -1) {
            companySpinner.setSelection(index);
        }

        trackingNumInput.setText(product.getGlobalInvcSno());
    }

    private void showDuplicateDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.msg_dupl_track_num))
                .setNegativeButton(getString(R.string.ok), null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results from the mall activity started by btnGo are used.
        if (resultCode == Activity.RESULT_OK && requestCode == 20001) {
            String track_carrier = data.getStringExtra("track_carrier");
            if (!TextUtils.isEmpty(track_carrier)) {
                // Both values lose their newlines, and the number also loses the prefix "Tracking
                // ID: ". For example, "Tracking ID: 1Z999\n" becomes "1Z999".
                track_carrier = track_carrier.trim().replace("\n", "");
            }
            String track_no = data.getStringExtra("track_no");
            if (!TextUtils.isEmpty(track_no)) {
                track_no = track_no.replace("Tracking ID: ", "").trim().replace("\n", "");
            }
            applyTrackingResult(track_carrier, track_no);
        }
    }

    /**
     * Picks the first spinner row whose name appears, ignoring case, inside the returned carrier
     * text; a row named X matches "Shipped by X Express". Row 0's placeholder name is also a
     * candidate.
     */
    private void applyTrackingResult(String track_carrier, String track_no) {
        String found = null;
        String[] carrierNames = Utils.getColumn(companyList, 1);

        for (int i = 0; i < carrierNames.length; i++) {
            if (track_carrier.toLowerCase().contains(carrierNames[i].toLowerCase())) {
                found = carrierNames[i];
                companySpinner.setSelection(i);
                break;
            }
        }

        // With no match, the first row whose lowercased name is a substring of the fixed label 기타
        // is selected. If no row qualifies, the selection stays as it was. The number is set
        // either way.
        if (found == null) {
            // 기타
            for (int i = 0; i < carrierNames.length; i++) {
                if ("기타".contains(carrierNames[i].toLowerCase())) {
                    companySpinner.setSelection(i);
                    break;
                }
            }
        }
        trackingNumInput.setText(track_no);
    }
}
