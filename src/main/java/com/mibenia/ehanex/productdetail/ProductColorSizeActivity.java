/*
 * Edits and saves the color and size of one product in the shared usage detail. loadDetail keeps
 * the product at the intent's "index" in a field, fills both inputs, and enables saving when
 * OrderUtil permits changes. Tapping save runs readInputs and then submit, which validates and
 * sends both values in one EDI update. handleResponse copies them into the product and closes with
 * RESULT_OK only after the server reports success.
 */
package com.mibenia.ehanex.productdetail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductColorSizeActivity extends CommunicationBaseActivity implements View.OnClickListener{
    protected EditText colorInput;
    protected EditText sizeInput;

    /**
     * The product being edited. loadDetail sets it, and fillFields, submit and handleResponse
     * reuse it.
     */
    private UsageDetailProd usageDetailProd;
    protected String colorText;
    protected String sizeText;

    /**
     * Captures both trimmed values at tap time, so the request and the later model update use the
     * same strings.
     */
    private void readInputs(){
        colorText = colorInput.getText().toString().trim();
        sizeText = sizeInput.getText().toString().trim();
    }

    private void fillFields(){
        colorInput.setText(usageDetailProd.getProdColor());
        sizeInput.setText(usageDetailProd.getProdSize());
    }

    @Override
    protected void handleResponse(String type, int code, String msg, String error, JSONObject data) {
        try {
            super.handleResponse(type, code, msg, error, data);
            if(!OrderUtil.showResultError(this,code)){//存在错误，退出
                return;
            }

            usageDetailProd.setProdColor(colorText);
            usageDetailProd.setProdSize(sizeText);
            Utils.showToastShort(this, getString(R.string.save_success));
            Utils.finishWithResult(this, Activity.RESULT_OK);
        }catch (JSONException e){
            LogUtil.error("Common",e.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_color_size;
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.color_size));
        backButton = (ImageButton) findViewById(R.id.btnRight);
        backButton.setOnClickListener(this);
        CommonFooterDef footerDef = (CommonFooterDef) findViewById(R.id.common_footer_def);
        footerDef.setButtonOn(R.id.ivUsage);

        subtitleView = (TextView) findViewById(R.id.tvDescription);
        subtitleView.setText(getString(R.string.input_color_size));
        colorInput = (EditText) findViewById(R.id.etColor);
        sizeInput = (EditText) findViewById(R.id.etSize);
        loadDetail();
    }

    protected void loadDetail() {
        usageDetail =  com.mibenia.ehanex.usage.UsageManager.getInstance().getUsageDetail();
        itemIndex = getIntent().getIntExtra("index",-1);
        backButton.setEnabled(OrderUtil.canModifyDetail(this,usageDetail,itemIndex));
        usageDetailProd = usageDetail.getUsageDetailProds().get(itemIndex);

        fillFields();
        applyItemState(itemIndex);
    }


    /**
     * At least one of the two fields must be filled, though each may be empty on its own. Each is
     * limited to 20 bytes in the platform charset.
     */
    protected boolean validateInput() {
        String color = colorInput.getText().toString().trim();
        String size = sizeInput.getText().toString().trim();


        if(color.equals("") && size.equals("")){
            Utils.showToastShort(this,getString(R.string.input_color_size));
            return false;
        }

        if(color.getBytes().length > 20){
            Utils.showToastShort(this,getString(R.string.over_input_color));
            return false;
        }

        // The character check is skipped for an empty color, because the pattern needs at least
        // one character. For example, color "" with size "M" passes.
        if (!color.matches("[a-zA-Z0-9 ]+")){
            if(!color.equals("")) {
                Utils.showToastLong(this, getString(R.string.cannot_input_name_with_sign));
                return false;
            }
        }

        if(size.getBytes().length > 20){
            Utils.showToastShort(this,getString(R.string.over_input_size));
            return false;
        }

        // Size also allows '.', so "10.5" is accepted as a size, while the same text as a color
        // would be rejected.
        if (!size.matches("[a-zA-Z0-9. ]+")){
            if(!size.equals("")) {
                Utils.showToastLong(this, getString(R.string.cannot_input_name_with_sign));
                return false;
            }
        }


        return true;
    }

    protected void submit() {
        if(!validateInput()){
            return;
        }
        // init update prod
        HashMap<String,String> updateMap = new HashMap<>();
        // An empty field is still sent as an empty string, and handleResponse stores that empty
        // string locally.
        updateMap.put("P1","prod_color");
        updateMap.put("V1",colorText);
        updateMap.put("P2","prod_size");
        updateMap.put("V2",sizeText);
        initWebInterface(RequestBuilder.buildEdiUpdateRequest(this,usageDetail.getEdiGrpSno(),usageDetailProd.getEdiSno(), updateMap));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnRight:
                readInputs();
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
