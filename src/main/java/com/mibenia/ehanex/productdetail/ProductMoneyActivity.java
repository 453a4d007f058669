/*
 * Edits and saves the unit price of one product in the current usage detail. loadDetail loads the
 * cached usage detail, installs a keystroke filter that allows only digits and spaces, plus dots
 * for most bound types, and shows the stored price. The header button runs readPrice, which
 * normalises the text, and then savePrice, which validates it and sends the update. The reply goes
 * through handleSaveResult, which writes the price into the cached product and returns RESULT_OK.
 */
package com.mibenia.ehanex.productdetail;

import android.app.Activity;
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
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductMoneyActivity extends CommunicationBaseActivity implements View.OnClickListener {
    protected EditText moneyInput;
    protected TextView currencyLabel;
    /**
     * Normalised price text: whole numbers for bound types "00002" and "00004", two decimals
     * otherwise, or empty when the input was not a number.
     */
    protected String priceValue;

    private void fillPriceField() {
        // Needs itemIndex already read from the intent, so loadDetail calls this only after
        // setting it.
        UsageDetailProd prod = usageDetail.getUsageDetailProds().get(itemIndex);
        String price = prod.getJehuPrice();
        moneyInput.setText(price);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_money;
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.per_price));
        backButton = (ImageButton) findViewById(R.id.btnRight);
        backButton.setOnClickListener(this);
        CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
        footer.setButtonOn(R.id.ivUsage);

        TextView voucherDesc = (TextView)findViewById(R.id.descBody4);
        voucherDesc.setText(Html.fromHtml(getResources().getString(R.string.desc_prod_money_4)));
        voucherDesc = (TextView)findViewById(R.id.descBody5);
        voucherDesc.setText(Html.fromHtml(getResources().getString(R.string.desc_prod_money_5)));

        moneyInput = (EditText) findViewById(R.id.etMoney);
        currencyLabel = (TextView) findViewById(R.id.tvCurrency);
        loadDetail();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        register(this, false);
        super.onCreate(savedInstanceState);
    }

    /**
     * Input that parses is reformatted. For example, "7.5" becomes "7.50", or "8" when the bound
     * type is "00002" or "00004" (since 7.6 rounds up to "8"). Input such as "1 2" keeps a space
     * through the filter and then fails to parse.
     */
    protected void readPrice() {
        priceValue = moneyInput.getText().toString().trim();
        if (priceValue != null && priceValue.length() > 0) {
            // Input such as "1.2.3" or "." passes the filter but is not a number, so it is
            // cleared here and then rejected like an empty price.
            float tmpPrice;
            try {
                tmpPrice = Float.parseFloat(priceValue);
            } catch (NumberFormatException e) {
                priceValue = "";
                return;
            }
            if ("00002".equals(usageDetail.getBound_gubun()) || "00004".equals(usageDetail.getBound_gubun())) {
                priceValue = String.format(Locale.US, "%.0f", tmpPrice);
            } else {
                priceValue = String.format(Locale.US, "%.2f", tmpPrice);
            }
        }
    }

    protected void loadDetail() {
    	usageDetail = UsageManager.getInstance().getUsageDetail();
    	
    	if("00002".equals(usageDetail.getBound_gubun())) {
    		currencyLabel.setTextAppearance(this, R.style.grayText15_2);
    	}

        // Typed or pasted characters outside the allowed set are dropped entirely, since returning
        // "" discards the whole inserted text, and a toast is shown. Deletions arrive as an empty
        // source and always pass.
        moneyInput.setFilters(new InputFilter[] {new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals("")) {
                    return source;
                }
                else if ("00002".equals(usageDetail.getBound_gubun()) || "00004".equals(usageDetail.getBound_gubun())) {
                    if (source.toString().matches("[0-9 ]+")) {
                        return source;
                    } else {
                        Utils.showToastShort(ProductMoneyActivity.this, getString(R.string.input_money_number));
                        return "";
                    }
                } else {
                    if (source.toString().matches("[0-9. ]+")) {
                        return source;
                    } else {
                        Utils.showToastShort(ProductMoneyActivity.this, getString(R.string.input_money_number));
                        return "";
                    }
                }
            }
        }});
        itemIndex = getIntent().getIntExtra("index", -1);
        backButton.setEnabled(OrderUtil.canModifyDetail(this, usageDetail, itemIndex));
        // Builds a label such as "(<currency code>/<per text>)" from the bound type.
        currencyLabel.setText("("+OrderUtil.getCurrencyCode(usageDetail.getBound_gubun())+"/"    //USD / per
                + getString(R.string.per) +")");
        fillPriceField();
        applyItemState(itemIndex);
    }

    /**
     * Rejects an empty price or one that parses to zero; for example, "0" becomes "0.00" in
     * readPrice and is refused here.
     */
    protected boolean isPriceValid() {
        if (priceValue == null || priceValue.equals("")){
            Utils.showToastShort(this, getString(R.string.input_money));
            return false;
        }
        if (Float.parseFloat(priceValue) == 0) {
            Utils.showToastShort(this, getString(R.string.input_money));
            return false;
        }
        return true;
    }

    @Override
    public void onMessage(String message) {
        try {
            JSONObject result = new JSONObject(message);
            handleSaveResult(result);

        } catch (JSONException e) {
            Log.e("Common", "onPostReceive JSONException: " + e.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
        } finally {
            progressDialog.dismiss();
        }
    }

    protected void savePrice() {
        if (!isPriceValid()) return;

        // request
        UsageDetailProd prod = usageDetail.getUsageDetailProds().get(itemIndex);
        HashMap<String, String> map = new HashMap<>();
        map.put("P1", "jehu_price_usd");
        map.put("V1", priceValue);
        String body = RequestBuilder.buildEdiUpdateRequest(this, usageDetail.getEdiGrpSno(), prod.getEdiSno(), map);
        initWebInterface(body);
    }

    protected void handleSaveResult(JSONObject result) {
        try {
            int code = result.getInt("code");
            // Code -6 shows the server's message and keeps the screen open.
            if (code == -6) {
                Utils.showToastShort(this, result.getString("msg"));
                return;
            }

            // Code -8 only informs the user through a dialog, and the OK button just closes it, so
            // nothing is saved locally.
            if (code == -8) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.over_200_when_modify));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ;
                    }
                });
                builder.show();
                return;
            }

            // Other error codes are left to showResultError; a false return stops here without
            // changing the cached price.
            if (!OrderUtil.showResultError(this, code)) {
                return;
            }

            // success
            Utils.showToastShort(this, getString(R.string.save_success));
            UsageDetailProd prod = usageDetail.getUsageDetailProds().get(itemIndex);
            // The new price goes into the shared cached product before this activity drops its own
            // usageDetail reference.
            prod.setJehuPrice(priceValue);
            usageDetail = null;

            Intent intent = new Intent();
            // The caller gets the "warning_over_price" flag set on every successful save.
            intent.putExtra("warning_over_price", true);
            setResult(Activity.RESULT_OK, intent);
            finish();

        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRight:
                // readPrice must come first, because savePrice validates and sends the priceValue
                // it produces.
                readPrice();
                savePrice();
                break;
        }
    }

    @Override
    public void onRequestFail() {
    }
}
