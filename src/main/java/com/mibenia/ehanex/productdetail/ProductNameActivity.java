/*
 * Lets the user view, edit and save the English product name of one product entry in the usage
 * detail held by UsageManager. initViews installs the character filter and fills the
 * prohibited-word lists, then loadDetail reads the shared detail and the intent's "index" extra,
 * chooses which buttons and description blocks appear, and fills the field. A press on btnRight
 * copies the trimmed text into productName, runs validateName and sends an EDI update request;
 * handleResponse then writes productName into the same product entry and finishes with RESULT_OK.
 * The translate button opens TranslateActivity instead.
 */
package com.mibenia.ehanex.productdetail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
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
import com.mibenia.ehanex.service.TranslateActivity;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductNameActivity extends CommunicationBaseActivity implements View.OnClickListener {

    /**
     * Trimmed text captured by fetchNameInput at submit time; it is both sent to the server and
     * written back by handleResponse, so it must be set before the request goes out.
     */
    protected String productName;
    protected EditText productNameInput;
    /**
     * Names refused only on an exact match; equals is case-sensitive, which is why upper- and
     * lower-case copies are both listed. Filled in initViews, so validateName depends on initViews
     * having run.
     */
    private String[] prohibitedNames;
    /**
     * Substrings refused after the name is upper-cased, so case does not matter here.
     */
    private String[] prohibitedKeywords;
    /**
     * Substrings that only trigger a warning toast; a name containing them is still accepted.
     */
    private String[] vintageKeywords;
    protected Button translateButton;

    /**
     * Keeps an inserted chunk only if every character is an ASCII letter, digit, space or one of
     * the listed signs; returning "" drops the whole chunk, so pasting "Café mug" inserts nothing
     * and shows a toast.
     */
    private InputFilter nameFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {

            // A deletion arrives as an empty source. The regex needs at least one character, so
            // without this early return every backspace would show the toast.
            if(source.equals("")){ // for backspace
                return source;
            }
            if(!Pattern.matches("^[a-zA-Z0-9 ,./<>?;:'\"\\[\\]{}\\\\|`~!@#$%^&*()\\-_=+]+$", source)){
                Toast.makeText(ProductNameActivity.this, getString(R.string.cannot_input_name_with_sign_2), Toast.LENGTH_SHORT).show();
                return "";
            }
            return source;
        }
    };

    private InputFilter nameFilterKor = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            if(source.equals("")){ // for backspace
                return source;
            }
            if(source.toString().matches("[a-zA-Z0-9\u3131-\u314e\u314f-\u3163\uac00-\ud7a3 ]+")){
                return source;
            }
            Utils.showToastShort(ProductNameActivity.this, getString(R.string.cannot_input_name_with_sign_kor));
            return "";
        }
    };

    /**
     * The single OK button only dismisses. The prohibited-name errors use this dialog, so their
     * message stays on screen until the user closes it, unlike a toast.
     */
    private void showMessageDialog(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    private void fetchNameInput() {
        productName = productNameInput.getText().toString().trim();
    }

    /**
     * The text passes through nameFilter, so a stored name with any character outside the allowed
     * set is dropped whole and the field stays empty.
     */
    private void showProductName() {
        UsageDetailProd prod = usageDetail.getUsageDetailProds().get(itemIndex);
        productNameInput.setText(prod.getJehuProdNmEng());
    }

    @Override
    protected void handleResponse(String type, int code, String msg, String error, JSONObject data) {
        try {
            super.handleResponse(type, code, msg, error, data);
            // On a false result nothing is stored and the screen stays open, so the product entry
            // keeps its old name.
            if (!OrderUtil.showResultError(this, code)) {
                return;
            }

            Utils.showToastShort(this, getString(R.string.save_success));
            // Writes the saved name into the in-memory product entry shared through UsageManager.
            // Clearing usageDetail afterwards drops only this activity's reference; the entry
            // keeps the new value.
            UsageDetailProd prod = usageDetail.getUsageDetailProds().get(itemIndex);
            prod.setJehuProdNmEng(productName);
            usageDetail = null;

            Utils.finishWithResult(this, RESULT_OK);

        } catch (JSONException e1) {
            LogUtil.error("Common", e1.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_productname;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        register(this, false);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        titleView = (TextView)findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.prod_name_eng));
        // btnRight is the submit button on this screen; it is kept in backButton and handled by
        // onClick.
        backButton = (ImageButton)findViewById(R.id.btnRight);
        backButton.setOnClickListener(this);

        CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
        footer.setButtonOn(R.id.ivUsage);

        productNameInput = (EditText)findViewById(R.id.etProductName);

        prohibitedNames = new String[]
                {
                        "CLOTHES", "SHOES", "ADONGBOK", "DEUNGSANBOK", "WATCH", "SHIRTS", "T-SHIRTS", "T",
                        "BAG", "PERSONAL USED EFFECTS", "POLO JACKET", "POLO JACKET", "PANTS", "VITAMIN",
                        "COFFEE", "USED CLOTHES", "JEANS", "COACH BAG", "BABY TEE", "CLOTH", "USED CLOTH",
                        "DKNY", "GOLITE", "9432764", "MR993BK", "WR993GL", "RALPHLAUREN", "SAMPLE", "WR993BK",
                        "ABECROMBIE", "POLO", "RALPHLAUREN", "GAP",
                        "clothes", "shoes", "adongbok", "deungsanbok", "watch", "shirts", "t-shirts", "t",
                        "bag", "personal used effects", "polo jacket", "polo jacket", "pants", "vitamin",
                        "coffee", "used clothes", "jeans", "coach bag", "baby tee", "cloth", "used cloth",
                        "dkny", "golite", "9432764", "mr993bk", "wr993gl", "ralphlauren", "sample", "wr993bk",
                        "abecrombie", "polo", "ralphlauren", "gap"
                };

        prohibitedKeywords = new String[]
                { "SPRAY", "USED LAPTOP", "USED CELL PHONE", "BATTERY", "FIREWORK", "FIRECRACKER", "GAS LIGHTER" };

        vintageKeywords = new String[]
                {"vintage", "used", "refurbished" };

        // Installed before loadDetail, so the stored name that showProductName sets is filtered as
        // well.
        productNameInput.setFilters(new InputFilter[] { nameFilter });

        loadDetail();
    }

    protected void loadDetail() {
        usageDetail = UsageManager.getInstance().getUsageDetail();
        // Defaults to -1 when the extra is missing. The index selects the product entry for every
        // later read and write.
        itemIndex = getIntent().getIntExtra("index", -1);

        ImageButton submitButton = (ImageButton)findViewById(R.id.btnRight);
        // Same view as backButton. It is disabled when OrderUtil.canModifyDetail refuses this
        // entry, which blocks saving.
        submitButton.setEnabled(OrderUtil.canModifyDetail(this, usageDetail, itemIndex));

        translateButton = (Button)findViewById(R.id.btnTraslate);
        String boundGubun = usageDetail.getBound_gubun();
        // The translate button is shown and wired only for the six listed bound_gubun codes; for
        // any other code it is removed from the layout and gets no listener.
        if("00006".equals(boundGubun) ||
                "00004".equals(boundGubun) ||
                "00007".equals(boundGubun) ||
                "00010".equals(boundGubun)||
                "00011".equals(boundGubun)||
                "00012".equals(boundGubun)){
            translateButton.setVisibility(View.VISIBLE);
            translateButton.setOnClickListener(this);
        }
        else
            translateButton.setVisibility(View.GONE);

        // For code "00005" with inspection option "Y", the second description line is replaced
        // with an alternative text.
        if(usageDetail.getBound_gubun().equals("00005") && usageDetail.getInspection_option().equals("Y")){
            TextView textView = (TextView) findViewById(R.id.descBody2);
            textView.setText(R.string.desc_prod_name_2_or);
        }

        // The second description block is hidden only for code "00012" with vehicle "S"; every
        // other case sets it visible explicitly.
        if(usageDetail.getBound_gubun().equals("00012") && usageDetail.getVehicle().equals("S")){
            findViewById(R.id.llDescBody2).setVisibility(View.GONE);
        }
        else{
            findViewById(R.id.llDescBody2).setVisibility(View.VISIBLE);
        }

        showProductName();
        applyItemState(itemIndex);
    }

    /**
     * Checks run in a fixed order and the first failure wins: empty, length, URL, character set,
     * exact prohibited name, prohibited keyword. Vintage words only warn.
     */
    protected boolean validateName() {
        String name = productNameInput.getText().toString().trim();

        if(name == null || name.equals("")){
            Utils.showToastShort(this, getString(R.string.input_name));
            return false;
        }

        // Length is counted in bytes of the default charset. For the ASCII names the filter
        // permits, that is one byte per character, so 8 to 89 characters pass: "T-SHIRT" (7)
        // fails, "BLUE MUG" (8) passes.
        if(name.getBytes().length >= 90) {
            Utils.showToastShort(this, getString(R.string.err_name_length));
            return false;
        }

        if(name.getBytes().length <= 7) {
            Utils.showToastLong(this, getString(R.string.err_name_min_length));
            return false;
        }

        if(name.toLowerCase().contains("http://") || name.toLowerCase().contains("https://") || name.toLowerCase().contains("www.")) {
            Utils.showToastLong(this, getString(R.string.err_name_url));
            return false;
        }

        // Uses the same character set as nameFilter, checked here against the whole trimmed name.
        if(!name.matches("[a-zA-Z0-9 ,./<>?;:'\"\\[\\]{}\\\\|`~!@#$%^&*()\\-_=+]+")){
            Utils.showToastLong(this, getString(R.string.cannot_input_name_with_sign));
            return false;
        }

        // "BAG" and "bag" are refused, but "Bag" passes, since neither spelling is listed.
        for(int i=0; i<prohibitedNames.length; i++){
            if(name.equals(prohibitedNames[i])){
                String errMsg = getString(R.string.prohibit_name);
                showMessageDialog(errMsg);
                return false;
            }
        }

        // "Hair Spray Refill" becomes "HAIR SPRAY REFILL", which contains SPRAY, so it is refused.
        for(int i=0; i<prohibitedKeywords.length; i++){
            if(name.toUpperCase().contains(prohibitedKeywords[i])){
                String errMsg = getString(R.string.prohibit_name2);
                showMessageDialog(errMsg);
                return false;
            }
        }

        // There is no break and no return: "used vintage lamp" shows two toasts and is still
        // accepted.
        for(int i=0; i<vintageKeywords.length; i++){
            if(name.toLowerCase().contains(vintageKeywords[i])){
                String errMsg = getString(R.string.prohibit_vintage);
                Utils.showToastLong(this, errMsg);
            }
        }

        return true;
    }

    /**
     * validateName rereads the field, but the request and handleResponse both use productName, so
     * onClick must call fetchNameInput first.
     */
    protected void submitName() {
        if (!validateName()) return;

        UsageDetailProd prod = usageDetail.getUsageDetailProds().get(itemIndex);

        // The update names one column, jehu_prod_nm_eng, as P1 with its new value as V1. The
        // request targets the group serial and this product's serial, and the reply arrives in
        // handleResponse.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("P1", "jehu_prod_nm_eng");
        data.put("V1", productName);

        initWebInterface(RequestBuilder.buildEdiUpdateRequest(this, usageDetail.getEdiGrpSno(), prod.getEdiSno(), data));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btnRight:
            // Must run before submitName so that productName holds the text that is sent and later
            // stored.
            fetchNameInput();
            submitName();
            break;
        case R.id.btnTraslate:
            Intent intent = new Intent(ProductNameActivity.this, TranslateActivity.class);
            intent.putExtra("bound_gubun", usageDetail.getBound_gubun());
            // If a TranslateActivity already exists in the task, the activities above it are
            // closed instead of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
        }
    }
}
