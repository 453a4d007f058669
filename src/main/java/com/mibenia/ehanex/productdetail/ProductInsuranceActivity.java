/*
 * Lets the user switch the insurance flag of the first product in the shared usage detail and
 * saves it with an update request. loadDetail enables the checkbox and the confirm button only
 * when OrderUtil allows changes, then locks both again when the "auto_sign" extra is "Y". On
 * confirm, the checkbox is read into insuranceValue and submit sends it as insurance_yn for
 * product 0. A successful reply copies the value into that product before the screen finishes with
 * RESULT_OK.
 */
package com.mibenia.ehanex.productdetail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInsuranceActivity extends CommunicationBaseActivity
        implements View.OnClickListener {

    protected CheckBox insuranceCheck;
    protected String insuranceValue = null;

    private void readSelection() {
        // A checked box maps to "Y" and an unchecked one to "N".
        insuranceValue = insuranceCheck.isChecked() ? "Y" : "N";
    }

    private void updateCheckState() {
        // Only product index 0 is read, matching what submit sends and what handleResponse
        // updates.
        if (usageDetail.getUsageDetailProds().get(0).getInsuranceYn().equals("Y"))
            insuranceCheck.setChecked(true);
        else
            insuranceCheck.setChecked(false);
    }

    @Override
    protected void handleResponse(String type, int code, String msg, String error, JSONObject data) {
        try {
            super.handleResponse(type, code, msg, error, data);

            // When showResultError returns false, nothing is stored and the screen stays open.
            if (!OrderUtil.showResultError(ProductInsuranceActivity.this,
                    code))
                return;

            Utils.showToastShort(ProductInsuranceActivity.this, getString(R.string.save_success));
            // The value is stored in the product only after the server accepts it, and the
            // usageDetail field is released afterwards.
            usageDetail.getUsageDetailProds().get(0)
                    .setInsuranceYn(insuranceValue);
            usageDetail = null;
            Utils.finishWithResult(ProductInsuranceActivity.this,
                    Activity.RESULT_OK);
        } catch (JSONException e) {
            LogUtil.error("Common", e.getMessage());
            Utils.showToastShort(ProductInsuranceActivity.this,
                    getString(R.string.json_parse_exception));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_insurance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        register(ProductInsuranceActivity.this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.req_center));

        backButton = (ImageButton) findViewById(R.id.btnRight);
        backButton.setOnClickListener(this);

        CommonFooterDef btm = (CommonFooterDef) findViewById(R.id.common_footer_def);
        btm.setButtonOn(R.id.ivUsage);

        insuranceCheck = (CheckBox) findViewById(R.id.check);
        // The listener does nothing; the checkbox state is read only when confirm is tapped.
        insuranceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {

            }
        });

        loadDetail();
    }

    protected void loadDetail() {
        usageDetail = UsageManager.getInstance().getUsageDetail();

        // -1 is passed as the item index, the same value applyItemState receives below.
        if (OrderUtil.canModifyDetail(this,
                usageDetail, -1)) {
            backButton.setEnabled(true);
            insuranceCheck.setEnabled(true);
        } else {
            backButton.setEnabled(false);
            insuranceCheck.setEnabled(false);
        }

        // The auto_sign check runs only when modification was already allowed, so it can only lock
        // the controls, never unlock them.
        if (backButton.isEnabled()) {
            if (getIntent().getStringExtra("auto_sign").toString().equals("Y")) {
                insuranceCheck.setEnabled(false);
                backButton.setEnabled(false);
                Utils.showToastShort(ProductInsuranceActivity.this,
                        getString(R.string.not_change_insurance));
            }
        }

        updateCheckState();
        applyItemState(-1);
    }

    protected void submit() {
        UsageDetailProd cdi = usageDetail.getUsageDetailProds().get(0);
        // readSelection runs again here, so submit sends the current checkbox state even when
        // called without onClick.
        readSelection();

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("P1", "insurance_yn");
        paramMap.put("V1", insuranceValue);
        String url = RequestBuilder.buildEdiUpdateRequest(this,
                usageDetail.getEdiGrpSno(), cdi.getEdiSno(), paramMap);
        initWebInterface(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRight://확인
                readSelection();
                submit();
                break;
        }
    }
}
