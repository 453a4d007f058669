/*
 * Edits the size text of one product in the current usage detail and saves it as a product-level
 * update. The product is picked by the "index" intent extra. loadDetail reads the shared detail,
 * enables saving only when allowed, and shows that product's stored size. A save click copies the
 * trimmed text into sizeValue, validates it and sends the update with the product's serial. On a
 * good reply handleResponse writes sizeValue into the same product and finishes with RESULT_OK.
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
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductSizeActivity extends CommunicationBaseActivity implements View.OnClickListener {

    /*
     * Class/instance variables
     */
    protected int prodIndex;
    /**
     * Set only by a save click and read again when the reply arrives, so it must not change
     * between sending and the reply.
     */
    protected String sizeValue;
    protected EditText sizeEdit;

    /**
     * 입력한 크기를 저장한다.
     */
    private void updateSizeValue() {
        sizeValue = sizeEdit.getText().toString().trim();
    }

    /**
     * 기존 크기를 표시한다.
     */
    private void loadProdSize() {
        // Requires a valid "index" extra. The -1 default does not name any product in the list.
        UsageDetailProd usageDetailProd = usageDetail.getUsageDetailProds().get(prodIndex);
        sizeEdit.setText(usageDetailProd.getProdSize());
    }

    /*
     * Interface/callback implementations
     */
    @Override
    protected void handleResponse(String type, int code, String msg, String error,
                                  JSONObject data) {
        try {
            super.handleResponse(type, code, msg, error, data);

            // check exception codes
            if (!OrderUtil.showResultError(this, code)) {
                return;
            }

            Utils.showToastShort(this, getString(R.string.save_success));
            // Writes the saved value into the same product entry that was sent, chosen by
            // prodIndex.
            UsageDetailProd prod = usageDetail.getUsageDetailProds().get(prodIndex);
            prod.setProdSize(sizeValue);

            Utils.finishWithResult(this, RESULT_OK);

        } catch (JSONException e) {
            LogUtil.error("Common", e.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
        }
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.size));

        backButton = (ImageButton) findViewById(R.id.btnRight);
        backButton.setOnClickListener(this);

        CommonFooterDef commonFooterDef = (CommonFooterDef) findViewById(R.id.common_footer_def);
        commonFooterDef.setButtonOn(R.id.ivUsage);

        subtitleView = (TextView) findViewById(R.id.tvDescription);
        subtitleView.setText(Html.fromHtml(getString(R.string.activity_product_size)));

        sizeEdit = (EditText) findViewById(R.id.etSize);

        loadDetail();
    }

    protected void loadDetail() {
        usageDetail = UsageManager.getInstance().getUsageDetail();
        prodIndex = getIntent().getIntExtra("index", -1);

        // Passes prodIndex, so the check covers this one product rather than the whole detail
        // (-1), as the other screens use.
        boolean canModify = OrderUtil.canModifyDetail(this, usageDetail, prodIndex);
        backButton.setEnabled(canModify);

        loadProdSize();
        applyItemState(prodIndex);
    }

    /**
     * Only validates. It returns true for a non-empty value of at most 20 bytes that uses only
     * letters, digits, dots and spaces.
     */
    protected boolean validateInput() {
        String size = sizeEdit.getText().toString().trim();
        if (size == null || size.equals("")) {
            Utils.showToastShort(this, getString(R.string.input_size));
            return false;
        }
        // The byte length is checked before the character pattern. Example: "10.5 x 20.0 x 30.0"
        // is 18 bytes and passes both checks. "한글" is 6 bytes in UTF-8, so it passes this check
        // and fails the pattern below.
        if (size.getBytes().length > 20) {
            Utils.showToastShort(this, getString(R.string.over_input_size));
            return false;
        }
        if (!size.matches("[a-zA-Z0-9. ]+")) {
            Utils.showToastLong(this, getString(R.string.cannot_input_name_with_sign));
            return false;
        }
        return true;
    }

    protected void saveProdSize(){
        if(!validateInput()){
            return;
        }

        UsageDetailProd prod = usageDetail.getUsageDetailProds().get(prodIndex);

        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("P1", "prod_size");
        fields.put("V1", sizeValue);

        // Unlike the detail-level saves, which pass "", this passes the product's serial so the
        // update applies to that one product.
        String param = RequestBuilder.buildEdiUpdateRequest(this, usageDetail.getEdiGrpSno(), prod.getEdiSno(), fields);
        initWebInterface(param);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnRight) {
            // Must run before saveProdSize, which sends sizeValue rather than the live text.
            updateSizeValue();
            saveProdSize();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        register(this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_size;
    }

}
