/*
 * Edits the English product name and brand of one product in the shared usage detail and saves
 * them to the server. initViews sets up the views, input filters and keyword lists. It then calls
 * loadDetail, which picks the product at the intent's "index" from UsageManager, sets up the
 * translate button and description rows, and fills the fields. Tapping the save button runs
 * readInputs and then submit, which validates the product name and sends both values as an EDI
 * update. handleResponse copies the saved values into the product and closes with RESULT_OK only
 * after the server reports success.
 */
package com.mibenia.ehanex.productdetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.service.TranslateActivity;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductBrandNameActivity extends CommunicationBaseActivity implements View.OnClickListener{
    protected EditText brandInput;
    protected EditText productNameInput;
    private UsageDetailProd usageDetailProd;
    protected String brandText;
    protected String productNameText;
    protected Button translateButton;
    private String[] prohibitedNames;
    private String[] prohibitedItems;
    private String[] vintageKeywords;

    /**
     * Shows a modal message with a single OK button that only closes the dialog. validateInput
     * uses it for several of its rejections and uses toasts for the others.
     */
    private void showAlert(String message){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Both EditTexts use this filter. It accepts an inserted chunk only if every character is an
     * ASCII letter, a digit, a space or one of the listed punctuation marks. Otherwise it drops
     * the whole chunk and shows a toast: pasting "Café" is rejected entirely, while "Cafe" is
     * kept.
     */
    private InputFilter signFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int dStart, int dEnd) {

            // A source equal to "" is let through so deletions are not blocked; the pattern below
            // needs at least one character and would reject it.
            if(charSequence.equals("")){
                return charSequence;
            }

            if(Pattern.matches("^[a-zA-Z0-9 ,./<>?;:'\"\\[\\]{}\\\\|`~!@#$%^&*()\\-_=+]+$",charSequence)){
                return charSequence;
            }

            Toast.makeText(ProductBrandNameActivity.this, getString(R.string.cannot_input_name_with_sign_2),Toast.LENGTH_SHORT).show();

            // Returning "" replaces the inserted text with nothing, so the field keeps its
            // previous content.
            return "";
        }
    };

    /**
     * Captures trimmed values at tap time. submit sends these and handleResponse stores them, so
     * the saved model matches what was sent even if the fields change while the request is in
     * flight.
     */
    private void readInputs(){
        brandText = brandInput.getText().toString().trim();
        productNameText = productNameInput.getText().toString().trim();
    }

    @Override
    protected void handleResponse(String type, int code, String msg, String error, JSONObject data) {
        try {
            super.handleResponse(type, code, msg, error, data);
            if(!OrderUtil.showResultError(this,code)){//存在错误，退出
                return;
            }
            Utils.showToastShort(this,getString(R.string.save_success));
            // Mirrors the saved values into the shared UsageDetailProd so the calling screen sees
            // them without reloading.
            usageDetailProd.setProd_brand(brandText);
            usageDetailProd.setJehuProdNmEng(productNameText);
            Utils.finishWithResult(this, Activity.RESULT_OK);
        }catch (JSONException e){
            LogUtil.error("Common","onPostReceive JSONException: " + e.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_brand_name;
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.brand_product_name));
        backButton = (ImageButton) findViewById(R.id.btnRight);
        backButton.setOnClickListener(this);
        CommonFooterDef footerDef = (CommonFooterDef) findViewById(R.id.common_footer_def);
        footerDef.setButtonOn(R.id.ivUsage);

        brandInput = (EditText) findViewById(R.id.etBrand);
        brandInput.setFilters(new InputFilter[]{signFilter});

        productNameInput = (EditText) findViewById(R.id.etProductName);

        // validateInput compares against this list by exact, case-sensitive equality, so upper-
        // and lowercase spellings are both listed. A mixed-case spelling such as "Polo" matches
        // neither.
        prohibitedNames = new String[] {
                "CLOTHES",
                "SHOES",
                "ADONGBOK",
                "DEUNGSANBOK",
                "WATCH",
                "SHIRTS",
                "T-SHIRTS",
                "T",
                "BAG",
                "PERSONAL USED EFFECTS",
                "POLO JACKET",
                "POLO JACKET",
                "PANTS",
                "VITAMIN",
                "COFFEE",
                "USED CLOTHES",
                "JEANS",
                "COACH BAG",
                "BABY TEE",
                "CLOTH",
                "USED CLOTH",
                "DKNY",
                "GOLITE",
                "9432764",
                "MR993BK",
                "WR993GL",
                "RALPHLAUREN",
                "SAMPLE",
                "WR993BK",
                "ABECROMBIE",
                "POLO",
                "RALPHLAUREN",
                "GAP",
                "clothes",
                "shoes",
                "adongbok",
                "deungsanbok",
                "watch",
                "shirts",
                "t-shirts",
                "t",
                "bag",
                "personal used effects",
                "polo jacket",
                "polo jacket",
                "pants",
                "vitamin",
                "coffee",
                "used clothes",
                "jeans",
                "coach bag",
                "baby tee",
                "cloth",
                "used cloth",
                "dkny",
                "golite",
                "9432764",
                "mr993bk",
                "wr993gl",
                "ralphlauren",
                "sample",
                "wr993bk",
                "abecrombie",
                "polo",
                "ralphlauren",
                "gap"
        };

        // These are matched as substrings of the upper-cased product name, so "Used laptop bag" is
        // rejected because it contains "USED LAPTOP".
        prohibitedItems = new String[] {
                "SPRAY",
                "USED LAPTOP",
                "USED CELL PHONE",
                "BATTERY",
                "FIREWORK",
                "FIRECRACKER",
                "GAS LIGHTER"
        };

        // These are matched as substrings of the lower-cased name. A match only shows a warning
        // and does not block saving.
        vintageKeywords = new String[] {
                "vintage",
                "used",
                "refurbished"
        };


        // loadDetail must run after both EditTexts are found, because fillFields writes into them.
        productNameInput.setFilters(new InputFilter[]{signFilter});
        loadDetail();
    }

    protected void loadDetail() {
        // The "index" extra must be a valid position in getUsageDetailProds(), since the product
        // is read from that position below.
        usageDetail =  com.mibenia.ehanex.usage.UsageManager.getInstance().getUsageDetail();
        itemIndex = getIntent().getIntExtra("index",-1);
        // The save button is enabled only when OrderUtil allows changes to this order item.
        backButton.setEnabled(OrderUtil.canModifyDetail(this,usageDetail,itemIndex));
        usageDetailProd = usageDetail.getUsageDetailProds().get(itemIndex);
        translateButton = (Button)findViewById(R.id.btnTraslate);
        String bound_gubun = usageDetail.getBound_gubun();

        // translate button is shown only for these bound regions
        if("00006".equals(bound_gubun) || "00004".equals(bound_gubun) || "00007".equals(bound_gubun) ||
                "00010".equals(bound_gubun) || "00011".equals(bound_gubun) || "00012".equals(bound_gubun)){
            translateButton.setVisibility(View.VISIBLE);
            translateButton.setOnClickListener(this);
        }else{
            translateButton.setVisibility(View.GONE);
        }

        // For bound code "00005" with inspection option "Y", the second description shows the
        // alternate text desc_prod_name_2_or.
        if(usageDetail.getBound_gubun().equals("00005") && usageDetail.getInspection_option().equals("Y")) {
            TextView euroTextView = findViewById(R.id.descBody2);
            euroTextView.setText(R.string.desc_prod_name_2_or);
        }
        // The second description row is hidden only for "00012" with vehicle "S" and shown
        // otherwise; both branches set the visibility explicitly.
        if(usageDetail.getBound_gubun().equals("00012") && usageDetail.getVehicle().equals("S")){
            View llDescBody2 = findViewById(R.id.llDescBody2);
            llDescBody2.setVisibility(View.GONE);
        }
        else {
            View llDescBody2 = findViewById(R.id.llDescBody2);
            llDescBody2.setVisibility(View.VISIBLE);
        }
        fillFields();
        applyItemState(itemIndex);
    }

    /**
     * Checks only the product name, read straight from the EditText; the brand is limited only by
     * signFilter. The rules run in order, and the first failure shows its message and returns
     * false. getBytes() counts bytes in the platform charset, so the name must be 8 to 89 bytes
     * long: "Red hat" (7 bytes) fails, while "Red cap 2" (9 bytes) passes.
     */
    protected boolean validateInput() {
        String productName = productNameInput.getText().toString().trim();
        if(productName==null || productName.equals("")){
            Utils.showToastShort(this,getString(R.string.input_name));
            return false;
        }

        if(productName.getBytes().length >= 90) {
            Utils.showToastShort(this,getString(R.string.err_name_length));
            return false;
        }

        if (productName.toLowerCase().contains("http") || productName.toLowerCase().contains("https") || productName.toLowerCase().contains("www.")) {
            showAlert(getString(R.string.contains_url));
            return false;
        }

        if (productName.getBytes().length <= 7) {
            showAlert(getString(R.string.invalid_name));
            return false;
        }

        // The whole name must consist of the same characters that signFilter allows.
        if (!productName.matches("[a-zA-Z0-9 ,./<>?;:'\"\\[\\]{}\\\\|`~!@#$%^&*()\\-_=+]+")){
            Utils.showToastLong(this,getString(R.string.cannot_input_name_with_sign));
            return false;
        }

        // Requires at least one ASCII letter. Together with the next check, a name like
        // "Notebooks" (9 bytes, no space) is rejected.
        if (!productName.matches(".*[a-zA-Z]+.*")) {
            showAlert(getString(R.string.invalid_name));
            return false;
        }

        if (!productName.matches(".*[ ]+.*")) {
            showAlert(getString(R.string.invalid_name));
            return false;
        }

        if (productName.startsWith("http") || productName.startsWith("https") || productName.startsWith("www.")) {
            showAlert(getString(R.string.contains_url));
            return false;
        }

        // This loop is reached only after all checks above pass. So only a listed entry that has a
        // letter, a space and 8 to 89 bytes can match here, such as "POLO JACKET".
        for (int i = 0; i < prohibitedNames.length; i++) {
            if (productName.equals(prohibitedNames[i])) {
                showAlert(getString(R.string.prohibit_name));
                return false;
            }
        }

        // Upper-cases the name so the all-caps item list matches in any case.
        for (int j = 0; j < prohibitedItems.length; j++) {
            if (productName.toUpperCase().contains(prohibitedItems[j])) {
                showAlert(getString(R.string.prohibit_name2));
                return false;
            }
        }

        // Shows one long toast per matching keyword and keeps going, and the method still returns
        // true. For example, "Vintage used jacket" warns twice and saves.
        for (int k = 0; k < vintageKeywords.length; k++) {
            if (productName.toLowerCase().contains(vintageKeywords[k])) {
                Utils.showToastLong(this, getString(R.string.prohibit_vintage));
            }
        }

        return true;
    }

    /**
     * Sets the fields from the product first. For status "Y" it then locks the brand field and may
     * replace the product name with getProd_nm; other statuses leave the fields as just set.
     */
    protected void fillFields(){
        brandInput.setText(usageDetailProd.getProd_brand());
        productNameInput.setText(usageDetailProd.getJehuProdNmEng());

        if(usageDetailProd == null){
            return;
        }
        String brandName = "";
        String prodName = "";

        if(!TextUtils.isEmpty(usageDetailProd.getProd_brand())){
            brandName = usageDetailProd.getProd_brand();
        }

        if(usageDetailProd.getStatus() != null && usageDetailProd.getStatus().equals("Y")){
            // brandName starts as "" and so is never null here. A brand containing the text "null"
            // leaves the field editable.
            if(brandName != null && !brandName.contains("null")){
                brandInput.setText(brandName);
                brandInput.setEnabled(false);
            }

            if(!TextUtils.isEmpty(usageDetailProd.getJehuProdNmEng())){
                prodName = usageDetailProd.getJehuProdNmEng();
            }

            LogUtil.info("NLC","nm : " + prodName);
            // Falls back to the general product name when the English name is empty, as long as
            // getProd_nm is non-null and doesn't contain "null". For example, an empty English
            // name with prod_nm "Cotton shirt" shows "Cotton shirt".
            if(usageDetailProd.getProd_nm() != null && !usageDetailProd.getProd_nm().contains("null") && prodName.equals("")){
                LogUtil.info("NLC","getProd_nm : " + usageDetailProd.getProd_nm());
                productNameInput.setText(usageDetailProd.getProd_nm());
            }else{
                productNameInput.setText(prodName);
            }
        }else{
            brandInput.setText(usageDetailProd.getProd_brand());
            productNameInput.setText(usageDetailProd.getJehuProdNmEng());
        }

    }

    /**
     * Validates first, then builds an update map that pairs column names (P1, P2) with values (V1,
     * V2). It sends the map for this product's EDI serial within the order's group serial. The
     * request is asynchronous, and its result arrives in handleResponse.
     */
    protected void submit() {
        if(!validateInput()){
            return;
        }
        // init update prod
        HashMap<String,String> updateMap = new HashMap<>();
        updateMap.put("P1","prod_brand");
        updateMap.put("V1",brandText);
        updateMap.put("P2","jehu_prod_nm_eng");
        updateMap.put("V2",productNameText);

        initWebInterface(RequestBuilder.buildEdiUpdateRequest(this,usageDetail.getEdiGrpSno(),usageDetailProd.getEdiSno(), updateMap));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnRight:
                // readInputs must run before submit, because submit sends brandText and
                // productNameText.
                readInputs();
                submit();
                break;
            case R.id.btnTraslate:
                // Opens TranslateActivity with the order's bound code. FLAG_ACTIVITY_CLEAR_TOP
                // reuses an existing instance in the back stack by clearing the activities above
                // it.
                Intent i = new Intent(this, TranslateActivity.class);
                i.putExtra("bound_gubun" , usageDetail.getBound_gubun());
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        register(this, false);
        super.onCreate(savedInstanceState);
    }
}
