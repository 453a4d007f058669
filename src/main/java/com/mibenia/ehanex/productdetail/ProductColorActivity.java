/*
 * Edits and saves the color of one product in the shared usage detail. loadDetail takes the
 * product at the intent's "index" from UsageManager, enables the save button if OrderUtil permits
 * changes, and fills the field. Tapping save runs readInput and then submit, which validates the
 * text and sends a one-field EDI update. handleResponse writes the saved color into the product
 * and closes with RESULT_OK only when the server reports success.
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

public class ProductColorActivity extends CommunicationBaseActivity implements View.OnClickListener{
    protected EditText colorInput;
    protected String colorText;

    /**
     * Stores the trimmed text at tap time; submit sends it, and handleResponse writes that same
     * value into the model.
     */
    private void readInput(){
        colorText = colorInput.getText().toString().trim();
    }

    private void fillColor(){
        UsageDetailProd usageDetailProd = usageDetail.getUsageDetailProds().get(itemIndex);
        colorInput.setText(usageDetailProd.getProdColor());
    }

    @Override
    protected void handleResponse(String type, int code, String msg, String error, JSONObject data) {
        try {
            super.handleResponse(type, code, msg, error, data);
            if(!OrderUtil.showResultError(this,code)){//存在错误，退出
                return;
            }
            Utils.showToastShort(this, getString(R.string.save_success));
            // Looks the product up again by itemIndex, so itemIndex must still be the position
            // used when the request was built.
            usageDetail.getUsageDetailProds().get(itemIndex).setProdColor(colorText);
            Utils.finishWithResult(this, Activity.RESULT_OK);
        }catch (JSONException e){
            LogUtil.error("Common",e.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_color;
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.color));
        backButton = (ImageButton) findViewById(R.id.btnRight);
        backButton.setOnClickListener(this);
        CommonFooterDef footerDef = (CommonFooterDef) findViewById(R.id.common_footer_def);
        footerDef.setButtonOn(R.id.ivUsage);

        subtitleView = (TextView) findViewById(R.id.tvDescription);
        subtitleView.setText(getString(R.string.activity_product_color));

        colorInput = (EditText) findViewById(R.id.etColor);
        loadDetail();
    }

    /**
     * The "index" extra must be a valid position in getUsageDetailProds(), because fillColor reads
     * the item at that position.
     */
    protected void loadDetail() {
        usageDetail =  com.mibenia.ehanex.usage.UsageManager.getInstance().getUsageDetail();
        itemIndex = getIntent().getIntExtra("index",-1);
        backButton.setEnabled(OrderUtil.canModifyDetail(this,usageDetail,itemIndex));

        fillColor();
        applyItemState(itemIndex);
    }


    /**
     * Requires a non-empty color of at most 20 bytes in the platform charset, made only of ASCII
     * letters, digits and spaces. For example, "Navy Blue" passes, "Red-Blue" fails on the hyphen,
     * and a 21-character name fails on length.
     */
    protected boolean validateInput() {
        //检查内容是否有误
        String color = colorInput.getText().toString().trim();
        if(color==null || color.equals("")){
            Utils.showToastShort(this,getString(R.string.input_color));
            return false;
        }

        if(color.getBytes().length > 20){
            Utils.showToastShort(this,getString(R.string.over_input_color));
            return false;
        }


        if (!color.matches("[a-zA-Z0-9 ]+")){
            Utils.showToastLong(this,getString(R.string.cannot_input_name_with_sign));
            return false;
        }

        return true;
    }

    protected void submit() {
        if(!validateInput()){
            return;
        }
        UsageDetailProd usageDetailProd = usageDetail.getUsageDetailProds().get(itemIndex);
        // init update prod
        HashMap<String,String> updateMap = new HashMap<>();
        // "P1" carries the column name and "V1" its value.
        updateMap.put("P1","prod_color");
        updateMap.put("V1",colorText);
        initWebInterface(RequestBuilder.buildEdiUpdateRequest(this,usageDetail.getEdiGrpSno(),usageDetailProd.getEdiSno(),updateMap));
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
