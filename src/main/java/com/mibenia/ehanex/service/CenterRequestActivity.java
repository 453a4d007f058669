/*
 * A screen in a service application flow where the user picks a packing method, insurance,
 * disposal requests and a super-safe option, all stored in the shared Service instance. Setup
 * wires the views and starts a code request. The response fills packingWayList and the spinner,
 * and then restores earlier choices from Service. Each spinner selection decides which request
 * checkboxes, description rows and super-safe block are shown. "Next" writes the choices back
 * through savePackingChoice and opens PointAutoPayActivity. Temporary save asks for confirmation,
 * writes the choices and submits the Service. A "U010105" response returns to MainServiceActivity.
 */
package com.mibenia.ehanex.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebCallback;
import com.mibenia.ehanex.point.PointAutoPayActivity;
import com.mibenia.ehanex.vo.PackingWayInfo;
import com.mibenia.ehanex.vo.Service;
import com.mibenia.ehanex.vo.ServiceDetailProd;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CenterRequestActivity extends CommunicationBaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, WebCallback, CompoundButton.OnCheckedChangeListener {
    /**
     * Shared singleton that holds the application being edited. Every save writes into it and
     * every restore reads from it, so its state outlives this screen.
     */
    private Service service;
    private CheckBox notOpenCheck, invoiceCheck, etcCheck;
    private Context context;

    private Spinner releaseSpinner;
    private CheckBox insuranceCheck;

    /**
     * Packing methods whose status is "Y", in server order. It is null until the "U000007"
     * response arrives. Entry i matches spinner position i + 1, because position 0 holds the
     * "choose" placeholder.
     */
    private ArrayList<PackingWayInfo> packingWayList;

    private RelativeLayout etcTitleLayout;
    private LinearLayout etcRequestLayout;

    private LinearLayout supersafeLayout;
    private CheckBox superSafeCheck;

    /**
     * True only until the first onItemSelected call. That call is skipped so the request
     * checkboxes restored from Service are not cleared by the spinner's initial selection.
     */
    private boolean boolSpinner = true;
    /**
     * Set by onItemSelected from the chosen position, and read at its end to decide whether the
     * super-safe block is shown.
     */
    private boolean boolsuperSafe =false;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String tag = buttonView.getTag().toString();

        if (tag.equals(getString(R.string.not_open))) {
            if (isChecked) {
                findViewById(R.id.llDescBody1_etc).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.llDescBody1_etc).setVisibility(View.GONE);
            }
        }
        else if (tag.equals(getString(R.string.remove_invoice))) {
            if (isChecked) {
                findViewById(R.id.llDescBody2_etc).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.llDescBody2_etc).setVisibility(View.GONE);
            }
        }
        else if (tag.equals(getString(R.string.remove_etc))) {
            if (isChecked) {
                findViewById(R.id.llDescBody3_etc).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.llDescBody3_etc).setVisibility(View.GONE);
            }
        }

        RelativeLayout descEtc = (RelativeLayout) findViewById(R.id.desc_etc);
        if (notOpenCheck.isChecked() || invoiceCheck.isChecked() || etcCheck.isChecked()) {
            descEtc.setVisibility(View.VISIBLE);
        }
        else {
            descEtc.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_center_req;
    }

    @Override
    protected void initViews() {
        Log.i("NLC", "CenterRequestActivity");

        service = Service.getInstance();

        TextView toptitle = (TextView) findViewById(R.id.tvTitle);
        toptitle.setText(String.format("6.%s", getString(R.string.req_center)));

        supersafeLayout = (LinearLayout) findViewById(R.id.supersafe_li);
        superSafeCheck = (CheckBox) findViewById(R.id.safe_chk);

        // The stored "Y" is applied before the listener below is attached, so restoring the box
        // does not write super_safe_yn back. For bound code "00005" no restore happens at all.
        if (!service.getBound_gubun().equals("00005") && !com.valtarel.sdk.common.util.StringUtil.isEmpty(service.getSuper_safe_yn())) {
            if (service.getSuper_safe_yn().equals("Y")) {
                superSafeCheck.setChecked(true);
            }
        }

        superSafeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // For bound code "00005" the box is forced back to unchecked and a one-button
                // message is shown; super_safe_yn is left unchanged. For any other code, the
                // checked state is mirrored into Service as "Y" or "N".
                if (service.getBound_gubun().equals("00005")) {
                    superSafeCheck.setChecked(false);
                    final MessageDialog confirm = new MessageDialog(context);
                    confirm.setMessage(getString(R.string.safe_unable_date));
                    confirm.show();
                    confirm.hideTitle();
                    confirm.setLeftText(R.string.ok);
                    confirm.setLeftTextAppearance(context, R.style.whiteText17_bold);

                    confirm.hideRightButton();
                    confirm.setClickListener(new ButtonDialog.OnButtonClickListener() {
                        @Override
                        public void onLeftClick() {

                        }

                        @Override
                        public void onRightClick() {
                        }
                    });
                } else {
                    if (isChecked) {
                        service.setSuper_safe_yn("Y");

                    } else {
                        service.setSuper_safe_yn("N");
                    }
                }
            }
        });

        ImageButton btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
        btnPrevious.setVisibility(View.VISIBLE);
        btnPrevious.setBackgroundResource(R.drawable.selector_btn_previous);
        btnPrevious.setOnClickListener(this);

        ImageButton btnRight = (ImageButton) findViewById(R.id.btnRight);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setBackgroundResource(R.drawable.selector_btn_next);
        btnRight.setOnClickListener(this);

        Button btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setOnClickListener(this);

        CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
        // Highlights the service-application tab in the shared footer.
        footer.setButtonOn(R.id.ivServiceApplication);

        insuranceCheck = (CheckBox) findViewById(R.id.chkInsurance);

        etcTitleLayout = (RelativeLayout) findViewById(R.id.etcTitleLayout);
        etcRequestLayout = (LinearLayout) findViewById(R.id.etcReq);

        releaseSpinner = (Spinner) findViewById(R.id.spnReqRelease);
        releaseSpinner.setOnItemSelectedListener(this);

        notOpenCheck = (CheckBox) findViewById(R.id.chkNotOpen);
        invoiceCheck = (CheckBox) findViewById(R.id.chkInvoice);
        etcCheck = (CheckBox) findViewById(R.id.chkEtc);

        notOpenCheck.setOnCheckedChangeListener(this);
        invoiceCheck.setOnCheckedChangeListener(this);
        etcCheck.setOnCheckedChangeListener(this);

        // Must run last, because the response handler fills the spinner and restores state through
        // views assigned above.
        requestPackingCodes();
    }

    @Override
    public void onClick(View v) {
        // "Next" saves with isSafeSubmit false but ignores the result. goToPointAutoPay checks the
        // placeholder position again on its own. "Temporary save" only writes and submits after
        // the user confirms with the left button.
        switch (v.getId()) {
            case R.id.btnPrevious:  // 이전으로
                finish();
                break;
            case R.id.btnRight:  // 다음으로
                savePackingChoice(false);
                goToPointAutoPay();
                break;
            case R.id.btn_save: // 임시저장
                final MessageDialog confirm = new MessageDialog(this);
                confirm.setMessage(getString(R.string.save_temp_application_msg));
                confirm.show();
                confirm.hideTitle();
                confirm.setLeftText(R.string.ok);
                confirm.setLeftTextAppearance(this, R.style.whiteText17_bold);
                confirm.setRightText(R.string.cancel);
                confirm.setRightTextAppearance(this, R.style.whiteText17_bold);
                confirm.setClickListener(new ButtonDialog.OnButtonClickListener() {
                    @Override
                    public void onLeftClick() {
                        // With true, savePackingChoice never stops on a missing packing method; it
                        // clears the packing fields instead, so a partial application can still be
                        // submitted.
                        if (savePackingChoice(true)) {
                            submitService(service);
                        }
                    }

                    @Override
                    public void onRightClick() {
                    }
                });

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity registers itself, and context is stored, before the superclass onCreate
        // runs.
        register(this, false);

        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (boolSpinner) {
            boolSpinner = false;
        }
        else {
            // Spinner값이 바뀌었으므로 요청 관련 체크박스 초기화.
            notOpenCheck.setChecked(false);
            invoiceCheck.setChecked(false);
            etcCheck.setChecked(false);
        }

        // 선택된 포장방법에 해당하는 요청설명 셋팅
        String selectedIndex = releaseSpinner.getItemAtPosition(position).toString();
        ArrayList<String> descLists = null;
        for (int i = 0; i < packingWayList.size(); i++) {
            PackingWayInfo info = packingWayList.get(i);
            if (selectedIndex.equals(info.getCodeNm())) {
               descLists = info.getNotes();
                break;
            }
        }

        LinearLayout llDesc = (LinearLayout) findViewById(R.id.description_req);
        LinearLayout llDescSpinner1 = (LinearLayout)findViewById(R.id.llDescSpinner1);
        LinearLayout llDescSpinner2 = (LinearLayout)findViewById(R.id.llDescSpinner2);
        LinearLayout llDescSpinner3 = (LinearLayout)findViewById(R.id.llDescSpinner3);
        LinearLayout llDescSpinner4 = (LinearLayout)findViewById(R.id.llDescSpinner4);
        TextView tvDesc1 = (TextView) findViewById(R.id.descBodySpinner1);
        TextView tvDesc2 = (TextView) findViewById(R.id.descBodySpinner2);
        TextView tvDesc3 = (TextView) findViewById(R.id.descBodySpinner3);
        TextView tvDesc4 = (TextView) findViewById(R.id.descBodySpinner4);

        if(position==0) {
            llDesc.setVisibility(View.GONE);
            // The placeholder hides the description and all request boxes, and it unchecks
            // super-safe. Through that box's listener this also stores "N" unless the bound code
            // is "00005".
            setCheckBoxVisibility(false, false, false);
            boolsuperSafe=false;
            superSafeCheck.setChecked(false);

        }else {
            if (position == 1) {
                setCheckBoxVisibility(false, true, true);
                boolsuperSafe = true;
            } else if (position == 2) {
                setCheckBoxVisibility(true, true, true);
                boolsuperSafe = true;
            } else if (position == 3) {
                setCheckBoxVisibility(false, true, true);
                boolsuperSafe = false;
                // Positions 3 and 4 do not offer super-safe, so a previous check is cleared here
                // as well.
                superSafeCheck.setChecked(false);
            } else if (position == 4) {
                setCheckBoxVisibility(true, false, false);
                boolsuperSafe = false;
                superSafeCheck.setChecked(false);
            }

            // 특수상품 예외처리
            ArrayList<ServiceDetailProd> products = service.getArrProd();
            // Runs after the position-based visibility, so a special product hides all three
            // request boxes whatever the position.
            for (int i = 0; i < products.size(); i++) {
                if (OrderUtil.isSpecialServiceCode(products.get(i).getProdCategory())) {
                    setCheckBoxVisibility(false, false, false);
                    break;
                }
            }

            llDesc.setVisibility(View.VISIBLE);
            // Shows one description row per note, up to four. For example, two notes show rows 1
            // and 2 and hide rows 3 and 4. A count above four matches no branch and leaves the
            // rows as they were.
            if (descLists != null && descLists.size() > 0) {
                int count = descLists.size();

                if (count == 4) {
                    llDescSpinner1.setVisibility(View.VISIBLE);
                    llDescSpinner2.setVisibility(View.VISIBLE);
                    llDescSpinner3.setVisibility(View.VISIBLE);
                    llDescSpinner4.setVisibility(View.VISIBLE);

                    tvDesc1.setText(descLists.get(0));
                    tvDesc2.setText(descLists.get(1));
                    tvDesc3.setText(descLists.get(2));
                    tvDesc4.setText(descLists.get(3));

                } else if (count == 3) {
                    llDescSpinner1.setVisibility(View.VISIBLE);
                    llDescSpinner2.setVisibility(View.VISIBLE);
                    llDescSpinner3.setVisibility(View.VISIBLE);
                    llDescSpinner4.setVisibility(View.GONE);

                    tvDesc1.setText(descLists.get(0));
                    tvDesc2.setText(descLists.get(1));
                    tvDesc3.setText(descLists.get(2));

                } else if (count == 2) {
                    llDescSpinner1.setVisibility(View.VISIBLE);
                    llDescSpinner2.setVisibility(View.VISIBLE);
                    llDescSpinner3.setVisibility(View.GONE);
                    llDescSpinner4.setVisibility(View.GONE);

                    tvDesc1.setText(descLists.get(0));
                    tvDesc2.setText(descLists.get(1));
                } else if (count == 1) {
                    llDescSpinner1.setVisibility(View.VISIBLE);
                    llDescSpinner2.setVisibility(View.GONE);
                    llDescSpinner3.setVisibility(View.GONE);
                    llDescSpinner4.setVisibility(View.GONE);

                    tvDesc1.setText(descLists.get(0));
                }
            }
        }

        // Super-safe visibility changes only for bound codes "00005", "00007" and "00004" when
        // inspection_option is "Y". In every other case the layout keeps its current visibility.
        if (service.getBound_gubun().equals("00005") || service.getBound_gubun().equals("00007") || service.getBound_gubun().equals("00004")) {
            if (service.getInspection_option().equals("Y")) {
                if (boolsuperSafe==true) {
                    Log.i("NLC", "supersafe : " + boolsuperSafe);
                    supersafeLayout.setVisibility(View.VISIBLE);
                } else  {
                    supersafeLayout.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onMessage(String trCode) {
        super.onMessage(trCode);
        progressDialog.dismiss();
    }

    /**
     * Each flag maps to VISIBLE or GONE. GONE also frees the box's space in the layout.
     */
    private void setCheckBoxVisibility(boolean isNotOpenVisible, boolean isInvoiceVisible, boolean isEtcVisible) {
        notOpenCheck.setVisibility(isNotOpenVisible ? View.VISIBLE : View.GONE);
        invoiceCheck.setVisibility(isInvoiceVisible ? View.VISIBLE : View.GONE);
        etcCheck.setVisibility(isEtcVisible ? View.VISIBLE : View.GONE);
    }


    /**
     * The list already starts with the "choose" placeholder. Setting the adapter triggers the
     * spinner's selection callback, and packingWayList is already filled by then.
     */
    private void setPackingList(ArrayList<String> spnList) {//포장방법 셋팅
        // Array로 spinner list 생성
        ArrayAdapter<String> spnAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, spnList);
        spnAdapter.setDropDownViewResource(R.layout.spinner_dropdow_item);

        releaseSpinner.setAdapter(spnAdapter);

        // 서비스 정보 반영
        applyServiceState();
    }

    /**
     * Copies the screen's choices into Service. It returns false only when no packing method is
     * chosen, inspection_option is "Y" and isSafeSubmit is false; that case shows a toast and
     * stops before writing anything. With no selection and any other inspection_option, the
     * packing fields in Service are left untouched.
     */
    private boolean savePackingChoice(boolean isSafeSubmit) {

        // The placeholder gives an empty name, so no packing entry matches and codeValue stays
        // null.
        String spnSelectedName = releaseSpinner.getSelectedItemPosition() != 0 ? releaseSpinner.getSelectedItem().toString() : ""; // 선택한 포장방법

        String codeValue = null;
        // There is no break, so if two entries shared a name, the last one's code value would win.
        for (int i = 0; i < packingWayList.size(); i++) {
            PackingWayInfo info = packingWayList.get(i);
            if (spnSelectedName.equals(info.getCodeNm())) {
                codeValue = info.getCodeValu();
            }
        }

        // 포장 방법 셋팅
        if (TextUtils.isEmpty(codeValue)) {
            if(service.getInspection_option().equals("Y")) {
                if (!isSafeSubmit) {
                    String err = getString(R.string.choose_packing);
                    Utils.showToastShort(this, err);
                    return false;
                }
                // For a temporary save with no method chosen, the packing fields are blanked on
                // the Service and on every product rather than keeping an old value.
                service.setJehu_prod_deli_note("");
                service.setJehu_prod_deli_name("");
                ArrayList<ServiceDetailProd> products = service.getArrProd();
                for (int i = 0; i < products.size(); i++) {
                    ServiceDetailProd product = products.get(i);
                    product.setJehuProdDeliNote("");
                }
            }
        }
        else {
            // The code value is stored in deli_note and the display name in deli_name. Every
            // product gets the same code value.
            service.setJehu_prod_deli_note(codeValue);
            service.setJehu_prod_deli_name(spnSelectedName);
            ArrayList<ServiceDetailProd> products = service.getArrProd();
            for (int i = 0; i < products.size(); i++) {
                ServiceDetailProd product = products.get(i);
                product.setJehuProdDeliNote(codeValue);
            }
        }

        // 보험가입 셋팅
        if (insuranceCheck.isChecked()) {
            service.setInsurance_yn("Y");
        } else {
            service.setInsurance_yn("N");
        }

        // 기타요청사항 셋팅
        String checkResult = "";

        // Only direct CheckBox children are read, whatever their visibility. A box hidden by
        // setCheckBoxVisibility but still checked is still saved.
        for (int i = 0; i < etcRequestLayout.getChildCount(); i++) {
            if (etcRequestLayout.getChildAt(i) instanceof CheckBox) {
                CheckBox tempCheck = (CheckBox) etcRequestLayout.getChildAt(i);
                if (tempCheck.isChecked()) {
                    checkResult = checkResult + tempCheck.getTag().toString() + ", ";
                }
            }
        }

        if (!checkResult.equals("")) {
            // Removes the trailing separator. For example, tags "A" and "B" build "A, B, " and
            // become "A, B". If nothing is checked, an empty string is stored.
            checkResult = checkResult.substring(0, checkResult.lastIndexOf(","));
        }

        service.setRemove_box_option(checkResult);


        return true;
    }

    /**
     * Blocks on the placeholder position; otherwise it passes the "my_point" extra this activity
     * received on to PointAutoPayActivity.
     */
    private void goToPointAutoPay() {
        if (releaseSpinner.getSelectedItemPosition() == 0) { // 포장방법을 선택 했는지 체크
            String err = getString(R.string.choose_packing);
            Utils.showToastShort(this, err);
        } else {
            Intent intent = new Intent(this, PointAutoPayActivity.class);
            intent.putExtra("my_point", getIntent().getStringExtra("my_point"));
            startActivity(intent);
        }

    }

    /**
     * The order matters. inspection_option is forced to "Y" for order type "C" before the spinner
     * callbacks and saves read it. Insurance is set up first. setSelection then queues the spinner
     * callback. The checkbox restore runs last.
     */
    private void applyServiceState() {

        String boundGubun = service.getBound_gubun();

        if ("C".equals(service.getOrd_type_cd())) {
            service.setInspection_option("Y");
        }

        // Check 보험
        updateInsuranceState(boundGubun);

        // Spinner 선택 복원
        restorePackingSelection();

        // UI구성
        applyBoundGubunUi(boundGubun);
    }

    /**
     * Rebuilds the disposal-request boxes from remove_box_option. It splits on commas and trims
     * each part, which reverses the ", " format written by savePackingChoice. For example, "A, B"
     * checks the boxes tagged "A" and "B".
     */
    private void applyBoundGubunUi(String boundGubun) {
        if ("00002".equals(boundGubun)) {
            // 기타요청사항 숨김
            etcTitleLayout.setVisibility(View.GONE);
            etcRequestLayout.setVisibility(View.GONE);
        }

        // 폐기요청 체크박스 구성
        if (service.getRemove_box_option() != null) {
            String[] etcRequest = service.getRemove_box_option().split(",");

            // split returns an empty array only when the stored value consists of commas, such as
            // ",". This early return also skips the special-product check below.
            if (etcRequest.length == 0) { // 선택한 폐기요청이 없는 경우
                return;
            }

            for (int i = 0; i < etcRequest.length; i++) {
                for (int j = 0; j < etcRequestLayout.getChildCount(); j++) {
                    if (etcRequestLayout.getChildAt(j) instanceof CheckBox) {
                        CheckBox tempCheck = (CheckBox) etcRequestLayout.getChildAt(j);
                        if( tempCheck.getTag().toString().equals(etcRequest[i].trim()) ) {
                            tempCheck.setChecked(true);
                            break;
                        }
                    }
                }
            }
        }

        // 특수상품 예외처리
        ArrayList<ServiceDetailProd> products = service.getArrProd();
        for (int i = 0; i < products.size(); i++) {
            ServiceDetailProd product = products.get(i);

            if (OrderUtil.isSpecialServiceCode(product.getProdCategory())) {
                // 특수 상품이면, 기타 요청 사항 감춤.
                setCheckBoxVisibility(false, false, false);
                break;
            }
        }
    }

    /**
     * The stored note is compared with both the name and the code value, since savePackingChoice
     * stores the code value. The index is shifted by one to skip the placeholder. For example, a
     * match at entry 0 selects position 1.
     */
    private void restorePackingSelection() {
        // Spinner 선택 복원
        String selectedPacing = service.getJehu_prod_deli_note();
        if (selectedPacing != null) {
            for (int i = 0; i < packingWayList.size(); i++) {
                PackingWayInfo info = packingWayList.get(i);

                String strPackingWayName = info.getCodeNm();
                String strPackingWayValue = info.getCodeValu();

                if (strPackingWayName.equals(selectedPacing)) {
                    releaseSpinner.setSelection(i + 1);
                    break;
                } else if (strPackingWayValue.equals(selectedPacing)) {
                    releaseSpinner.setSelection(i + 1);
                    break;
                }
            }
        }

        // 특수상품 예외처리
        ArrayList<ServiceDetailProd> products = service.getArrProd();
        // A special product locks the spinner on whatever selection was restored.
        for (int i = 0; i < products.size(); i++) {
            ServiceDetailProd product = products.get(i);

            if (OrderUtil.isSpecialServiceCode(product.getProdCategory())) {
                // 특수 상품이면, 포장 방법을 선택 할 수 없도록 한다.
                releaseSpinner.setEnabled(false);
                break;
            }
        }
    }

    /**
     * Hides insurance when the order total is below a limit set by the bound code. The total comes
     * from getTotPrice, or is summed from the products when that is empty. Branches are tested in
     * order and the first match wins. For example, "00008" with a total of 2000 is below 2500, so
     * insurance is disabled. "00002" is always disabled. A code that matches no branch keeps
     * insurance available with the default text.
     */
    private void updateInsuranceState(String boundGubun) {
        // 하한가 체크
        double totalPrice = 0;
        String strTotalPrice = service.getTotPrice();
        if (!TextUtils.isEmpty(strTotalPrice)) {
            totalPrice = Double.parseDouble(strTotalPrice);
        }
        else {
            totalPrice = calcTotalPrice();
        }

        boolean isPriceLowerThanLimit = false;

        TextView desc_insurance = (TextView)findViewById(R.id.descBody1_insurance);
        if ("00004".equals(boundGubun)) {
            // The digit grouping is only visual: 40_0000 is 400000 and 3_0000 further down is
            // 30000.
            if (totalPrice < 40_0000) {
                disableInsurance();
                isPriceLowerThanLimit = true;
            }
            desc_insurance.setText(R.string.desc_center_insurance_jp);
        }
        else if ("00002".equals(boundGubun)) {
            disableInsurance();
            isPriceLowerThanLimit = true;
        }
        else if ("00006".equals(boundGubun)) {
            if (totalPrice < 30_000) {
                disableInsurance();
                isPriceLowerThanLimit = true;
            }
            desc_insurance.setText(R.string.desc_center_insurance_hk);

        }
        else if (OrderUtil.isDollarCountry(boundGubun)) {
            if (totalPrice < 4_000) {
                disableInsurance();
                isPriceLowerThanLimit = true;
            }
            desc_insurance.setText(R.string.desc_center_insurance_us);
        }
        else if ("00008".equals(boundGubun)) {
                if (totalPrice < 2_500) {
                    disableInsurance();
                    isPriceLowerThanLimit = true;
                }
                desc_insurance.setText(R.string.desc_center_insurance_uk);
        }
        else if ("00007".equals(boundGubun) || "00010".equals(boundGubun) || "00011".equals(boundGubun)) {
            if (totalPrice < 3_600) {
                disableInsurance();
                isPriceLowerThanLimit = true;
            }
            desc_insurance.setText(R.string.desc_center_insurance_fra);
        } else if ("00012".equals(boundGubun)) {

            if (totalPrice < 3_0000) {
                disableInsurance();
                isPriceLowerThanLimit = true;
            }
            desc_insurance.setText(R.string.desc_center_insurance_ch);
        }

        // 하한가 체크 결과에 따라 Insurance CheckBox 구성
        String strInsurance = service.getInsurance_yn();
        // The saved "Y" or "N" is restored only when insurance was not disabled above. Any other
        // saved value leaves the box as it is.
        if (!isPriceLowerThanLimit && !TextUtils.isEmpty(strInsurance)) {
            if ("Y".equals(strInsurance)) {
                insuranceCheck.setChecked(true);
            }
            else if ("N".equals(strInsurance)) {
                insuranceCheck.setChecked(false);
            }
        }

        // 특수 상품 예외처리
        ArrayList<ServiceDetailProd> products = service.getArrProd();
        // Runs last, so a special product forces insurance on and locked even if a limit above
        // disabled and hid it.
        for (int i = 0; i < products.size(); i++) {
            ServiceDetailProd product = products.get(i);

            if (OrderUtil.isSpecialServiceCode(product.getProdCategory())) {
                insuranceCheck.setChecked(true);
                insuranceCheck.setEnabled(false);
                break;
            }
        }
    }

    /**
     * Unchecks and locks the box and hides both insurance rows, so savePackingChoice will store
     * "N".
     */
    private void disableInsurance() {
        insuranceCheck.setChecked(false);
        insuranceCheck.setEnabled(false);
        findViewById(R.id.rlInsurance).setVisibility(View.GONE);
        findViewById(R.id.llInsurance).setVisibility(View.GONE);

    }

    /**
     * Asks for the "C233" code group and opens a loading dialog, which onMessage closes.
     */
    private void requestPackingCodes() {
        String trCode = RequestBuilder.buildGubunCodeRequest(this, "C233");
        prepareProgressDialog(getString(R.string.loading_page));
        initWebInterface(trCode);
    }

    @Override
    protected void handleResponse(String type, int code, String msg, String error, JSONObject data) throws JSONException {
        super.handleResponse(type, code, msg, error, data);

        // For these two result codes, msg is shown and processing stops before the
        // generic error check.
        if (code == -6 ||
                code == -8) {
            Utils.showToastShort(this, msg);
            return;
        }

        // Processing continues only when showResultError returns true. Otherwise the handler stops
        // here for any other failing code.
        if (!OrderUtil.showResultError(this, code)) {
            return;
        }

        if (type.equals("U000007")) { // 포장방법 리스트 셋팅
            JSONArray list = data.getJSONArray("list");
            packingWayList = new ArrayList<>();

            // Spinner List 값 넘기는 Array
            ArrayList<String> spnList = new ArrayList<>();
            spnList.add(getString(R.string.choose));

            Gson gson = new Gson();
            for (int i = 0; i < list.length(); i++) {
                PackingWayInfo info = gson.fromJson(list.get(i).toString(), PackingWayInfo.class);
                // Only entries with status "Y" are added, and each is added to both lists in the
                // same order. This keeps spinner position i + 1 matched to packingWayList entry i.
                if ("Y".equals(info.getStatus())) {
                    packingWayList.add(info);
                    spnList.add(info.getCodeNm());
                }
            }

            setPackingList(spnList);
        }
        else if (type.equals("U010105")) { // 수정 성공
            Utils.showToastShort(this, msg);
            Intent intent = new Intent(this, MainServiceActivity.class);
            // CLEAR_TOP returns to an existing MainServiceActivity and removes the screens above
            // it; this one is also finished explicitly.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Sums price times quantity over all products. A null quantity counts as 1. For example, price
     * "1500" with quantity "2" plus price "300" with no quantity gives 3000 + 300 = 3300.
     */
    private double calcTotalPrice() {

        double totalPrice = 0;

        ArrayList<ServiceDetailProd> products = service.getArrProd();
        for (int i = 0; i < products.size(); i++) {
            // Assigning to a UsageDetailProd variable compiles because ServiceDetailProd is a
            // subtype of it; only the UsageDetailProd getters are needed here.
            UsageDetailProd product = products.get(i);
            double price = Double.parseDouble(product.getJehuPrice());
            double cnt = product.getOrdQty() != null ? Double.parseDouble(product.getOrdQty()) : 1;

            totalPrice += price * cnt;
        }

        return totalPrice;
    }
}
