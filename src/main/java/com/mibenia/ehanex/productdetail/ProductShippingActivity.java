/*
 * Edits the total shipping amount of the current usage detail and saves it as a one-field update.
 * loadDetail takes the shared detail from UsageManager. From its bound gubun code it picks the
 * description text, the input filter and the currency symbol, then shows the stored amount and
 * enables saving only when OrderUtil.canModifyDetail allows it. A save click copies the trimmed
 * text into shippingPrice, validates it and sends the request. The raw reply arrives in onMessage,
 * which parses it, hands it to handleSaveResponse and dismisses the progress dialog in every case.
 */
package com.mibenia.ehanex.productdetail;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.usage.UsageManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductShippingActivity extends CommunicationBaseActivity implements View.OnClickListener {

    /*
     * Class/instance variables
     */
    protected String shippingPrice;
    protected EditText shippingEdit;
    protected TextView unitText;
    protected TextView descBody3View;

    /**
     * 입력한 배송비를 저장한다.
     */
    private void updateShippingPrice() {
        // Trimmed, so " 12.5 " is saved as "12.5". submit sends this field, so it must be updated
        // before submit runs.
        shippingPrice = shippingEdit.getText().toString().trim();
    }

    /**
     * 배송비 입력여부를 검사한다. (0도 입력한것으로 인정)
     * @return 입력여부
     */
    private boolean validateShippingInput() {
        // Checks the current text rather than shippingPrice. Both are trimmed the same way, so
        // they agree when called straight after updateShippingPrice.
        String value = shippingEdit.getText().toString().trim();
        if (value == null || value.equals("")) {
            Utils.showToastShort(this, getString(R.string.input_ship_price));
            return false;
        }
        return true;
    }

    /**
     * 기존 배송비를 표시한다.
     */
    private void loadShippingAmount() {
        String tot_shipping_usd_amt = usageDetail.getTotShippingUsdAmt();
        shippingEdit.setText(tot_shipping_usd_amt);
    }

    /**
     * Server codes are handled in order: -6 shows the server's own msg, -8 shows the edit-limit
     * dialog, then OrderUtil.showResultError handles the rest. Checking -6 and -8 first means they
     * never reach OrderUtil. Every path except success leaves the activity open.
     */
    protected void handleSaveResponse(JSONObject obj) {
        try {
            int code = obj.getInt("code");

            // 서버 메시지 표시
            if (code == -6) {
                String msg = obj.getString("msg");
                Utils.showToastShort(this, msg);
                return;
            }

            // Error case 반환
            if (code == -8) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.over_200_when_modify));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();

                return;
            }

            // check exception codes
            if (!OrderUtil.showResultError(this, code)) {
                return;
            }

            Utils.showToastShort(this, getString(R.string.save_success));

            // Puts the saved amount into the shared detail object before this activity drops its
            // reference, so the stored value matches what was sent.
            usageDetail.setTotShippingUsdAmt(shippingPrice);

            usageDetail = null;

            Intent intent = new Intent();
            // Every successful save returns the extra "warning_over_price" set to true, together
            // with RESULT_OK.
            intent.putExtra("warning_over_price", true);
            setResult(RESULT_OK, intent);
            finish();


        } catch (JSONException e) {
            // A reply without "code", or a -6 reply without "msg", is only printed, and the screen
            // stays open.
            e.printStackTrace();
        }
    }

    /*
     * Interface/callback implementations
     */
    @Override
    public void onMessage(String message) {

        try {
            // The finally block dismisses the progress dialog both after a normal reply and after
            // a parse failure.
            JSONObject json = new JSONObject(message);
            handleSaveResponse(json);
        } catch (JSONException e) {
            Log.e("Common", "onPostReceive JSONException: " + e.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
        } finally {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRequestFail() {

    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.product_title_cost));

        backButton = (ImageButton) findViewById(R.id.btnRight);
        backButton.setOnClickListener(this);

        CommonFooterDef commonFooterDef = (CommonFooterDef) findViewById(R.id.common_footer_def);
        commonFooterDef.setButtonOn(R.id.ivUsage);

        TextView text2 = (TextView) findViewById(R.id.descBody1);
        text2.setText(Html.fromHtml(getResources().getString(R.string.desc_ord_price_1)));
        text2 = (TextView) findViewById(R.id.descBody2);
        text2.setText(Html.fromHtml(getResources().getString(R.string.desc_ord_price_2)));
        descBody3View = (TextView) findViewById(R.id.descBody3);
        descBody3View.setText(R.string.desc_ord_price_3);

        shippingEdit = (EditText) findViewById(R.id.etShipping);
        unitText = (TextView) findViewById(R.id.tvUnit);

        loadDetail();
    }

    protected void loadDetail() {
        usageDetail = UsageManager.getInstance().getUsageDetail();

        /* 구분기준통화 코드가 00008 일 경우 보조설명 변경 */
        final String boundGubun = usageDetail.getBound_gubun();
        // Only "00008" swaps the third description. Every other code keeps the default text set in
        // initViews.
        if ("00008".equals(boundGubun)) {
            descBody3View.setText(R.string.desc_ord_price_3_uk);
        }
        /* 숫자와 공백만 입력 허용 (00002, 00004 외에는 소수점도 허용) */
        shippingEdit.setFilters(new InputFilter[] {
                new InputFilter() {
                    // Decides each inserted chunk as a whole. With "00002" or "00004" only digits
                    // and spaces are allowed; other codes also allow dots. Example: typing "12.5"
                    // is accepted for "00001" but rejected for "00002".
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        // Deletions arrive as an empty source and are let through unchanged.
                        if(source.equals("")){ // for backspace
                            return source;
                        }
                        if ("00002".equals(boundGubun) ||
                                "00004".equals(boundGubun)) {
                            if (source.toString().matches("[0-9 ]+")){
                                return source;
                            }
                        } else {
                            if (source.toString().matches("[0-9. ]+")){
                                return source;
                            }
                        }
                        // Returning "" drops the whole chunk, so a paste that contains one
                        // disallowed character inserts nothing.
                        return "";
                    }
                }
    });
        boolean canModify = OrderUtil.canModifyDetail(this, usageDetail, -1);
        backButton.setEnabled(canModify);

        // The unit label shows the symbol OrderUtil gives for the same bound gubun code that
        // drives the filter.
        unitText.setText(OrderUtil.getCurrencySymbol(boundGubun));

        loadShippingAmount();
        applyItemState(-1);
    }

    /**
     * Sends shippingPrice, not the live text, with "" in the product-serial slot, as a
     * detail-level field.
     */
    protected void submit() {
        if (!validateShippingInput()) {
            return;
        }

        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("P1", "tot_shipping_usd_amt");
        fields.put("V1", shippingPrice);

        String param = RequestBuilder.buildEdiUpdateRequest(this, usageDetail.getEdiGrpSno(), "", fields);
        initWebInterface(param);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnRight) {
            updateShippingPrice();
            submit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        register(this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_shipping;
    }

}
