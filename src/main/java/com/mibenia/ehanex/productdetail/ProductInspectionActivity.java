/*
 * Lets the user set the order's inspection option to "Y" or "N" with two radio buttons and saves
 * it through a group-level update request. loadDetail reads the shared usage detail and checks the
 * matching button. The confirm button calls readSelection and then submit, and a successful reply
 * in handleResponse writes the choice back into usageDetail before finishing with RESULT_OK.
 */
package com.mibenia.ehanex.productdetail;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.usage.UsageManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInspectionActivity extends CommunicationBaseActivity
        implements View.OnClickListener {

    protected RadioButton yesButton;
    protected RadioButton noButton;
    /**
     * Holds the value last read by readSelection; it stays null until the confirm button is
     * tapped.
     */
    protected String inspectionOption = null;

    private void readSelection() {
        // Any state other than yes being checked, including neither button checked, reads as "N".
        inspectionOption = yesButton.isChecked() ? "Y" : "N";
    }

    private void updateRadioState() {
        // Only "Y" checks the yes button; every other stored value checks no.
        if (usageDetail.getInspection_option().equals("Y"))
            yesButton.setChecked(true);
        else
            noButton.setChecked(true);
    }

    @Override
    protected void handleResponse(String type, int code,
                                           String msg, String error, JSONObject data) {
        try {
            // A JSONException from these calls is logged and shown as a parse-error toast, and the
            // screen stays open.
            super.handleResponse(type, code, msg,
                    error, data);
            if (!OrderUtil.showResultError(ProductInspectionActivity.this,
                    code))
                return;

            // The choice is written into usageDetail first, and the field is nulled only
            // afterwards, so the update lands on the object UsageManager handed out.
            usageDetail.setInspection_option(inspectionOption);
            usageDetail = null;
            Utils.showToastShort(ProductInspectionActivity.this, getString(R.string.save_success));
            Utils.finishWithResult(ProductInspectionActivity.this,
                    Activity.RESULT_OK);
        } catch (JSONException e) {
            LogUtil.error("Common",
                    "onPostReceive JSONException: " + e.getMessage());
            Utils.showToastShort(ProductInspectionActivity.this,
                    getString(R.string.json_parse_exception));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_inspection;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        register(ProductInspectionActivity.this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.req_center));

        backButton = (ImageButton) findViewById(R.id.btnRight);
        // The confirm button starts out disabled here.
        backButton.setEnabled(false);
        backButton.setOnClickListener(this);

        CommonFooterDef btm = (CommonFooterDef) findViewById(R.id.common_footer_def);
        btm.setButtonOn(R.id.ivUsage);

        subtitleView = (TextView) findViewById(R.id.tvDescription);
        subtitleView.setText(Html.fromHtml(getString(R.string.activity_product_inspection)));

        yesButton = (RadioButton) findViewById(R.id.rbYes);
        noButton = (RadioButton) findViewById(R.id.rbNo);

        loadDetail();
    }

    protected void loadDetail() {
        usageDetail = UsageManager.getInstance().getUsageDetail();
        // The not_change_inspect toast appears every time this screen loads its detail.
        Utils.showToastShort(ProductInspectionActivity.this,
                getString(R.string.not_change_inspect));
        updateRadioState();
    }

    protected void submit() {
        // 사용정보 수정 요청 POST 데이터 맵
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("P1", "inspection_option");
        paramMap.put("V1", inspectionOption);
        String url = RequestBuilder.buildEdiUpdateRequest(this,
                usageDetail.getEdiGrpSno(), "", paramMap);
        initWebInterface(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRight: // 확인
                readSelection();
                submit();
                break;
        }
    }
}
