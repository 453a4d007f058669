/*
 * Restores and saves whether shipping insurance is requested for the shared Service order.
 * loadDetail captures the Service singleton, then restoreInsuranceCheck sets the checkbox. When
 * the order total is at or under a threshold chosen by bound_gubun, the box is cleared and
 * disabled; otherwise the saved Insurance_yn choice is shown. submit writes the inherited
 * insuranceYn back to the Service and returns RESULT_OK.
 */
package com.mibenia.ehanex.productdetail.ex;

import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.productdetail.ProductReqInsuranceActivity;
import com.mibenia.ehanex.vo.Service;

/**
 * 배송 보험 가입여부
 */
@Deprecated
public class ProductReqInsuranceActivityEx extends ProductReqInsuranceActivity {
    /**
     * Assigned in loadDetail; submit refuses to save while it is null.
     */
    private Service service;

    /**
     * Thresholds by bound_gubun: 00006 at 30000, 00004 at 400000, 00002 always locked, any other
     * code at 4000. For example, a total of 4000 with an unlisted code locks the box, while 4001
     * falls through to the saved choice. TotPrice is parsed before any branch, so it must be a
     * whole number or this throws, even for 00002.
     */
    private void restoreInsuranceCheck() {
        String bound_gubun = service.getBound_gubun();
        int totalPrice = Integer.parseInt(service.getTotPrice());

        if ("00006".equals(bound_gubun)) {
            if (totalPrice <= 30000) {
                insuranceCheck.setChecked(false);
                insuranceCheck.setEnabled(false);
                return;
            }
        } else if ("00004".equals(bound_gubun)){
            if (totalPrice <= 400000) {
                insuranceCheck.setChecked(false);
                insuranceCheck.setEnabled(false);
                return;
            }
        } else if ("00002".equals(bound_gubun)) {
            insuranceCheck.setChecked(false);
            insuranceCheck.setEnabled(false);
            return;
        } else {
            if (totalPrice <= 4000) {
                insuranceCheck.setChecked(false);
                insuranceCheck.setEnabled(false);
                return;
            }
        }


        // Reached only above the threshold; "Y" checks the box and "N" clears it, while any other value
        // leaves the box as it was.
        if (service.getInsurance_yn() != null) {
            if (service.getInsurance_yn().equals("Y")) {
                insuranceCheck.setChecked(true);
            } else if (service.getInsurance_yn().equals("N")) {
                insuranceCheck.setChecked(false); //얘외처리
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        CommonFooterDef ivFooter = (CommonFooterDef)   findViewById(R.id.common_footer_def);
        ivFooter.setButtonOn(R.id.ivServiceApplication);
    }

    @Override
    protected void loadDetail() {
        service = Service.getInstance();
        backButton.setEnabled(true);

        restoreInsuranceCheck();
    }

    @Override
    protected void submit() {
        if (service == null) {
            Toast.makeText(this, getString(R.string.invalid_req), Toast.LENGTH_SHORT).show();
            return;
        }

        // insuranceYn is the parent class's field holding the checkbox state.
        service.setInsurance_yn(insuranceYn);

        setResult(RESULT_OK);
        finish();
    }
}
