package com.mibenia.ehanex.productdetail;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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

public class ProductUrlActivity extends CommunicationBaseActivity implements View.OnClickListener {
    protected EditText urlInput;

    protected String url;

    protected int usageIndex;
    
    /**
     * Rejects, with a toast, any insertion made only of Hangul letters and spaces by returning an
     * empty replacement. An empty source, as on deletion, passes, and so does mixed text such as
     * "a가". A lone typed space also matches the pattern and is rejected.
     */
    private InputFilter filterKorean = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if(source.equals("")) {
                return source;
            }
            if (source.toString().matches("[ㄱ-ㅎㅏ-ㅣ가-힣 ]+")) {
                Toast.makeText(ProductUrlActivity.this, getString(R.string.cannot_input_korean), Toast.LENGTH_SHORT).show();
                return "";
            }
            return source;
        }
    };


    @Override
    protected void initViews() {
        // 타이틀 초기화
        titleView = ((TextView) findViewById(R.id.tvTitle));
        titleView.setText(getString(R.string.product_url));
        
        // 오른쪽 버튼 초기화
        backButton = ((ImageButton) findViewById(R.id.btnRight));
        backButton.setOnClickListener(this);
        
        // 푸터 초기화
        ((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivUsage);

        urlInput = (EditText) findViewById(R.id.etProductURL);

        urlInput.setFilters(new InputFilter[]{filterKorean});

        loadDetail();
    }

    protected void loadDetail() {
        usageDetail = UsageManager.getInstance().getUsageDetail();
        // Defaults to -1 when the extra is missing; the save button is enabled only when
        // OrderUtil.canModifyDetail allows changes for this index.
        usageIndex = getIntent().getIntExtra("index", -1);
        backButton.setEnabled(OrderUtil.canModifyDetail(this, usageDetail, usageIndex));

        showProductUrl();

        applyItemState(usageIndex);
    }

    protected boolean validateInput() {
        // read the url input and trim it
        String input = urlInput.getText().toString().trim();

        if (input == null || input.equals("") || input.equals("http://")) {
            Utils.showToastShort(this, getString(R.string.input_product_url));
            return false;
        }

        // parse url and testing if it is valid
        Pattern pattern = Patterns.WEB_URL;

        // Matches the url field, not input, so readUrlInput must run first, as onClick does.
        Matcher matcher = pattern.matcher(url);

        if (!matcher.matches()) {
            Utils.showToastShort(this, getString(R.string.invalid_prod_url));
            return false;
        }
        return true;
    }

    protected void submitUrl() {
        if (!validateInput()) {
            return;
        }

        UsageDetailProd product = usageDetail.getUsageDetailProds().get(usageIndex);
        HashMap<String, String> params = new HashMap<>();

        params.put("P1", "jehu_prod_url");
        params.put("V1", url);

        String request = RequestBuilder.buildEdiUpdateRequest(this, usageDetail.getEdiGrpSno(), product.getEdiSno(), params);

        initWebInterface(request);
    }
    
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnRight) {
            readUrlInput();
            submitUrl();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_producturl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        register(this, false);

        super.onCreate(savedInstanceState);
    }

    private void readUrlInput() {
        url = urlInput.getText().toString().trim();
    }

    private void showProductUrl() {
        String url = usageDetail.getUsageDetailProds().get(usageIndex).getJehuProdUrl();
        urlInput.setText(url.equals("") ? "http://www." : url);
    }

    @Override
    protected void handleResponse(String type, int code, String msg, String error, JSONObject data) {
        try {
            super.handleResponse(type, code, msg, error, data);

            // A true result from OrderUtil.showResultError is treated as success here. The field
            // is nulled after the write-back, just before finishing.
            if (OrderUtil.showResultError(this, code)) {
                Utils.showToastShort(this, getString(R.string.save_success));
                usageDetail.getUsageDetailProds().get(usageIndex).setJehuProdUrl(url);
                usageDetail = null;
                Utils.finishWithResult(this, Activity.RESULT_OK);
            }
        } catch (JSONException e) {
            LogUtil.error("Common", e.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
        }

    }

}
