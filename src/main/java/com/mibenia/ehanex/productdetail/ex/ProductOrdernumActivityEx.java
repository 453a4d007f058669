/*
 * Edits the order number of one product in the shared Service, chosen by the "index" extra.
 * loadDetail finds the product and shows its current number. submitOrderNum, after
 * validateOrderNum, stores orderNum on the product and returns RESULT_OK with REQ_ORDER_NUM and
 * the index in codeAndIndex.
 */
package com.mibenia.ehanex.productdetail.ex;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.productdetail.ProductOrdernumActivity;
import com.mibenia.ehanex.service.ServiceDetailProdActivity;
import com.mibenia.ehanex.vo.Service;

public class ProductOrdernumActivityEx extends ProductOrdernumActivity {
    
    private void showOrderNum() {
        if(serviceDetail != null) {
            orderNumInput.setText(serviceDetail.getJehuOrdSno());
        }
    }
    
    @Override
    protected void initViews() {
        super.initViews();
        CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
        footer.setButtonOn(R.id.ivServiceApplication);
    }
    
    @Override
    protected void loadDetail() {
        // When the extra is absent this is -1; if getProd then gives null, showOrderNum leaves the
        // field empty.
        itemIndex = getIntent().getIntExtra("index", -1);
        serviceDetail = Service.getInstance().getProd(itemIndex);
        backButton.setEnabled(true);
        showOrderNum();
    }
    
    @Override
    protected void submitOrderNum() {
        if (!validateOrderNum()) return;
        // Validation runs before this check, so invalid input is reported even when the product is
        // missing.
        if(serviceDetail == null){
            Toast.makeText(this, getString(R.string.err_input_prod_info), Toast.LENGTH_SHORT).show();
            return;
        }
        serviceDetail.setJehuOrdSno(orderNum);

        Bundle data = new Bundle();
        data.putIntArray("codeAndIndex", new int[]{ServiceDetailProdActivity.REQ_ORDER_NUM, itemIndex});
        
        Intent intent = new Intent();
        intent.putExtras(data);
        setResult(RESULT_OK, intent);
        finish();
    }
    

}
