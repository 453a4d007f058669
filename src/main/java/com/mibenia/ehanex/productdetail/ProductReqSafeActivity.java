/*
 * Lets the user turn the super-safe option of the current usage detail on or off and saves that
 * choice to the server as a one-field update. initViews wires the views and calls loadDetail.
 * loadDetail takes the shared detail from UsageManager, enables the save button only when
 * OrderUtil.canModifyDetail allows it, presets the checkbox from the stored flag, and requests a
 * code list whose reply fills packingWayInfos. A save click copies the checkbox state into
 * superSafeYn, checks it against the delivery note, and then submits. handleResponse either stores
 * the code list or, on the update reply, shows a toast and finishes with RESULT_OK.
 */
package com.mibenia.ehanex.productdetail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.usage.UsageManager;
import com.mibenia.ehanex.vo.PackingWayInfo;
import com.mibenia.ehanex.vo.UsageDetailProd;
import com.valtarel.sdk.common.util.StringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductReqSafeActivity extends CommunicationBaseActivity implements View.OnClickListener{

    /**
     * Holds this activity so the checkbox listener and its dialog can use it, because inside the
     * anonymous listener `this` is the listener. It is set in initViews before loadDetail attaches
     * that listener.
     */
    private Context context;
    private CheckBox safeCheckBox;
    /**
     * Stays "" until updateSafeYn runs on a save click. submit copies it into the detail, so it
     * has to be refreshed before every submit.
     */
    private String superSafeYn = "";
    /**
     * Receives only the code entries whose status is "Y". Each code-list reply appends to it and
     * nothing clears it.
     */
    private ArrayList<PackingWayInfo> packingWayInfos = new ArrayList<>();

    /**
     * Reads the checkbox itself rather than the flag the listener keeps in usageDetail, so the
     * result is always "Y" or "N".
     */
    private void updateSafeYn(){
        if (safeCheckBox.isChecked()) {
            superSafeYn = "Y";
        } else {
            superSafeYn = "N";
        }
    }

    private void requestConfig(){
        // Requests code list "C233"; its reply arrives in handleResponse as type "U000007" and
        // fills packingWayInfos.
        String xml = RequestBuilder.buildGubunCodeRequest(this, "C233");

        prepareProgressDialog(getString(R.string.loading_page));
        initWebInterface(xml);
    }

    private void checkProdCategories(){
        String removeUnpackoutBoxNm = usageDetail.getRemoveBoxOptionNm();
        String[] removeBoxOptionNm = removeUnpackoutBoxNm.split(",");
        if (removeBoxOptionNm.length == 0) {
        } else {
            ArrayList<UsageDetailProd> detailProds = usageDetail.getUsageDetailProds();
            for (int i = 0; i < detailProds.size(); ++i) {
                detailProds.get(i).getProdCategory();
            }
        }
    }

    /**
     * Looks for the code whose display name equals the detail's delivery note and passes that
     * code's value on. The first match wins, and when nothing matches or the list is empty nothing
     * is applied. It only has data once the code-list reply has filled packingWayInfos.
     */
    private void selectDeliveryNoteOption(){
        String deliveryNoteNm = usageDetail.getJehu_prod_deli_note();
        for(int i =0; i<packingWayInfos.size(); i++){
            if(packingWayInfos.get(i).getCodeNm().equals(deliveryNoteNm)){
                String deliveryNoteCode = packingWayInfos.get(i).getCodeValu();
                applyDeliveryNoteType(deliveryNoteCode);
                break;
            }
        }
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.req_center));

        backButton = (ImageButton) findViewById(R.id.btnRight);
        backButton.setOnClickListener(this);

        context = this;

        safeCheckBox = (CheckBox) findViewById(R.id.safe_chk);

        CommonFooterDef commonFooterDef = (CommonFooterDef) findViewById(R.id.common_footer_def);
        commonFooterDef.setButtonOn(R.id.ivUsage);

        // The dialog cannot be dismissed by a touch outside it. A cancel goes to the base class's
        // cancelListener.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.save_data));
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.setCanceledOnTouchOutside(false);

        loadDetail();
    }

    protected void loadDetail() {
        usageDetail = UsageManager.getInstance().getUsageDetail();

        // When the detail cannot be modified the save button is disabled, so onClick never runs
        // and nothing can be submitted.
        boolean canModify = OrderUtil.canModifyDetail(this, usageDetail, -1);
        backButton.setEnabled(canModify);

        checkProdCategories();
        applyItemState(-1);

        requestConfig();

        LogUtil.info("nlc", "supersafe : " + usageDetail.getSuper_safe_yn());

        // For bound gubun "00005" the checkbox is left unchecked whatever the stored flag is. This
        // preset runs before the listener below is attached, so setChecked here does not trigger
        // it.
        if (!usageDetail.getBound_gubun().equals("00005")) {
            if (!StringUtil.isEmpty(usageDetail.getSuper_safe_yn())) {
                if (usageDetail.getSuper_safe_yn().equals("Y")) {
                    safeCheckBox.setChecked(true);
                }
            }
        }

        safeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // For "00005" any change the user makes is undone and a message is shown, so the
                // option cannot be selected for that bound gubun.
                if (usageDetail.getBound_gubun().equals("00005")) {
                    safeCheckBox.setChecked(false);
                    MessageDialog dialog = new MessageDialog(context);
                    dialog.setMessage(getString(R.string.safe_unable_date));
                    dialog.show();
                    dialog.hideTitle();
                    dialog.setLeftText(R.string.ok);
                    dialog.setLeftTextAppearance(context, R.style.whiteText17_bold);
                    dialog.hideRightButton();
                    dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
                        @Override
                        public void onLeftClick() {

                        }

                        @Override
                        public void onRightClick() {

                        }
                    });
                } else {
                    // Writes the new state straight into the shared detail. submit later
                    // overwrites it with superSafeYn, which updateSafeYn has just read from the
                    // same checkbox.
                    if (isChecked) {
                        usageDetail.setSuper_safe_yn("Y");
                    } else {
                        usageDetail.setSuper_safe_yn("N");
                    }
                }
            }
        });
    }

    /**
     * Sends the single pair P1 = field name "super_safe_yn" and V1 = its value, with "" in the
     * product-serial slot. handleResponse treats reply type "U010111" as the save result.
     */
    protected void submit() {
        usageDetail.setSuper_safe_yn(superSafeYn);

        HashMap<String, String> fields = new HashMap<>();
        fields.put("P1", "super_safe_yn");
        fields.put("V1", usageDetail.getSuper_safe_yn());

        String param = RequestBuilder.buildEdiUpdateRequest(this, usageDetail.getEdiGrpSno(), "", fields);
        initWebInterface(param);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnRight) {
            // Must run first, because the check below and submit both read superSafeYn. Worked
            // example: box checked and delivery note "소형": the check gives "Y", the note has no
            // "부피", so the message is shown and nothing is sent.
            updateSafeYn();

            String boxNm = usageDetail.getJehu_prod_deli_note();
            String check = superSafeYn;
            LogUtil.info("NLC", "Safe note: " + boxNm);
            LogUtil.info("NLC", "Safe note2: " + check);
            // Selecting super-safe is blocked unless the delivery note contains "부피"; in that case
            // only the message dialog is shown and nothing is sent. A null delivery note counts
            // as not containing it.
            if(check.contains("Y") && (boxNm == null || !boxNm.contains("부피"))){
                showMessageDialog(getString(R.string.supersafe_msg1));
            }else{
                submit();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        register(this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_safe_req;
    }

    private void toggleItemLayouts(boolean displayedForItem01, boolean displayedForItem02, boolean displayedForItem03) {
        LinearLayout itemLayout = (LinearLayout) findViewById(R.id.llItem01);

        itemLayout = (LinearLayout) findViewById(R.id.llItem02);

        itemLayout = (LinearLayout) findViewById(R.id.llItem03);
    }

    /**
     * AlertDialog buttons dismiss the dialog by default, so the empty OK handler only closes it.
     */
    private void showMessageDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(content);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    protected void handleResponse(String type, int code, String msg, String error,
                                  JSONObject data) {
        try {
            // The base class handles the reply first. When OrderUtil.showResultError returns false
            // for the code, processing stops there.
            super.handleResponse(type, code, msg, error, data);

            // check exception codes
            if (!OrderUtil.showResultError(this, code)) {
                return;
            }

            if (type.equals("U000007")) {
                Gson gson = new Gson();
                // The reply list is read from the data object, not from error.
                JSONArray list = data.getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    // Each array element is turned back into its JSON text and mapped by Gson onto
                    // PackingWayInfo.
                    PackingWayInfo obj = gson.fromJson(list.get(i).toString(), PackingWayInfo.class);
                    if ("Y".equals(obj.getStatus())) {
                        packingWayInfos.add(obj);
                    }
                }
                // Runs only after the list has been filled. The delivery-note selection therefore
                // depends on this reply arriving.
                selectDeliveryNoteOption();
            } else if (type.equals("U010111")) {
                Utils.showToastShort(this, getString(R.string.save_success));

                // Clears only this activity's reference. The object that UsageManager handed out
                // is not changed by this assignment.
                usageDetail = null;
                Utils.finishWithResult(this, RESULT_OK);
            }

        } catch (JSONException e) {
            // Reached, for example, when the code-list reply has no "list" array. The activity
            // stays open after the toast.
            LogUtil.error("Common", e.getMessage());
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
        }
    }

    private void applyDeliveryNoteType(String type) {
        switch (type) {
            case "00007":
                toggleItemLayouts(false,true,true);
                break;
            case "00008":
                toggleItemLayouts(true,true,true);
                break;
            case "00009":
                toggleItemLayouts(false,true,true);
                break;
            case "00010":
                toggleItemLayouts(true,false,false);
                break;
            default:
                toggleItemLayouts(true, true, true);
        }
    }

}
