/*
 * Edits and saves the order number of one product entry in the usage detail held by UsageManager.
 * initViews sets the title, the HTML description and an alphanumeric input filter; loadDetail then
 * picks the product at the intent's "index" extra and shows its stored number. A press on btnRight
 * strips spaces into orderNum, runs validateOrderNum and sends an EDI update. handleResponse then
 * stores orderNum in the product entry and finishes with RESULT_OK.
 */
package com.mibenia.ehanex.productdetail;

import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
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
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductOrdernumActivity extends CommunicationBaseActivity implements View.OnClickListener {

    /**
     * Value captured by fetchOrderNum. It is what gets sent and, after a successful reply, what is
     * written back.
     */
    protected String orderNum = "";
    protected EditText orderNumInput;

    /**
     * Returning null keeps the inserted text and returning "" drops it. Each chunk must be letters
     * and digits only, so a typed space or a pasted "AB-12" inserts nothing. A deletion has an
     * empty source, which fails the "+" pattern, but returning "" still deletes.
     */
    public InputFilter orderNumFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
            Matcher ms = ps.matcher(source);
            if (!ms.matches()) {
                return "";
            }
            return null;
        }
    };

    private void fetchOrderNum() {
        orderNum = orderNumInput.getText().toString().trim();
        // Spaces are removed anywhere in the text, not only at the ends, so "AB 12" would be sent
        // as "AB12".
        orderNum = orderNum.replace(" ", "");
    }

    private void showOrderNum() {
        UsageDetailProd prod = usageDetail.getUsageDetailProds().get(itemIndex);
        // setText passes through orderNumFilter, so a stored number containing any other character
        // leaves the field empty.
        orderNumInput.setText(prod.getJehuOrdSno());
    }

    @Override
    protected void handleResponse(String type, int code, String msg, String error, JSONObject data) {
        try {
            super.handleResponse(type, code, msg, error, data);
            // On a false result nothing is stored and the screen stays open.
            if (!OrderUtil.showResultError(this, code)) return;

            UsageDetailProd prod = usageDetail.getUsageDetailProds().get(itemIndex);
            prod.setJehuOrdSno(orderNum);

            Utils.showToastShort(this, getString(R.string.save_success));

            Utils.finishWithResult(this, RESULT_OK);

        } catch (JSONException e1) {
            LogUtil.error("Common", e1.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_ordernum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        register(this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        titleView = (TextView)findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.order_num));
        // btnRight acts as the submit button; it is also the view that loadDetail enables or
        // disables.
        backButton = (ImageButton)findViewById(R.id.btnRight);
        backButton.setOnClickListener(this);

        CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
        footer.setButtonOn(R.id.ivUsage);

        subtitleView = (TextView) findViewById(R.id.tvDescription);
        subtitleView.setText(Html.fromHtml(getString(R.string.activity_product_ordernum)));

        orderNumInput = (EditText)findViewById(R.id.etOrderNum);
        orderNumInput.setFilters(new InputFilter[] { orderNumFilter });

        loadDetail();
    }

    protected void loadDetail() {
        usageDetail = UsageManager.getInstance().getUsageDetail();
        itemIndex = getIntent().getIntExtra("index", -1);
        // Reads backButton, which initViews assigns, so loadDetail must run after that assignment.
        backButton.setEnabled(OrderUtil.canModifyDetail(this, usageDetail, itemIndex));

        showOrderNum();
        applyItemState(itemIndex);
    }

    /**
     * Validates the trimmed text, which may still contain inner spaces. Those spaces count toward
     * the 30-byte limit even though fetchOrderNum removes them before sending.
     */
    protected boolean validateOrderNum() {
        String ordernum = orderNumInput.getText().toString().trim();

        if(ordernum == null || ordernum.equals("")){
            Utils.showToastShort(this, getString(R.string.input_ordernum));
            return false;
        }

        // More than 30 bytes fails; for ASCII text that means 31 or more characters.
        if(ordernum.getBytes().length > 30) {
            Utils.showToastShort(this, getString(R.string.over_input_ordernum));
            return false;
        }

        // Inner spaces pass this check even though orderNumFilter blocks them while typing.
        if(!ordernum.matches("[a-zA-Z0-9 ]+")){
            Utils.showToastLong(this, getString(R.string.cannot_input_name_with_sign));
            return false;
        }

        return true;
    }

    protected void submitOrderNum() {
        if (!validateOrderNum()) return;

        UsageDetailProd prod = usageDetail.getUsageDetailProds().get(itemIndex);

        // A single-column update: jehu_ord_sno as P1 and the space-stripped number as V1.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("P1", "jehu_ord_sno");
        data.put("V1", orderNum);

        initWebInterface(RequestBuilder.buildEdiUpdateRequest(this, usageDetail.getEdiGrpSno(), prod.getEdiSno(), data));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btnRight:
            // fetchOrderNum must run first so that orderNum is the value sent and later stored.
            fetchOrderNum();
            submitOrderNum();
            break;
        }
    }
}
