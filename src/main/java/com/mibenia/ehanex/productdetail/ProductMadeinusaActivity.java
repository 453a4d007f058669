/*
 * Lets the user mark one product as made in the region of its center, shown as USA, UK or EU text,
 * with yes/no radio buttons, and saves the choice through an update request. loadDetail picks the
 * product by the "index" extra and checks the button that matches its stored value. initViews then
 * swaps the title and description texts according to the "centercode" extra, and a group listener
 * keeps the checked button's text highlighted. On confirm, madeInUsaValue is filled and sent as
 * made_in_usa, and a successful reply writes it into the product before the screen finishes with
 * RESULT_OK.
 */
package com.mibenia.ehanex.productdetail;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class ProductMadeinusaActivity extends CommunicationBaseActivity
        implements View.OnClickListener {

    protected RadioGroup radioGroup;
    protected RadioButton yesButton;
    protected RadioButton noButton;
    /**
     * Starts empty; readSelection fills it with "Y" or "N".
     */
    protected String madeInUsaValue = "";
    /**
     * Set twice during initViews: first from "center" in loadDetail, then from "centercode", which
     * is the value that decides the texts.
     */
    protected String centerCode = "";

    // 선택된 라디오버튼의 글자 스타일 강조
    private void highlightSelected(int id) {
        // Children that are not RadioButtons are skipped; the button whose id matches gets the
        // blue bold style and every other button the gray one, so passing R.id.rbNo turns rbNo
        // blue and rbYes gray.
        for (int i = 0, n = radioGroup.getChildCount(); i < n; i++) {
            if (radioGroup.getChildAt(i) instanceof RadioButton) {
                RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
                if (radioGroup.getChildAt(i).getId() == id)
                    rb.setTextAppearance(this, R.style.blueText15_bold);
                else
                    rb.setTextAppearance(this, R.style.grayText15_5);
            }
        }
    }

    private void readSelection() {
        madeInUsaValue = yesButton.isChecked() ? "Y" : "N";
    }

    private void updateRadioState() {
        // The product is looked up by itemIndex, so loadDetail must set itemIndex before this
        // runs.
        if (usageDetail.getUsageDetailProds().get(itemIndex).getMadeInUsa()
                .equals("Y")) {
            yesButton.setChecked(true);
            highlightSelected(R.id.rbYes);
        } else {
            noButton.setChecked(true);
            highlightSelected(R.id.rbNo);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_madeinusa;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        register(ProductMadeinusaActivity.this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.madeinusa));

        backButton = (ImageButton) findViewById(R.id.btnRight);
        backButton.setOnClickListener(this);

        CommonFooterDef btm = (CommonFooterDef) findViewById(R.id.common_footer_def);
        btm.setButtonOn(R.id.ivUsage);

        radioGroup = (RadioGroup) findViewById(R.id.rg);
        // The listener is attached before loadDetail, so the setChecked calls in updateRadioState
        // also reach highlightSelected through it.
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        highlightSelected(checkedId);
                    }
                });

        yesButton = (RadioButton) findViewById(R.id.rbYes);
        noButton = (RadioButton) findViewById(R.id.rbNo);

        // loadDetail reads the extras and sets the radio state before the region texts are chosen
        // below.
        loadDetail();

        // Replaces the "center" extra read in loadDetail with "centercode", so the region
        // texts below depend on the latter.
        centerCode = getIntent().getStringExtra("centercode");

        TextView description1 = (TextView) findViewById(R.id.descBody1);
        String text = getResources().getString(R.string.desc_made_in_usa_1);
        // The USA texts fill the first three bodies by default; descBody4 gets text only in the UK
        // and EU branches.
        description1.setText(Html.fromHtml(
                text));

        TextView description2 = (TextView) findViewById(R.id.descBody2);
        text = getResources().getString(R.string.desc_made_in_usa_2);
        description2.setText(Html.fromHtml(text));

        TextView description3 = (TextView) findViewById(R.id.descBody3);
        text = getResources().getString(R.string.desc_made_in_usa_3);
        description3.setText(Html.fromHtml(text));

        TextView description4 = (TextView) findViewById(R.id.descBody4);
        // UK is tested before Germany, so a code matching both would get the UK title and texts.
        if (OrderUtil.isUkCode(centerCode)) {
            titleView.setText(getString(R.string.madeinuk));
            text = getResources().getString(R.string.desc_made_in_uk_1);
            description1.setText(Html.fromHtml(text));
            text = getResources().getString(R.string.desc_made_in_uk_2);
            description2.setText(Html.fromHtml(text));
            text = getResources().getString(R.string.desc_made_in_uk_3);
            description3.setText(Html.fromHtml(text));
            text = getResources().getString(R.string.desc_made_in_uk_4);
            description4.setText(Html.fromHtml(text));
        } else if (OrderUtil.isGermanyCode(centerCode)) {
            titleView.setText(getString(R.string.madeineu));
            text = getResources().getString(R.string.desc_made_in_eu_1);
            description1.setText(Html.fromHtml(text));
            text = getResources().getString(R.string.desc_made_in_eu_2);
            description2.setText(Html.fromHtml(text));
            text = getResources().getString(R.string.desc_made_in_eu_3);
            description3.setText(Html.fromHtml(text));
            text = getResources().getString(R.string.desc_made_in_eu_4);
            description4.setText(Html.fromHtml(text));
        }
    }

    protected void loadDetail() {
        usageDetail = UsageManager.getInstance().getUsageDetail();
        itemIndex = getIntent().getIntExtra("index", -1);
        centerCode = getIntent().getStringExtra("center");

        // The confirm button is enabled only when OrderUtil allows changes to this item.
        if (OrderUtil.canModifyDetail(this,
                usageDetail, itemIndex))
            backButton.setEnabled(true);
        else
            backButton.setEnabled(false);

        updateRadioState();
        applyItemState(itemIndex);
    }

    protected void submit() {
        UsageDetailProd cdi = usageDetail.getUsageDetailProds().get(itemIndex);
        readSelection();

        if (madeInUsaValue.length() == 0) {
            Utils.showToastShort(ProductMadeinusaActivity.this,
                    getString(R.string.input_madeinusa));
            return;
        }

        // P1 names the field to update and V1 holds its new value.
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("P1", "made_in_usa");
        paramMap.put("V1", madeInUsaValue);

        String url = RequestBuilder.buildEdiUpdateRequest(this,
                usageDetail.getEdiGrpSno(), cdi.getEdiSno(), paramMap);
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

    @Override
    protected void handleResponse(String type, int code,
                                           String msg, String error, JSONObject data) {
        try {
            super.handleResponse(type, code,
                    msg, error, data);
            if (!OrderUtil.showResultError(ProductMadeinusaActivity.this,
                    code))
                return;

            // The value goes into the same product that submit sent, chosen by itemIndex, and only
            // after showResultError accepts the code.
            UsageDetailProd cdi = usageDetail.getUsageDetailProds().get(itemIndex);
            cdi.setMadeInUsa(madeInUsaValue);

            usageDetail = null;
            Utils.showToastShort(ProductMadeinusaActivity.this, getString(R.string.save_success));
            Utils.finishWithResult(ProductMadeinusaActivity.this,
                    Activity.RESULT_OK);
        } catch (JSONException e) {
            LogUtil.error(
                    "Common",
                    "onPostReceive JSONException: " + e.getMessage());
            Utils.showToastShort(ProductMadeinusaActivity.this,
                    getString(R.string.json_parse_exception));
        }
    }
}
