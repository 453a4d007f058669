/*
 * Edits and saves the order-level discount amount, checking it against the order total passed in
 * the intent. initViews reads "total_money", then loadDetail takes the detail from UsageManager,
 * installs an input filter suited to the order's bound code, and fills the field. Tapping save
 * runs readInput and then submit, which validates the amount and sends an EDI update for the whole
 * order. Server replies arrive in onMessage, which parses them and passes them to
 * handleResponse(JSONObject). On success the activity returns RESULT_OK with "warning_over_price"
 * set.
 */
package com.mibenia.ehanex.productdetail;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDiscountActivity extends CommunicationBaseActivity implements View.OnClickListener{
    protected EditText discountInput;
    protected TextView unitView;
    /**
     * The order total from the intent. validateInput requires that this total minus the discount
     * stays at or above a per-region minimum.
     */
    private double totalMoney;
    protected String discountText;
    protected TextView priceHintView;



    private void readInput(){
        discountText = discountInput.getText().toString().trim();
    }

    private void fillDiscount(){
        discountInput.setText(usageDetail.getTotDiscountUsdAmt());
    }

    /**
     * Handles codes -6 and -8 before the general error check. -6 shows the server's "msg" as a
     * toast, and -8 shows a one-button dialog. Both keep the activity open and leave the stored
     * discount unchanged.
     */
    protected void handleResponse(JSONObject msgJSON){
        try {
            int code = msgJSON.getInt("code");
            if(code == -6){
                Utils.showToastShort(this, msgJSON.getString("msg"));
                return;
            }else if(code == -8){
                MessageDialog messageDialog = new MessageDialog(this);
                messageDialog.setMessage(getString(R.string.over_200_when_modify));
                messageDialog.show();
                messageDialog.hideTitle();
                messageDialog.setLeftText(R.string.ok);
                messageDialog.setLeftTextAppearance(this,R.style.whiteText17_bold);
                messageDialog.hideRightButton();
                // The OK button only closes the dialog; nothing is retried or reset.
                messageDialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
                    @Override
                    public void onLeftClick() {
                        return;
                    }

                    @Override
                    public void onRightClick() {
                        //do nothing
                    }
                });
                return;
            }
            if(!OrderUtil.showResultError(this,code)){//存在错误，退出
                return;
            }
            Utils.showToastShort(this,getString(R.string.save_success));
            // Updates the shared detail's discount, then drops this activity's reference to it
            // before finishing.
            usageDetail.setTotDiscountUsdAmt(discountText);
            usageDetail = null;
            Intent intent = new Intent();
            // Every successful save returns RESULT_OK with "warning_over_price" set to true.
            intent.putExtra("warning_over_price", true);
            setResult(RESULT_OK, intent);
            finish();
        }catch (JSONException e){
           e.printStackTrace();
        }
    }

    @Override
    public void onMessage(String message) {
        try{
            JSONObject bodyJSON = new JSONObject(message);
            handleResponse(bodyJSON);
        }catch (JSONException e){
            Log.e("Common","onPostReceive JSONException: " + e.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
        }finally {
            progressDialog.dismiss();
        }
    }
    @Override
    public void onRequestFail() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_discount;
    }

    @Override
    protected void initViews() {

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.product_title_cost));

        backButton = (ImageButton) findViewById(R.id.btnRight);
        backButton.setOnClickListener(this);

        //footer
        CommonFooterDef footerDef = (CommonFooterDef) findViewById(R.id.common_footer_def);
        footerDef.setButtonOn(R.id.ivUsage);

        TextView descBody1 = (TextView) findViewById(R.id.descBody1);
        descBody1.setText(Html.fromHtml(getResources().getString(R.string.desc_ord_price_1)));

        TextView descBody2 = (TextView) findViewById(R.id.descBody2);
        descBody2.setText(Html.fromHtml(getResources().getString(R.string.desc_ord_price_2)));

        priceHintView = (TextView) findViewById(R.id.descBody3);
        priceHintView.setText(R.string.desc_ord_price_3);

        discountInput = (EditText) findViewById(R.id.etDiscount);
        unitView = (TextView) findViewById(R.id.tvUnit);

        // The intent must carry "total_money" as a numeric string; a missing or non-numeric extra
        // makes parseDouble throw here.
        totalMoney = Double.parseDouble(getIntent().getStringExtra("total_money"));

        loadDetail();
    }

    protected void loadDetail(){
        usageDetail =  com.mibenia.ehanex.usage.UsageManager.getInstance().getUsageDetail();
        // Without a loaded detail there is nothing to edit, so the activity shows a toast and
        // closes before any step that reads the detail.
        if(usageDetail==null){
            Utils.showToastShort(this,getString(R.string.fail_loading_page));
            finish();
            return;
        }

        String boundGubun = usageDetail.getBound_gubun();
        // For "00008", the price hint switches to desc_ord_price_3_uk.
        if("00008".equals(boundGubun)){
            priceHintView.setText(R.string.desc_ord_price_3_uk);
        }

        //禁止不正确的输入
        discountInput.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // An empty source is passed through so deletions are not blocked.
                        if (source.equals("")) { // for backspace
                            return source;
                        }

                        if("00002".equals(boundGubun) || "00004".equals(boundGubun)){
                            if(source.toString().matches("[0-9 ]+")){
                                return source;
                            }
                        }else{
                            if (source.toString().matches("[0-9. ]+")) {
                                return source;
                            }
                        }

                        return "";
                    }
                }
        });

        // -1 stands for the whole order rather than a single product, both in the permission check
        // and in applyItemState.
        backButton.setEnabled(OrderUtil.canModifyDetail(this,usageDetail,-1));
        unitView.setText(OrderUtil.getCurrencySymbol(boundGubun));

        fillDiscount();
        applyItemState(-1);
    }

    /**
     * Parses the field as a double and rejects text that does not parse, such as "1 0", whose
     * inner space the filter allows. The remaining total must then reach the minimum for the bound
     * code. With a total of 50 and "00004" (minimum 10), a discount of 40 leaves 10 and passes,
     * while 45 leaves 5 and fails.
     */
    protected boolean validateInput() {
        String discStr = discountInput.getText().toString().trim();
        if(discStr.equals("")){
            Utils.showToastShort(this,getString(R.string.input_disc_money));
            return false;
        }

        String bound_gubun = usageDetail.getBound_gubun();
        double discount;
        try {
            discount = Double.parseDouble(discStr);
        }catch (NumberFormatException e){
            Utils.showToastShort(this,getString(R.string.input_disc_money));
            return false;
        }
        // Codes accepted by OrderUtil.isEuroCountry and "00008" need 0.1, "00012" and "00006" need
        // 1, "00004" needs 10, "00002" needs 100, and any other code needs 0.1.
        double minAmount = 1;
        if(OrderUtil.isEuroCountry(bound_gubun) || "00008".equals(bound_gubun)){
            minAmount = 0.1;
        }else if("00012".equals(bound_gubun) || "00006".equals(bound_gubun)){
            minAmount = 1;
        }else if("00004".equals(bound_gubun)){
            minAmount = 10;
        }else if("00002".equals(bound_gubun)) {
            minAmount = 100;
        }else {
            minAmount = 0.1;
        }


        if(totalMoney - discount < minAmount){
            // The message shows the currency symbol followed by the double, so a minimum of 10
            // appears as the symbol plus "10.0".
            Utils.showToastShort(this, String.format(getString(R.string.under_min_total_price), OrderUtil.getCurrencySymbol(bound_gubun)+minAmount));
            return false;
        }
        return true;
    }

    protected void submit() {
        if(!validateInput()){
            return;
        }
        HashMap<String,String> updateMap = new HashMap<>();
        updateMap.put("P1","tot_discount_usd_amt");
        updateMap.put("V1",discountText);

        // The product serial is empty because the discount is stored on the order detail, not on
        // one product.
        initWebInterface(RequestBuilder.buildEdiUpdateRequest(this,usageDetail.getEdiGrpSno(),"", updateMap));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnRight:
                readInput();
                submit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        register(this, false);
        super.onCreate(savedInstanceState);
    }
}
