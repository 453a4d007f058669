/*
 * Lets the member change the Super Pass choice of an order already placed. The screen starts from
 * the order held in UsageManager. Pressing the right button sends a one-field edit, super_pass_yn
 * as Y or N, for that order's number. Every reply passes through SuperPassActivity's
 * handleResponse first. A successful U010111 reply then shows a toast and closes the screen with
 * RESULT_OK. Views other than the right button keep the base class behavior.
 */
package com.mibenia.ehanex.usage;

import android.view.View;
import android.widget.ImageButton;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.service.SuperPassActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 슈퍼패스 신청 (이용내역): the Super Pass choice of an existing order, saved on the order itself
 * (super_pass_yn) instead of the Service singleton.
 */
public class SuperPassActivityEx extends SuperPassActivity {

    @Override
    protected void setupFooter() {
        // The base footer setup runs first, so the usage tab highlight and the hidden save button
        // are applied after it.
        super.setupFooter();
        ((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivUsage);
        // No draft to save here.
        findViewById(R.id.btn_save).setVisibility(View.GONE);
    }

    @Override
    protected void restoreSuperPassState() {
        // The state comes from the held order's super_pass_yn, and only an exact "Y" counts as
        // requested. A null or "N" shows the not-requested radio button and an unticked agreement
        // box.
        usageDetail = UsageManager.getInstance().getUsageDetail();
        boolean requested = "Y".equals(usageDetail.getSuper_pass_yn());
        agreeCheck.setChecked(requested);
        reqGroup.check(requested ? R.id.rbReq : R.id.rbNotReq);

        // When OrderUtil.canModifyDetail refuses the order, the submit button is both disabled and
        // hidden, so the update request below cannot be started from this screen.
        if (!OrderUtil.canModifyDetail(this, usageDetail, -1)) {
            ImageButton rightButton = (ImageButton) findViewById(R.id.btnRight);
            rightButton.setEnabled(false);
            rightButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.btnRight) {
            super.onClick(view);
            return;
        }
        // Requesting Super Pass needs the precautions box ticked, but declining it needs no
        // agreement.
        if (superPassRequested && !agreeCheck.isChecked()) {
            Utils.showToastShort(this, getString(R.string.agree_precautions_superpass));
            return;
        }
        // The edit names the field under P1 and its new value under V1, sent for the held order's
        // group number.
        HashMap<String, String> params = new HashMap<>();
        params.put("P1", "super_pass_yn");
        params.put("V1", superPassRequested ? "Y" : "N");
        initWebInterface(RequestBuilder.buildEdiUpdateRequest(this, usageDetail.getEdiGrpSno(), "", params));
    }

    @Override
    protected void handleResponse(String type, int code, String msg, String error, JSONObject data)
            throws JSONException {
        super.handleResponse(type, code, msg, error, data);
        // SuperPassActivity.onMessage shows the error of a failed reply.
        if ("U010111".equals(type) && OrderUtil.isZeroValue(code)) {
            // Only a U010111 reply whose code OrderUtil.isZeroValue accepts counts as saved, and
            // RESULT_OK tells the caller it succeeded.
            Utils.showToastShort(this, getString(R.string.save_success));
            Utils.finishWithResult(this, RESULT_OK);
        }
    }
}
