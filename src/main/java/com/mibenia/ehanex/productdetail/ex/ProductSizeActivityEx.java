/*
 * Edits the size of one product in the shared Service list. loadDetail reads the index extra,
 * defaulting to -1, fetches that product and shows its size. saveProdSize refuses a null product,
 * runs the inherited validateInput, stores sizeValue on the product and returns REQ_CODE_8 with
 * the index.
 */
package com.mibenia.ehanex.productdetail.ex;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.productdetail.ProductSizeActivity;
import com.mibenia.ehanex.service.ServiceDetailProdActivity;
import com.mibenia.ehanex.vo.Service;
import com.mibenia.ehanex.vo.UsageDetailProd;

/**
 * 상품 - 사이즈(추가)
 *
 */
public class ProductSizeActivityEx extends  ProductSizeActivity {
    /**
     * When no product was found, the field keeps whatever text it was inflated with.
     */
    private void loadProdSize() {
        if (serviceDetail != null) {
            sizeEdit.setText(serviceDetail.getProdSize());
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
        prodIndex = getIntent().getIntExtra("index", -1);
        serviceDetail = Service.getInstance().getProd(prodIndex);
        backButton.setEnabled(true);

        loadProdSize();
    }

    @Override
    protected void saveProdSize() {
        // This check comes before validation, so a missing product reports the product error
        // rather than an input error.
        if (serviceDetail == null) {
            Toast.makeText(this, getString(R.string.err_input_prod_info), Toast.LENGTH_SHORT).show();
            return;
        }

        // The call here is the validation: a false result stops the save.
        if (!validateInput()) {
            return;
        }

        serviceDetail.setProdSize(sizeValue);

        Bundle b = new Bundle();
        b.putIntArray("codeAndIndex", new int[] {ServiceDetailProdActivity.REQ_CODE_8, prodIndex});
        Intent i = new Intent();
        i.putExtras(b);
        setResult(RESULT_OK, i);

        finish();
    }
}
