/*
 * Lets the user pick or type the shopping-site URL for one product of the current usage detail,
 * then saves it to the server. initViews wires the views and calls loadUsageDetail, which reads
 * the product index from the intent and requests the mall list. The reply reaches onMessage, which
 * builds the spinner and preselects the stored URL. Picking an entry copies its URL into the text
 * field. The header button reads, checks and sends the URL, and the save reply updates the cached
 * product and closes the screen with RESULT_OK.
 */
package com.mibenia.ehanex.productdetail;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.ValidationUtil;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductMallurlActivity extends CommunicationBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    protected EditText mallUrlInput;
    /**
     * Product position taken from the intent extra "index" (default -1); every product lookup in
     * this class indexes getUsageDetailProds with it.
     */
    protected int selectedIndex;
    protected Spinner mallSpinner;
    protected String siteUrl;
    /**
     * One row per spinner entry: column 0 is the label or mall name, 1 the URL, 2 the mall id
     * (list rows only). Rows 0 and 1 are the fixed entries with an empty URL, so their selection
     * clears the text field.
     */
    protected String[][] mallOptions;
    private ArrayAdapter<String> mallAdapter;
    /**
     * Makes sure the stored product URL is copied into the direct-input field only the first time
     * that entry is selected; later selections of it start from the empty URL of row 1.
     */
    protected boolean spinnerPrefilled = false;

    /**
     * Turns the mall-list reply into spinner rows and then preselects the product's saved URL. A
     * JSON error is logged and leaves the spinner without an adapter.
     */
    private void setupMallSpinner(JSONObject response) {
        try {
            JSONObject data = response.getJSONObject("data");

            JSONArray listArray = null;
            // A null or missing "list" gives an empty array, so the spinner still gets its two
            // fixed entries.
            if (!data.isNull("list")) {
                listArray = data.getJSONArray("list");
            } else {
                listArray = new JSONArray();
            }

            // Two fixed rows come first, so mall i lands at row i + 2; for example, three malls
            // give five rows, with the malls at rows 2 to 4.
            int optionSize = listArray.length() + 2;   // choose, direct_input
            mallOptions = new String[optionSize][optionSize];

            String[] listContent = new String[optionSize];
            mallOptions[0][0] = getString(R.string.choose);
            mallOptions[0][1] = "";
            mallOptions[1][0] = getString(R.string.direct_input);
            mallOptions[1][1] = "";
            listContent[0] = getString(R.string.choose);
            listContent[1] = getString(R.string.direct_input);

            for (int i = 0; i < listArray.length(); i++) {
                String mMallId = listArray.getJSONObject(i).getString("mall_id");
                String mMallName = listArray.getJSONObject(i).getString("mall_nm");
                String mMallUrl = listArray.getJSONObject(i).getString("mall_url");
                LogUtil.verbose("ProductMallurlActivity", "#mall nm# " + mMallName + " #mall url# " + mMallUrl);
                mallOptions[i + 2][0] = mMallName;
                mallOptions[i + 2][1] = mMallUrl;
                mallOptions[i + 2][2] = mMallId;
                // The spinner shows the mall name when the URL contains "102^" and otherwise shows
                // the URL itself. The row keeps the real URL either way, for matching and filling
                // the field.
                if (mMallUrl.contains("102^")) {
                    listContent[i + 2] = mMallName;
                } else {
                    listContent[i + 2] = mMallUrl;
                }
            }

            mallAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, listContent);
            mallAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mallSpinner.setAdapter(mallAdapter);
            // Runs only after the adapter is set, because it selects rows by position in
            // mallOptions.
            selectCurrentMall();
        } catch (JSONException jsonCause) {
            LogUtil.error("ProductMallurlActivity", "#mall# spinner setting error");
        }
    }

    @Override
    public void onMessage(String message) {
        try {
            JSONObject result = new JSONObject(message);
            int code = result.getInt("code");
            String category = result.getString("type");
            if (!OrderUtil.isZeroValue(code)) {
                try {
                    JSONObject obj = new JSONObject(message);
                    String msg = obj.getString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        Utils.showToastShort(this, msg);
                    }
                } catch (JSONException e) {
                    Log.e("Common", "onPostReceive JSONException: " + e.getMessage());
                    Utils.showToastShort(this, getString(R.string.json_parse_exception));
                }
            } else {
                if ("U010111".equals(category)) {
                    Utils.showToastShort(this, getString(R.string.save_success));
                    // Updates the shared cached product so that the calling screen sees the new
                    // URL without reloading.
                    usageDetail.getUsageDetailProds().get(selectedIndex).setJehuSiteUrl(siteUrl);
                    Utils.finishWithResult(this, Activity.RESULT_OK);
                } else if ("U010312".equals(category)) {
                    setupMallSpinner(result);
                }
            }

        } catch (JSONException e) {
            LogUtil.error("Common", "onPostReceive JSONException: " + e.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
        } finally {
            // Runs on every path, including parse errors, so the dialog from prepareProgressDialog
            // never stays open.
            progressDialog.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_mallurl;
    }
    @Override
    protected void initViews() {
        titleView = (TextView)findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.mall_url));
        backButton = (ImageButton)findViewById(R.id.btnRight);
        backButton.setOnClickListener(this);
        CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
        footer.setButtonOn(R.id.ivUsage);

        mallSpinner = (Spinner) findViewById(R.id.spnMallUrl);
        mallSpinner.setOnItemSelectedListener(this);

        mallUrlInput = (EditText)findViewById(R.id.etMallURL);

        loadUsageDetail();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String selected = mallOptions[position][1];
        if (selected == null) {
            selected = "";
        }
        mallUrlInput.setText(selected);

        // only the direct input entry shows the text field
        mallUrlInput.setVisibility(View.GONE);
        if (position == 1) {
            mallUrlInput.setVisibility(View.VISIBLE);
            if (!spinnerPrefilled) {
                spinnerPrefilled = true;
                // Position 1 is direct input. Its first selection (for example, from
                // selectCurrentMall when the saved URL matches no mall) restores the saved URL so
                // the user can edit it.
                mallUrlInput.setText(usageDetail.getUsageDetailProds().get(selectedIndex).getJehuSiteUrl());
            }
        }
    }

    /**
     * Copies the trimmed input into siteUrl. It must run before saveMallUrl, because validation
     * reads siteUrl.
     */
    protected void readUrlInput() {
        siteUrl = mallUrlInput.getText().toString().trim();
    }

    protected void requestMalls() {
        // The dialog opened here is dismissed in onMessage's finally block.
        prepareProgressDialog(getString(R.string.loading_page));

        // request
        String body = RequestBuilder.buildBoundGubunRequest(this, usageDetail.getBound_gubun());
        initWebInterface(body);
    }

    @Override
    public void onRequestFail() {
    }

    protected void loadUsageDetail() {
    	// Hides the second description block when the inspection option is "N".
    	usageDetail = UsageManager.getInstance().getUsageDetail();
    	
    	if(usageDetail.getInspection_option().equals("N")) {
    		findViewById(R.id.llDescBody2).setVisibility(View.GONE);
    	}

        selectedIndex = getIntent().getIntExtra("index", -1);
        // The header button doubles as the save button, so disabling it blocks saving for products
        // that cannot be modified.
        backButton.setEnabled(OrderUtil.canModifyDetail(this, usageDetail, selectedIndex));
        
        applyItemState(selectedIndex);
        
        // Sent last, because the reply's handler reads selectedIndex to preselect the stored URL.
        requestMalls();
    }
    
    protected boolean isInputValid() {
        String mUrl = mallUrlInput.getText().toString().trim();
        if (mUrl == null || mUrl.equals("") || mUrl.equals("http://")) {
            Utils.showToastShort(this, getString(R.string.input_mall_url));
            return false;
        }
        // The limit counts bytes in the platform charset rather than characters, so multibyte
        // characters use it up sooner.
        if (mUrl.getBytes().length >= 200) {
            Utils.showToastShort(this, getString(R.string.over_length));
            return false;
        }
        if (!ValidationUtil.isValidUrl(siteUrl)) {
            if (siteUrl.contains("102^")) {
                return true;
            } else {
                Utils.showToastShort(this, getString(R.string.invalid_url));
                return false;
            }
        }
        if (siteUrl.matches("[ㄱ-ㅎㅏ-ㅣ가-힣 ]+")) {
            Utils.showToastLong(this, getString(R.string.cannot_input_korean));
            return false;
        }
        if (!checkSiteAllowed()) {
            return false;
        }
        return true;
    }

    /**
     * Applies per-site rules to the lowercased URL. The miniaturemarket and ebay rules only warn
     * and still allow saving. The three listed gun sites are refused, and for order type "C",
     * walmart and lego.com URLs are refused too.
     */
    protected boolean checkSiteAllowed() {
        String url = siteUrl.toLowerCase();

        // prevent miniaturemarket.com w/o toys
        if (url.contains("miniaturemarket")) {
            UsageDetailProd prod = usageDetail.getUsageDetailProds().get(selectedIndex);
            String kr = prod.getJehuProdNmEng();
            // Warns unless the product's English name starts with "toy", case ignored; for
            // example, "Toy robot" gives no warning.
            if (TextUtils.isEmpty(kr) || !kr.toLowerCase().startsWith("toy")) {
                Utils.showToastLong(this, getString(R.string.add_toy));
            }
        } else if (url.contains("ebay")) {
            Utils.showToastLong(this, getString(R.string.prohibit_vintage));
        } else if (
                url.contains("redwolfairsoft") ||
                url.contains("magpul") ||
                url.contains("evike")
        ) {
            Utils.showToastLong(this, getString(R.string.cannot_order_gun));
            return false;
        }
        
    	if(usageDetail.getOrd_type_cd().equals("C") && (url.contains("walmart") || url.contains("lego.com"))) {
            Utils.showToastShort(this, getString(R.string.cannot_buy));
            return false;
        }

        return true;
    }

    // mallURL에 따라 스피너의 목록중 자동으로 선택해주는 메소드
    protected void selectCurrentMall() {
        String curMallUrl = usageDetail.getUsageDetailProds().get(selectedIndex).getJehuSiteUrl();
        boolean curMallFound = false;
        // 기존 저장된 mallURL이 있는경우 자동 선택하다.
        if (!TextUtils.isEmpty(curMallUrl)) {
            for (int i = 0; i < mallOptions.length; i++) {
                if (mallOptions[i][1] != null && mallOptions[i][1].equals(curMallUrl)) {
                    mallSpinner.setSelection(i);
                    curMallFound = true;
                    break;
                }
            }
            if (!curMallFound) {
                mallSpinner.setSelection(1);
            }
        } else {
            mallSpinner.setSelection(0);
        }
    }

    protected void saveMallUrl() {
        // Needs siteUrl already filled by readUrlInput, because every check after the empty and
        // length tests reads siteUrl.
        if (!isInputValid()) return;
        
        if(usageDetail.getOrd_type_cd().equals("C")) {

            if(siteUrl.toLowerCase().contains("walmart") || siteUrl.toLowerCase().contains("shop.lego.com")) {
                Utils.showToastShort(this, getString(R.string.cannot_buy));
                return;
            }
        }

        siteUrl = siteUrl.trim();

        // request
        HashMap<String, String> map = new HashMap<>();
        map.put("P1", "jehu_site_url");
        map.put("V1", siteUrl);
        UsageDetailProd prod = usageDetail.getUsageDetailProds().get(selectedIndex);
        // Sends a single field update ("P1" names the column, "V1" holds the value) for this
        // product; the reply comes back to onMessage as type "U010111".
        String body = RequestBuilder.buildEdiUpdateRequest(this, usageDetail.getEdiGrpSno(), prod.getEdiSno(), map);
        initWebInterface(body);
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRight: {
                // Order matters: readUrlInput sets the siteUrl that saveMallUrl validates and
                // sends.
                readUrlInput();
                saveMallUrl();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so this activity is registered before the base setup runs.
        register(this, false);
        super.onCreate(savedInstanceState);
    }
}
