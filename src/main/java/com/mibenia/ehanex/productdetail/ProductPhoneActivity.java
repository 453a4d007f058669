/*
 * Edits the receiver's three-part phone number, which is stored directly on the usage detail from
 * UsageManager rather than on a product entry. initViews binds the views, reads the shared detail,
 * sets whether btnRight is enabled and fills the three fields. A press on btnRight checks that no
 * part is empty, copies the parts into phone1–phone3 and sends one EDI update with three
 * column/value pairs. handleResponse writes those values back to the detail and finishes with
 * RESULT_OK.
 */
package com.mibenia.ehanex.productdetail;

import android.os.Bundle;
import android.text.Html;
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
import com.mibenia.ehanex.usage.UsageManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductPhoneActivity extends CommunicationBaseActivity implements View.OnClickListener {
    /*
     * UI
     */
    private TextView descriptionView;

    /**
     * The three parts are edited separately and submitted as rcv_phone1, rcv_phone2 and
     * rcv_phone3.
     */
    private EditText phone1Input;
    private EditText phone2Input;
    private EditText phone3Input;

    /*
     * Data
     */
    private String phone1;
    /**
     * phone1 to phone3 hold the values sent by submitPhones; handleResponse copies them into
     * usageDetail, so they must be set before the request goes out.
     */
    private String phone2;
    private String phone3;


    /**
     * The locals shadow the fields. Only emptiness after trimming is checked, with no format or
     * length rule, so a part made only of spaces fails while "1" passes.
     */
    private boolean validatePhones() {
        String phone1 = this.phone1Input.getText().toString().trim();
        String phone2 = this.phone2Input.getText().toString().trim();
        String phone3  = this.phone3Input.getText().toString().trim();

        if(phone1 == null || phone1.equals("")
                || phone2 == null || phone2.equals("")
                || phone3 == null || phone3.equals("")){
            Utils.showToastShort(this, getString(R.string.input_check_addr));
            return false;
        }

        return true;
    }

    private void submitPhones() {
        if (!validatePhones()) return;

        // The fields are assigned only after validation passes, so a failed check leaves the
        // previously submitted values untouched.
        phone1 = phone1Input.getText().toString().trim();
        phone2 = phone2Input.getText().toString().trim();
        phone3 = phone3Input.getText().toString().trim();

        // All three parts go in one request, numbered P1–P3 for columns and V1–V3 for values.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("P1", "rcv_phone1");
        data.put("V1", phone1);
        data.put("P2", "rcv_phone2");
        data.put("V2", phone2);
        data.put("P3", "rcv_phone3");
        data.put("V3", phone3);

        // The reply is handled by handleResponse, which reads the phone1–phone3 values set above.
        initWebInterface(RequestBuilder.buildEdiUpdateRequest(this, usageDetail.getEdiGrpSno(), "" , data));
    }

    private void showPhones() {

        phone1Input.setText(usageDetail.getRcv_phone1());
        phone2Input.setText(usageDetail.getRcv_phone2());
        phone3Input.setText(usageDetail.getRcv_phone3());
    }

    @Override
    protected void handleResponse(String type, int code, String msg, String error, JSONObject data) {
        try {
            super.handleResponse(type, code, msg, error, data);
            if (!OrderUtil.showResultError(this, code)) return;

            Utils.showToastShort(this, getString(R.string.save_success));
            // Updates the shared detail in memory. Clearing usageDetail afterwards drops only this
            // activity's reference.
            usageDetail.setRcv_phone1(phone1);
            usageDetail.setRcv_phone2(phone2);
            usageDetail.setRcv_phone3(phone3);
            usageDetail = null;

            Utils.finishWithResult(this, RESULT_OK);

        } catch (JSONException e1) {
            LogUtil.error("Common", e1.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        register(this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        ((TextView)findViewById(R.id.tvTitle)).setText(getString(R.string.product_title_receiver));
        ((ImageButton)findViewById(R.id.btnRight)).setOnClickListener(this);

        CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
        footer.setButtonOn(R.id.ivUsage);

        phone1Input = (EditText)findViewById(R.id.etPhone1);
        phone2Input = (EditText)findViewById(R.id.etPhone2);
        phone3Input = (EditText)findViewById(R.id.etPhone3);
        descriptionView = (TextView) findViewById(R.id.tvDescription);
        descriptionView.setText(Html.fromHtml(getString(R.string.activity_product_phone)));

        // The detail is read here rather than in a separate loadDetail. -1 is passed where the
        // product screens pass the intent's item index, because no product entry is edited here.
        usageDetail = UsageManager.getInstance().getUsageDetail();
        ((ImageButton)findViewById(R.id.btnRight)).setEnabled(OrderUtil.canModifyDetail(this, usageDetail, -1));
        showPhones();
        applyItemState(-1);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btnRight:
            // There is no separate fetch step; submitPhones reads the fields itself once
            // validation passes.
            submitPhones();
            break;
        }
    }
}
