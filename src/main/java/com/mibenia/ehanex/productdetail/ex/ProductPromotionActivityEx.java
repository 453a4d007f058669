/*
 * Highlights the service application button in the footer and enables back. On save, it returns
 * RESULT_OK with no extras once initDetail has captured the shared Service singleton. Nothing on
 * the Service is changed here.
 */
package com.mibenia.ehanex.productdetail.ex;

import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.productdetail.ProductPromotionActivity;
import com.mibenia.ehanex.vo.Service;

public class ProductPromotionActivityEx extends ProductPromotionActivity {
    private Service service;

    @Override
    protected void initViews() {
        super.initViews();
        CommonFooterDef ivFooter = (CommonFooterDef)findViewById(R.id.common_footer_def);
        ivFooter.setButtonOn(R.id.ivServiceApplication);
    }

    @Override
    protected void initDetail() {
        // service is assigned here, so save shows an error if it runs before this.
        service = Service.getInstance();

        backButton.setEnabled(true);
        doNothing();
    }

    @Override
    protected void save() {
        if (service == null) {
            Toast.makeText(this, getString(R.string.invalid_req), Toast.LENGTH_SHORT).show();
            return;
        }

        // No intent is attached, so the caller receives only the result code.
        setResult(RESULT_OK);
        finish();
    }

    private void doNothing() {
    }
}
