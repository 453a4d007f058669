/*
 * Collects the receiver's details for the service application held in the shared Service
 * singleton, then either validates and moves on to the result screen or stores a draft on the
 * server. initViews binds the views and then calls loadDetail, fillFromService and
 * setupRecipientType in that order: the last two need the service and boundGubun that loadDetail
 * sets. When boundGubun is "00002" the screen hides the identity and consent inputs, shows a
 * country spinner and requests the country list. Server replies arrive in onMessage and are routed
 * by handleResponse on their "type" field: the logged-in member's own details, the country list,
 * or the draft-save result. saveForm copies the inputs back into the Service object before either
 * exit.
 */
package com.mibenia.ehanex.service;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mibenia.ehanex.FindZipcodeActivity;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.ValidationUtil;
import com.mibenia.ehanex.vo.Service;
import com.mibenia.ehanex.vo.ServiceDetailProd;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RcvActivity extends CommunicationBaseActivity
        implements View.OnClickListener, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Receiver inputs. The three jumin fields hold either one personal code in jumin1 or a
     * business number split across all three, depending on the type spinner.
     */
    protected EditText nameKorInput, nameEngInput, jumin1Input, jumin2Input, jumin3Input,
            phone1Input, phone2Input, phone3Input, zipcodeInput, address1Input, address2Input;
    /**
     * Description blocks. updateDescription shows or hides them for the selected identity type.
     */
    private LinearLayout descBody1Layout, descBody2Layout, descBody3Layout, descBody31Layout, descBody32Layout;
    private LinearLayout personalDescLayout;
    private TextView descTitleView, descBody1View, descBody2View, descBody3View, descBody31View;
    private TextView descTitle4View, descBody4View, descTitle5View, descBody5View;
    /**
     * personalConsentBox is required by validateIdentity for both identity types; sampleConsentBox
     * is only made visible for the business type.
     */
    protected CheckBox personalConsentBox, sampleConsentBox;
    private TextView line1Label, line2Label;
    /**
     * typeSpinner position 0 is the personal code and 1 is the business number; countrySpinner is
     * only filled when boundGubun is "00002".
     */
    protected Spinner typeSpinner, countrySpinner;
    private ArrayAdapter<CharSequence> typeAdapter;
    protected Button zipcodeButton;
    /**
     * Parallel lists filled from the country-list response. After setupCountrySpinner each has a
     * placeholder at index 0, so the same index picks a name and its code.
     */
    private ArrayList<String> countryNames, countryCodes;

    /**
     * Set while the next type-spinner selection should pass without the warning popup or consent
     * reset: the first selection after layout, or a switch forced by handleResponse.
     */
    protected boolean firstTypeSelection = true;
    /**
     * The first time the sample box turns checked, which includes restoring "Y" in
     * fillFromService, no warning is shown. Each later check shows the warning dialog.
     */
    protected boolean firstSampleCheck = true;
    /**
     * False until onItemSelected has refilled the jumin fields from service once. handleResponse
     * clears it so a returned personal number survives the field reset that the next selection
     * performs.
     */
    private boolean juminFilled;

    /**
     * Copied from service in loadDetail; "00002" switches the screen to the country/no-identity
     * layout.
     */
    private String boundGubun;

    /**
     * The shared Service instance. Read by fillFromService and written by saveForm, so it outlives
     * this screen.
     */
    private Service service;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_receiver_information;
    }

    @Override
    protected void initViews() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.product_title_receiver);

        backButton = findViewById(R.id.btnRight);
        backButton.setOnClickListener(this);

        descTitleView = findViewById(R.id.descTitle);
        descBody1Layout = findViewById(R.id.llDescBody1);
        descBody1View = findViewById(R.id.descBody1);
        descBody2Layout = findViewById(R.id.llDescBody2);
        descBody2View = findViewById(R.id.descBody2);
        descBody3Layout = findViewById(R.id.llDescBody3);
        descBody3View = findViewById(R.id.descBody3);
        descBody31Layout = findViewById(R.id.llDescBody3_1);
        descBody31View = findViewById(R.id.descBody3_1);
        descBody32Layout = findViewById(R.id.llDescBody3_2);
        personalDescLayout = findViewById(R.id.llDescBody4);
        descTitle4View = findViewById(R.id.descTitle4);
        descBody4View = findViewById(R.id.descBody4);
        descTitle5View = findViewById(R.id.descTitle5);
        descBody5View = findViewById(R.id.descBody5);

        nameKorInput = findViewById(R.id.etReceiverKor);
        nameEngInput = findViewById(R.id.etReceiverEng);
        // Each inserted chunk must consist only of letters and spaces. Otherwise the whole chunk
        // is dropped and a toast is shown, so pasting "Kim1" inserts nothing.
        nameEngInput.setFilters(new InputFilter[]{ new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // An empty source is a deletion. It is let through so backspace keeps working.
                if (source.equals("")) {
                    return source;
                }

                if (source.toString().matches("[a-zA-Z ]+")) {
                    return source;
                }
                Utils.showToastShort(RcvActivity.this, getString(R.string.input_eng_name_only_alphabet));
                return "";
            }
        }});

        jumin1Input = findViewById(R.id.etJumin1);
        jumin2Input = findViewById(R.id.etJumin2);
        jumin3Input = findViewById(R.id.etJumin3);

        line1Label = findViewById(R.id.tvLine1);
        line2Label = findViewById(R.id.tvLine2);

        // 개인/사업자 정보 수집 동의
        personalConsentBox = findViewById(R.id.chkCollect);

        // 샘플 수령 동의
        sampleConsentBox = findViewById(R.id.chkCollect_2);
        // Only a change to checked matters; unchecking never shows a dialog.
        sampleConsentBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if(firstSampleCheck) {
                        firstSampleCheck = false;
                    } else {
                        showWarningDialog(R.string.popup_business_num_2, Gravity.LEFT);
                    }
                }
            }
        });

        // 개인(사업자) 고유번호 타입
        typeAdapter = ArrayAdapter.createFromResource(this, R.array.receiver_unique_number_without_jumin, android.R.layout.simple_spinner_item);
        // The type spinner's listener is attached before its adapter. The initial selection
        // therefore reaches onItemSelected, where firstTypeSelection absorbs it.
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner = findViewById(R.id.spnType);
        typeSpinner.setOnItemSelectedListener(this);
        typeSpinner.setAdapter(typeAdapter);

        // 전화번호
        phone1Input = findViewById(R.id.etPhone1);
        phone2Input = findViewById(R.id.etPhone2);
        phone3Input = findViewById(R.id.etPhone3);

        zipcodeInput = findViewById(R.id.etZipcode1);
        // The zipcode is normally filled by the search screen only. loadDetail re-enables it for
        // "00002", where the search button is hidden.
        zipcodeInput.setEnabled(false);
        zipcodeButton = findViewById(R.id.btnZipcode);
        zipcodeButton.setOnClickListener(this);

        address1Input = findViewById(R.id.etAddress1);
        address2Input = findViewById(R.id.etAddress2);

        countrySpinner = findViewById(R.id.spnCountry);

        // Must run before fillFromService and setupRecipientType, which read service and
        // boundGubun set here.
        loadDetail();

        fillFromService();
        setupRecipientType();
    }

    /**
     * Points btnRight at the "next" action and btnPrevious at closing the screen, shows the save
     * button, and takes boundGubun from the Service singleton.
     */
    protected void loadDetail() {
        CommonFooterDef footer = findViewById(R.id.common_footer_def);
        footer.setButtonOn(R.id.ivServiceApplication);

        service = Service.getInstance();
        boundGubun = service.getBound_gubun();

        // With "00002" setupRecipientType hides the zipcode search button, so the field must be
        // typed by hand.
        if("00002".equals(boundGubun)) {
            zipcodeInput.setEnabled(true);
        }

        // Screen title gets an "8." prefix before the string resource.
        String title = ("8." + getString(R.string.product_title_receiver));
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        ImageButton menu = findViewById(R.id.btnPrevious);
        menu.setVisibility(View.VISIBLE);
        menu.setBackgroundResource(R.drawable.selector_btn_previous);
        menu.setOnClickListener(this);

        ImageButton home = findViewById(R.id.btnRight);
        home.setOnClickListener(this);
        home.setBackgroundResource(R.drawable.selector_btn_next);

        Button btnSave = findViewById(R.id.btn_save);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        register(this, false);
        super.onCreate(savedInstanceState);
    }

    /**
     * The reply comes back through onMessage with type "U010308" and fills the country spinner.
     */
    protected void requestCountryList() {
        prepareProgressDialog(getString(R.string.search_data));
        initWebInterface(RequestBuilder.buildPendingListRequest(this));
    }

    // save data into forms-obj
    private boolean saveForm(boolean validate) {

        // With validate false (draft save) every field check is skipped, yet the country check
        // below still runs for "00002". A draft there also needs a country.
        if (validate) {
            // 이름
            if (!validateNames())
                return false;

            // Contact
            if (!validateContact())
                return false;

            // Address
            if (!validateAddress())
                return false;

            // 고유번호(개인, 사업자)
            if (isSimpleShipment()) {
                if (!validateIdentity())
                    return false;
            } else {
                if (!validateIdentity())
                    return false;
            }
        }

        // Values are trimmed before storing. zipcode2 is always stored empty because the whole
        // zipcode lives in rcv_zipcode1.
        service.setRcv_nm_kor(nameKorInput.getText().toString().trim());
        service.setRcv_nm_eng(nameEngInput.getText().toString().trim());

        service.setJumin_no1(jumin1Input.getText().toString().trim());
        service.setJumin_no2(jumin2Input.getText().toString().trim());
        service.setJumin_no3(jumin3Input.getText().toString().trim());
        service.setJumin_no_yn(personalConsentBox.isChecked() ? "Y" : "N");
        service.setSample_yn(sampleConsentBox.isChecked() ? "Y" : "N");

        service.setRcv_phone1(phone1Input.getText().toString().trim());
        service.setRcv_phone2(phone2Input.getText().toString().trim());
        service.setRcv_phone3(phone3Input.getText().toString().trim());

        service.setRcv_zipcode1(zipcodeInput.getText().toString().trim());
        service.setRcv_zipcode2("");
        service.setRcv_addr1(address1Input.getText().toString().trim());
        service.setRcv_addr2(address2Input.getText().toString().trim());

        // Country is stored only for "00002"; other cases leave the previous country fields
        // untouched.
        if ("00002".equals(boundGubun)) {
            int countryIdx = countrySpinner.getSelectedItemPosition();
            // Index 0 is the placeholder that setupCountrySpinner inserts, so it means nothing has
            // been chosen.
            if (countryIdx == 0) {
                Utils.showToastShort(this, getString(R.string.select_country));
                return false;
            }

            // Relies on countryCodes and countryNames having matching placeholders at index 0, so
            // index 3 gives the name and code of the same entry.
            service.setRcv_country_cd(countryCodes.get(countryIdx));
            service.setRcv_country_nm(countryNames.get(countryIdx));
        }

        return true;
    }

    /**
     * Reply comes back with type "U010307" and fills the form with the member's own details.
     */
    private void selectMyself() {
        prepareProgressDialog(getString(R.string.search_data));
        initWebInterface(RequestBuilder.buildUserInfoRequest(this));
    }

    /**
     * Checks run in order and the first failure shows its toast and returns false. Zipcode must be
     * non-empty and at most 8 characters; both address lines must be non-empty and pass
     * ValidationUtil.isOverLength with "EUC-KR" and limit 100.
     */
    protected boolean validateAddress() {

        String strZipcode = zipcodeInput.getText().toString().trim();
        String strAddress1 = address1Input.getText().toString().trim();
        String strAddress2 = address2Input.getText().toString().trim();

        // Address Validations
        if ("".equals(strZipcode)) {
            Utils.showToastShort(RcvActivity.this, getString(R.string.miss_zip));
            return false;
        }

        // Example: "12345" passes, while a 9-character value fails with over_zip.
        if (strZipcode.length() > 8) {
            Utils.showToastShort(RcvActivity.this, getString(R.string.over_zip));
            return false;
        }

        if ("".equals(strAddress1)) {
            Utils.showToastShort(RcvActivity.this, getString(R.string.miss_addr));
            return false;
        }

        if(ValidationUtil.isOverLength(strAddress1, "EUC-KR", 100)){
            Utils.showToastShort(RcvActivity.this, getString(R.string.over_input_addr));
            return false;
        }

        if ("".equals(strAddress2)) {
            Utils.showToastShort(RcvActivity.this, getString(R.string.input_detail_addr));
            return false;
        }

        if(ValidationUtil.isOverLength(strAddress2, "EUC-KR", 100)){
            Utils.showToastShort(RcvActivity.this, getString(R.string.over_input_detail_addr));
            return false;
        }

        return true;
    }

    /**
     * Returns true when the identity section applies and is valid, or when it does not apply at
     * all ("00002").
     */
    protected boolean validateIdentity() {

        // 이 배송 구분에서는 고유번호를 입력받지 않는다
        if("00002".equals(boundGubun)) {
            return true;
        }

        // An unset spinner gives a position outside 0 and 1, which falls to the default branch and
        // fails with no message.
        int typePosition = typeSpinner.getSelectedItemPosition();
        String jumin1 = jumin1Input.getText().toString().trim();
        String jumin2 = jumin2Input.getText().toString().trim();
        String jumin3 = jumin3Input.getText().toString().trim();

        LogUtil.info("NLC", "이값은 먼가 jumin1 length : " + jumin1.length());
        LogUtil.info("NLC", "이값은 먼가 jumin2 length : " + jumin2.length());
        LogUtil.info("NLC", "이값은 먼가 jumin3 length : " + jumin3.length());
        LogUtil.info("NLC", "이값은 먼가 typePosition : " + typePosition);


        // Personal type needs a non-empty jumin1 accepted by OrderUtil.isValidPrefixedCode.
        // Business type needs all three parts non-empty and accepted by
        // OrderUtil.isValidBusinessNumber. Both need personalConsentBox checked, with a toast
        // whose text depends on the type.
        switch (typePosition) {

            // 개인 고유번호
            case 0:
                if (jumin1.length() <= 0) {
                    showWarningDialog(R.string.input_per_biz_number, Gravity.LEFT);
                    return false;
                }

                if (!OrderUtil.isValidPrefixedCode(jumin1)) {
                    showWarningDialog(R.string.input_valid_uniqe_num, Gravity.LEFT);
                    return false;
                }

                // 개인정보 수집동의
                if (!personalConsentBox.isChecked()) {
                    Utils.showToastShort(RcvActivity.this, getString(R.string.disagree_personal));
                    return false;
                }
                break;

            // 사업자 고유번호
            case 1:
                if (jumin1.length() <= 0 || jumin2.length() <= 0 || jumin3.length() <= 0) {
                    showWarningDialog(R.string.input_per_biz_number, Gravity.LEFT);
                    return false;
                }

                if (!OrderUtil.isValidBusinessNumber(this, jumin1, jumin2, jumin3)) {
                    showWarningDialog(R.string.input_busi_num, Gravity.LEFT);
                    return false;
                }

                //업체 정보 수집동의
                if (!personalConsentBox.isChecked()) {
                    Utils.showToastShort(RcvActivity.this, getString(R.string.disagree_busi));
                    return false;
                }
                break;

            default:
                return false;
        }

        return true;
    }

    // Contact Validations
    protected boolean validateContact() {

        // All three phone parts are required. A number whose last part is "0000" and whose middle
        // is "000" or "0000" is rejected: "010-0000-0000" fails, "010-1234-0000" passes.
        String strPhone1 = phone1Input.getText().toString().trim();
        String strPhone2 = phone2Input.getText().toString().trim();
        String strPhone3 = phone3Input.getText().toString().trim();

        if ((strPhone1 == null || strPhone1.equals(""))
                || (strPhone2 == null || strPhone2.equals(""))
                || (strPhone3 == null || strPhone3.equals(""))) {
            Utils.showToastShort(RcvActivity.this, getString(R.string.input_contact));
            return false;

        } else if (strPhone3.equals("0000") && (strPhone2.equals("000") || strPhone2.equals("0000"))) {
            Utils.showToastShort(RcvActivity.this, getString(R.string.input_correct_contact));
            return false;
        }

        return true;
    }

    // 이름 Validations
    protected boolean validateNames() {

        // Korean name must be non-empty. The English name must be non-empty and longer than 4
        // characters after trimming, so "John" is refused and "Jonah" passes.
        String strNameKor = nameKorInput.getText().toString().trim();
        String strNameEng = nameEngInput.getText().toString().trim();

        if ((strNameKor == null || strNameKor.equals(""))) {
            Utils.showToastShort(RcvActivity.this, getString(R.string.input_kor_name));
            return false;
        } else if (strNameEng == null || strNameEng.equals("")) {
            Utils.showToastShort(RcvActivity.this, getString(R.string.input_eng_name));
            return false;
        } else if (strNameEng.length() <= 4){
            // The short-name case uses a one-button dialog instead of a toast. Its buttons do
            // nothing beyond closing it.
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage(getString(R.string.invalid_eng_name));
            dialog.show();
            dialog.hideTitle();
            dialog.setLeftText(R.string.ok);
            dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
            dialog.hideRightButton();
            dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
                @Override
                public void onRightClick() {

                }

                @Override
                public void onLeftClick() {

                }
            });

            return false;
        }

        return true;
    }

    /**
     * True only when every product category name starts with the fixed prefix and the total price
     * is within the limit for the current boundGubun. An empty product list passes the prefix
     * loop.
     */
    protected boolean isSimpleShipment() {
        for(ServiceDetailProd prod : service.getArrProd()) {
            if(!prod.getProdCategoryNm().startsWith("[목록]")) {
                return false;
            }
        }

        // getTotPrice must parse as a number, otherwise parseDouble throws NumberFormatException.
        double totalPrice = Double.parseDouble(service.getTotPrice());
        String boundGubun = service.getBound_gubun();

        // Default limit of 200; the branches below override it for euro countries (per
        // OrderUtil.isEuroCountry) and for specific boundGubun codes.
        double priceLimmit = 200d;

        if(OrderUtil.isEuroCountry(boundGubun)) {
            priceLimmit = 115d;
        } else if("00008".equals(boundGubun)) {
            priceLimmit = 105d;
        } else if("00012".equals(boundGubun)) {
            priceLimmit = 830d;
        } else if("00006".equals(boundGubun)) {
            priceLimmit = 920d;
        } else if("00004".equals(boundGubun)) {
            priceLimmit = 12500d;
        }

        // A price equal to the limit counts as within: 200 with the default limit gives true,
        // 200.5 gives false.
        return !(totalPrice > priceLimmit);
    }

    /**
     * One-button informational dialog; the listener is empty, so OK only closes it.
     */
    protected void showMessageDialog(int msg) {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(getString(msg));
        dialog.show();
        dialog.hideTitle();
        dialog.setLeftText(R.string.ok);
        dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
        dialog.hideRightButton();
        dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
            @Override
            public void onRightClick() {
            }

            @Override
            public void onLeftClick() {
            }
        });
    }

    /**
     * Final step after a successful "next" and confirmation.
     */
    private void openApplicationResult() {
        startActivity(new Intent(this, ApplicationResultActivity.class));
    }

    /**
     * Handles the zipcode search (1000) and the other-receiver screen (1001). Any result other
     * than RESULT_OK is ignored, and the base class is called in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 주소검색 결과
                case 1000:
                    // The search screen returns the zipcode in two parts, joined into the single
                    // field: "123" and "45" give "12345".
                    zipcodeInput.setText(data.getStringExtra("rcv_zipcode1")
                            + data.getStringExtra("rcv_zipcode2"));
                    address1Input.setText(data.getStringExtra("rcv_addr1"));
                    address2Input.setText(data.getStringExtra("rcv_addr2"));
                    break;

                case 1001:
                    nameKorInput.setText(data.getStringExtra("name"));
                    nameEngInput.setText(data.getStringExtra("nameEng"));
                    phone1Input.setText(data.getStringExtra("phone1"));
                    phone2Input.setText(data.getStringExtra("phone2"));
                    phone3Input.setText(data.getStringExtra("phone3"));
                    address1Input.setText(data.getStringExtra("addr1"));
                    address2Input.setText(data.getStringExtra("addr2"));
                    // The other-receiver screen may return the literal text "null" for zipcode2.
                    // It is treated as empty so it is not appended to the zipcode.
                    String zipcode2 = data.getStringExtra("zipcode2");
                    if (!TextUtils.isEmpty(zipcode2) && zipcode2.equals("null")) {
                        zipcode2 = "";
                    }

                    zipcodeInput.setText(data.getStringExtra("zipcode1") + zipcode2);

                    // Identity numbers and both consents are reset, so a new receiver must
                    // re-enter and re-agree. The stored service values are unchanged until
                    // saveForm.
                    jumin1Input.setText("");
                    jumin2Input.setText("");
                    jumin3Input.setText("");

                    personalConsentBox.setChecked(false);
                    sampleConsentBox.setChecked(false);

                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 수령인 라디오버튼 이벤트 핸들러
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Receiver radio buttons: own details are fetched from the server, while another receiver
        // is picked on OtherRcvActivity and returned under request 1001.
        switch (checkedId) {

            // 본인
            case R.id.radioMine:
                selectMyself();
                break;

            // 본인과 다른 수령인
            case R.id.radioOthers:
                Intent otherIntent = new Intent(this, OtherRcvActivity.class);
                otherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(otherIntent, 1001);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // btnRight is the "next" button here, even though initViews also stores it in backButton.
        switch (v.getId()) {
            // 이전 버튼 클릭시
            case R.id.btnPrevious:
                finish();
                break;
            // Next 버튼 클릭시
            case R.id.btnRight:
                // Moves on only when every validation passes and the values are written to
                // service. Otherwise the failing check has already shown its message.
                if(saveForm(true)) {
                    final MessageDialog dialog = new MessageDialog(this);
                    dialog.setMessage(getString(R.string.check_your_application));
                    dialog.show();
                    dialog.hideTitle();
                    dialog.setLeftText(R.string.ok);
                    dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
                    dialog.hideRightButton();
                    dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
                        @Override
                        public void onRightClick() {
                        }
                        @Override
                        public void onLeftClick() {
                            // The result screen opens only after the user confirms the dialog.
                            openApplicationResult();
                        }
                    });

                    // Dialog width is set to 80% of the visible window width after show(), e.g. a
                    // 1080-px frame gives 864 px. The height stays as the dialog's own.
                    Rect gDHeight = new Rect();
                    Window win = getWindow();

                    win.getDecorView().getWindowVisibleDisplayFrame(gDHeight);
                    int width = gDHeight.width();
                    dialog.getWindow().setLayout((int) (width * 0.80f), dialog.getWindow().getAttributes().height);
                }
                break;
            // 우편번호 검색 버튼 클릭시
            case R.id.btnZipcode:
                // Result comes back in onActivityResult under request code 1000.
                Intent zipcodeIntent = new Intent(this, FindZipcodeActivity.class);
                zipcodeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                zipcodeIntent.putExtra("isFooterUsage", false);
                startActivityForResult(zipcodeIntent, 1000);
                break;

            case R.id.btn_save:
                // Draft save asks for confirmation first. OK stores the form without validation
                // and submits it; Cancel only closes.
                final MessageDialog dialog = new MessageDialog(this);
                dialog.setMessage(getString(R.string.save_temp_application_msg_rcv));
                dialog.show();
                dialog.hideTitle();
                dialog.setLeftText(R.string.ok);
                dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
                dialog.setRightText(R.string.cancel);
                dialog.setRightTextAppearance(this, R.style.whiteText17_bold);
                dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
                    @Override
                    public void onRightClick() {
                        return;
                    }
                    @Override
                    public void onLeftClick() {
                        // saveForm(false) can still fail on the "00002" country check, in which
                        // case nothing is submitted. A successful submit is answered with type
                        // "U010105".
                        if (saveForm(false))
                            submitService(service);
                    }
                });
                break;
        }
    }

    // 개인(사업자) 고유번호 Type Spinner Event Handler
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Rebuilds the identity inputs for the chosen type and clears them. Any change other than
        // the first selection also shows the type's popup and clears both consents.
        if (position == 0) {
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
            // Removes any masking so the plain digits show.
            jumin2Input.setTransformationMethod(null);
            jumin3Input.setVisibility(View.GONE);
            jumin3Input.setText("");
            line1Label.setVisibility(View.GONE);
            line2Label.setVisibility(View.GONE);

            // Personal type: one free-text field of up to 13 characters, with the separators and
            // second field hidden.
            jumin1Input.setInputType(InputType.TYPE_CLASS_TEXT);
            InputFilter[] FilterArray1 = new InputFilter[1];
            FilterArray1[0] = new InputFilter.LengthFilter(13);
            jumin1Input.setFilters(FilterArray1);

            personalConsentBox.setText(getString(R.string.chk_collect_personal));
            sampleConsentBox.setVisibility(View.GONE);

            findViewById(R.id.warning_1).setVisibility(View.VISIBLE);
            findViewById(R.id.warning_2).setVisibility(View.VISIBLE);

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
            line1Label.setVisibility(View.VISIBLE);
            line2Label.setVisibility(View.VISIBLE);

            // Business type: three numeric fields limited to 3, 2 and 5 digits. setFilters
            // replaces any earlier filter array, including the 13-character one.
            InputFilter[] FilterArray1 = new InputFilter[1];
            InputFilter[] FilterArray2 = new InputFilter[1];
            InputFilter[] FilterArray3 = new InputFilter[1];
            FilterArray1[0] = new InputFilter.LengthFilter(3);
            jumin1Input.setFilters(FilterArray1);
            FilterArray2[0] = new InputFilter.LengthFilter(2);
            jumin2Input.setFilters(FilterArray2);
            FilterArray3[0] = new InputFilter.LengthFilter(5);
            jumin3Input.setFilters(FilterArray3);

            jumin1Input.setInputType(InputType.TYPE_CLASS_NUMBER);
            jumin2Input.setInputType(InputType.TYPE_CLASS_NUMBER);
            jumin3Input.setInputType(InputType.TYPE_CLASS_NUMBER);

            personalConsentBox.setText(getString(R.string.chk_collect_biz));
            // The sample consent only applies to the business type.
            sampleConsentBox.setVisibility(View.VISIBLE);

            findViewById(R.id.warning_1).setVisibility(View.GONE);
            findViewById(R.id.warning_2).setVisibility(View.GONE);

        }

        // This runs on the first selection, or when a returned personal number switches the type.
        // The fields were just cleared above, so the stored numbers are put back. Other type
        // changes keep the fields empty.
        if (!juminFilled) {
            jumin1Input.setText(service.getJumin_no1());
            jumin2Input.setText(service.getJumin_no2());
            jumin3Input.setText(service.getJumin_no3());

            juminFilled = true;
        }

        // The description panel follows the identity type; positions other than 0 and 1 leave it
        // unchanged.
        updateDescription(position);
    }

    /**
     * Swaps the explanatory text: type 0 shows the personal block with a linked phrase, type 1
     * shows the business paragraphs.
     */
    protected void updateDescription(int type) {

        switch (type) {

            // 개인 고유번호
            case 0:
                descTitleView.setText(R.string.desc_rcv_personal_title);
                descBody1Layout.setVisibility(View.GONE);
                descBody2Layout.setVisibility(View.GONE);
                descBody3Layout.setVisibility(View.GONE);
                descBody31Layout.setVisibility(View.GONE);
                descBody32Layout.setVisibility(View.GONE);

                personalDescLayout.setVisibility(View.VISIBLE);

                descTitle4View.setVisibility(View.VISIBLE);
                descBody4View.setVisibility(View.VISIBLE);

                descTitle4View.setText(R.string.desc_rcv_personal_subtitle_1);
                descBody4View.setText(R.string.desc_rcv_personal_1);

                descTitle5View.setVisibility(View.VISIBLE);
                descBody5View.setVisibility(View.VISIBLE);

                descTitle5View.setText(R.string.desc_rcv_personal_subtitle_2);

                final String URL = "https://m.customs.go.kr/pms/html/mos/extr/MOS0101053S.do";

                // The body text is HTML in the string resource and is rendered into spans.
                Spanned spannedPonsOfPavilion = Html.fromHtml(getResources().getString(R.string.desc_rcv_personal_2));
                descBody5View.setText(spannedPonsOfPavilion);

                // Returning an empty string means nothing from the matched text is appended to the
                // scheme. Each match therefore links to the fixed address constant alone.
                Linkify.TransformFilter filter = new Linkify.TransformFilter() {
                    @Override
                    public String transformUrl(Matcher match, String url) {
                        return "";
                    }
                };

                final Pattern pattern = Pattern.compile("전용사이트");
                // Each occurrence of the phrase in the pattern becomes a link to the constant
                // above.
                Linkify.addLinks(descBody5View, pattern, URL, null, filter);

                break;

            // 사업자 고유번호
            case 1:
                // Business layout shows bodies 1, 2, 3 and 3_1, and hides 3_2 and the personal
                // block.
                descTitleView.setText(R.string.desc_rcv_biz_title);
                descBody1Layout.setVisibility(View.VISIBLE);
                descBody2Layout.setVisibility(View.VISIBLE);
                descBody3Layout.setVisibility(View.VISIBLE);
                descBody31Layout.setVisibility(View.VISIBLE);
                descBody32Layout.setVisibility(View.GONE);
                personalDescLayout.setVisibility(View.GONE);

                descBody1View.setText(R.string.desc_rcv_biz_1_1);
                descBody2View.setText(R.string.desc_rcv_biz_1_2);
                descBody3View.setText(R.string.desc_rcv_biz_1);
                descBody31View.setText(R.string.desc_rcv_biz_2);
                break;
        }
    }

    /**
     * Required by the interface; having no selection needs no action.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * 기본적으로 입력된 service 객체의 헤당 값을 일부 자동으로 입력해준다.
     */
    protected void fillFromService() {

        nameKorInput.setText(service.getRcv_nm_kor());
        nameEngInput.setText(service.getRcv_nm_eng());

        // A missing consent value counts as unchecked.
        if(service.getJumin_no_yn() != null) {
            personalConsentBox.setChecked(service.getJumin_no_yn().equals("Y") ? true : false);
        } else {
            personalConsentBox.setChecked(false);
        }

        if (service.getSample_yn() != null) {
            sampleConsentBox.setChecked(service.getSample_yn().equals("Y") ? true : false);
        } else {
            sampleConsentBox.setChecked(false);
        }

        // 개인, 사업자 번호가 들어왔을 경우.
        if(service.getJumin_no1() != null && service.getJumin_no2() != null && service.getJumin_no3() != null) {
            // The type is guessed from which parts are filled. Only jumin1 means personal, all
            // three means business, and any other mix leaves the spinner and fields alone.
            String juminNo1 = service.getJumin_no1();
            String juminNo2 = service.getJumin_no2();
            String juminNo3 = service.getJumin_no3();

            // The onItemSelected fired by this selection clears the fields, then refills them from
            // service because juminFilled is still false.
            if(juminNo1.length() > 0 && juminNo2.length() == 0 && juminNo3.length() == 0) { // 개인
                typeSpinner.setSelection(0);
                jumin1Input.setText(juminNo1);
            } else if(juminNo1.length() > 0 && juminNo2.length() > 0 && juminNo3.length() > 0) { // 사업자
                typeSpinner.setSelection(1);
                jumin1Input.setText(juminNo1);
                jumin2Input.setText(juminNo2);
                jumin3Input.setText(juminNo3);
            }
        }

        phone1Input.setText(service.getRcv_phone1());
        phone2Input.setText(service.getRcv_phone2());
        phone3Input.setText(service.getRcv_phone3());

        // Zipcode is shown as zipcode1 followed by zipcode2 when both exist. A missing zipcode1
        // gives an empty field even if zipcode2 is set.
        if(service.getRcv_zipcode1() == null) {
            zipcodeInput.setText("");
        } else if(service.getRcv_zipcode2() == null) {
            zipcodeInput.setText(service.getRcv_zipcode1());
        } else {
            zipcodeInput.setText(service.getRcv_zipcode1() + service.getRcv_zipcode2());
        }

        address1Input.setText(service.getRcv_addr1());
        address2Input.setText(service.getRcv_addr2());
    }

    /**
     * 수령인 라디오버튼 리스너를 등록하고 배송 구분에 맞게 입력 항목과 설명을 세팅해준다.
     */
    protected void setupRecipientType() {
        RadioGroup radioGroup = findViewById(R.id.radioRcv);
        radioGroup.setOnCheckedChangeListener(this);

        RelativeLayout rlSpn = findViewById(R.id.rlSpn);

        // "00002" hides the zipcode search, the receiver radio group, the identity section, the
        // descriptions and both consents, and shows the country spinner instead. The country list
        // is requested at once.
        if("00002".equals(boundGubun)) {
            rlSpn.setVisibility(View.VISIBLE);
            zipcodeButton.setVisibility(View.GONE);

            countryNames = new ArrayList<>();
            countryCodes = new ArrayList<>();

            radioGroup.setVisibility(View.GONE);

            RelativeLayout rlSpnType = findViewById(R.id.rlSpnType);
            rlSpnType.setVisibility(View.GONE);

            LinearLayout llJumin = findViewById(R.id.llJumin);
            llJumin.setVisibility(View.GONE);

            LinearLayout description = findViewById(R.id.description);
            description.setVisibility(View.GONE);

            personalConsentBox.setVisibility(View.GONE);
            sampleConsentBox.setVisibility(View.GONE);

            zipcodeInput.setHint(R.string.zipcode);
            address1Input.setHint(R.string.addr_1);
            address2Input.setHint(R.string.addr_2);

            TextView descAddress = findViewById(R.id.descAddress);
            descAddress.setText(R.string.address_description_kor);

            // countryNames and countryCodes were created just above, so the U010308 response has
            // lists to fill.
            requestCountryList();

        } else {
            rlSpn.setVisibility(View.GONE);
            zipcodeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the country adapter from the lists filled by handleResponse, after adding the
     * select-country placeholder at index 0 of both. It then restores the saved country code.
     */
    protected void setupCountrySpinner() {
        if("00002".equals(boundGubun)) {
            // Name and code placeholders are added together so the two lists stay aligned by
            // index.
            countryNames.add(0, getResources().getString(R.string.select_country));
        }

        String[] arrCountryNames = Utils.toStringArray(countryNames);

        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrCountryNames);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);

        if("00002".equals(boundGubun)) {
            countryCodes.add(0, "default");
        }

        String[] arrCountryCodes = Utils.toStringArray(countryCodes);

        // The selection falls back to the placeholder when there is no saved code or no match;
        // with duplicates the last match wins. Example: codes ["default", "A", "B"] and saved "B"
        // select position 2.
        String countryCode = service.getRcv_country_cd();
        int initPosition = 0;
        if(countryCode != null) {
            for(int i = 0; i < arrCountryCodes.length; ++i) {
                if(countryCode.equals(arrCountryCodes[i])) {
                    initPosition = i;
                }
            }
        }
        countrySpinner.setSelection(initPosition);
    }

    /**
     * Like showMessageDialog, but with a caller-chosen message gravity; used for identity and
     * consent warnings.
     */
    protected void showWarningDialog(int resMsg, int gravity) {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(getString(resMsg));
        dialog.show();
        dialog.hideTitle();
        dialog.setLeftText(R.string.ok);
        dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
        dialog.hideRightButton();
        dialog.setMessageGravity(gravity);
        dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
            }
        });
    }

    @Override
    public void onMessage(String json) {
        // Every reply is parsed and routed here. A parse failure shows a toast, and the progress
        // dialog is dismissed in either case.
        try {
            JSONObject response = new JSONObject(json);
            handleResponse(response);

        } catch (JSONException e) {
            Log.e("Common", "onPostReceive JSONException: " + e.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
        } finally {
            // Closes the dialog opened by prepareProgressDialog in requestCountryList and
            // selectMyself.
            progressDialog.dismiss();
        }
    }

    public void handleResponse(JSONObject response) throws JSONException{
        // Codes -6 and -8 show the server's message and stop. Other codes go to
        // OrderUtil.showResultError, and a false return from it also stops processing.
        int code = response.getInt("code");
        if (code == -6 || code == -8) {
            Utils.showToastShort(this, response.getString("msg"));
            return;
        }
        if (!OrderUtil.showResultError(this, code))
            return;

        // The data object is read before the type check, so a reply without it throws
        // JSONException, which onMessage reports.
        JSONObject data = response.getJSONObject("data");
        String reqTYpe = response.getString("type");

        if ("U010307".equals(reqTYpe)) {  // 본인 선택시
            String mem_nm = data.getString("mem_nm");
            String mem_nm_eng = data.getString("mem_nm_eng");
            // The server may send the literal text "null" for the English name; it is shown as
            // empty.
            if(mem_nm_eng.equals("null")) mem_nm_eng = "";
            String phone1 = data.getString("cphone1");
            String phone2 = data.getString("cphone2");
            String phone3 = data.getString("cphone3");
            String address1 = data.getString("addr1");
            String address2 = data.getString("addr2");
            String zipcode1 = data.getString("zipcode1");
            String zipcode2 = data.getString("zipcode2");
            // zipcode2 ends up empty when missing or equal to "null", so only zipcode1 is shown.
            if(!TextUtils.isEmpty(zipcode2)){
                if(zipcode2.equals("null")){
                    zipcode2="";
                }
            }else{
                zipcode2="";
            }

            // A returned personal number forces the personal type. When another type was selected,
            // the flags are reset and service gets the number. The following selection change then
            // skips the popup, clears the fields, and refills jumin1 from service.
            if (!data.isNull("jumin_no")) {
                String juminNo = data.getString("jumin_no");
                if (typeSpinner.getSelectedItemPosition() != 0) {
                    firstTypeSelection = true;
                    juminFilled = false;
                    service.setJumin_no1(juminNo);
                    service.setJumin_no2("");
                    service.setJumin_no3("");
                }
                // Setting jumin1 directly keeps the number visible when the spinner is already at
                // position 0.
                jumin1Input.setText(juminNo);
                typeSpinner.setSelection(0);
            }
            nameKorInput.setText(mem_nm);
            nameEngInput.setText(mem_nm_eng);
            phone1Input.setText(phone1);
            phone2Input.setText(phone2);
            phone3Input.setText(phone3);
            address1Input.setText(address1);
            address2Input.setText(address2);
            zipcodeInput.setText(zipcode1 + zipcode2);
        } else if("U010308".equals(reqTYpe)) {
            // Replaces the lists' contents in place. The lists exist only when setupRecipientType
            // ran the "00002" branch, which is the only place the country list is requested.
            JSONArray jsonList = data.getJSONArray("list");

            countryNames.clear();
            countryCodes.clear();
            for(int i = 0; i < jsonList.length(); ++i) {
                countryNames.add(jsonList.getJSONObject(i).getString("country_nm"));
                countryCodes.add(jsonList.getJSONObject(i).getString("country_cd"));
            }

            setupCountrySpinner();
        } else if(reqTYpe.equals("U010105")) {    // 임시 저장 결과
            Utils.showToastShort(this, response.getString("msg"));
            // After a draft save the user returns to MainServiceActivity. CLEAR_TOP finishes
            // screens above it if it is already in the task, and this screen finishes itself.
            Intent goBackIntent = new Intent(this, MainServiceActivity.class);
            goBackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(goBackIntent);
            finish();
        }
    }
}
