/*
 * Reuses the TheSlimActivity screen to edit the slim-delivery flag of an existing usage entry.
 * restoreSelection loads the entry from UsageManager and preselects the yes/no buttons and the
 * agreement box. It hides the save button when the entry can't be changed. onClick turns the
 * choice into a one-field update of P1 (field name) and V1 (value), sent as an EDI update request.
 * handleResponse shows a toast and closes with RESULT_OK when the save succeeds.
 */
package com.mibenia.ehanex.usage;

import android.view.View;
import android.widget.ImageButton;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.service.TheSlimActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 상품 초소량 배송
 */
public class TheSlimActivityEx extends TheSlimActivity {

    @Override
    protected void restoreSelection() {
        ((CommonFooterDef) findViewById(R.id.common_footer_def))
                .setButtonOn(R.id.ivUsage);
        // Runs at the end of initViews in place of the Service-based restore; onClick relies on
        // usageDetail being set by this point.
        usageDetail = UsageManager.getInstance().getUsageDetail();
        // Any value other than "Y", null included, selects No, so one of the two buttons is always
        // checked after restore.
        if ("Y".equals(usageDetail.getThe_slim_yn())) {
            slimYesButton.setChecked(true);
        } else {
            slimNoButton.setChecked(true);
        }
        // The agreement box is pre-ticked only for an existing "Y"; with any other value the user
        // must tick it before saving.
        if ("Y".equals(usageDetail.getThe_slim_yn())) {
            agreeCheck.setChecked(true);
        }

        ImageButton rightButton = (ImageButton) findViewById(R.id.btnRight);
        // When the entry can't be modified, the save button is disabled and hidden, and the
        // stock-status check below is skipped.
        if (!OrderUtil.canModifyDetail(this, usageDetail, -1)) {
            rightButton.setEnabled(false);
            rightButton.setVisibility(View.GONE);
            return;
        }
        // Even a modifiable entry loses its save button when its status name contains either the
        // postpone-stock or the arrive-stock string.
        if (usageDetail.getMstReqStatusNm().contains(
                getString(R.string.postpone_stock))
                || usageDetail.getMstReqStatusNm().contains(
                getString(R.string.arrive_stock))) {
            rightButton.setEnabled(false);
            rightButton.setVisibility(View.GONE);
        }

    }

    private void initWebInterface(HashMap<String, String> params) {
        // Builds the update request for this entry's EDI group from the field map, then hands the
        // request string to the base class's initWebInterface overload.
        String request = RequestBuilder.buildEdiUpdateRequest(this, usageDetail.getEdiGrpSno(), "", params);
        initWebInterface(request);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRight) {
            if (agreeCheck.isChecked()) {
                HashMap<String, String> params = new HashMap<>();
                // Example: choosing Yes sends the map {P1=the_slim_yn, V1=Y}.
                params.put("P1", "the_slim_yn");
                if (slimYesButton.isChecked()) {
                    params.put("V1", "Y");
                    initWebInterface(params);
                } else if (slimNoButton.isChecked()) {
                    params.put("V1", "N");
                    initWebInterface(params);
                } else {
                    // This is reached only when the agreement box is ticked but neither radio
                    // button is checked.
                    Utils.showToastShort(this, getString(R.string.check_the_slim_req));
                }
            } else {
                Utils.showToastShort(this, getString(R.string.check_the_slim));
            }
        }
    }

    @Override
    protected void handleResponse(String type, int code,
                                  String msg, String error, JSONObject data)
            throws JSONException {
        // The base handler runs first. If OrderUtil.showResultError returns false for the code,
        // the screen stays open and no success toast is shown.
        super.handleResponse(type, code, msg, error, data);
        if (!OrderUtil.showResultError(this, code)) {
            return;
        }
        Utils.showToastShort(this, getString(R.string.save_success));
        Utils.finishWithResult(this, RESULT_OK);
    }
}
