/*
 * Edits the order quantity of one product in the shared Service list. initDetail reads the product
 * index from the launching intent, looks the product up and shows its quantity. save runs the
 * inherited validateQuantity and refuses more than 1 for special category codes. It then writes
 * the quantity to that product and returns REQ_CODE_11 with the index. exceedsLimit sums
 * quantities across the list for category "38".
 */
package com.mibenia.ehanex.productdetail.ex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.productdetail.ProductQuantityActivity;
import com.mibenia.ehanex.service.ServiceDetailProdActivity;
import com.mibenia.ehanex.vo.Service;
import com.mibenia.ehanex.vo.ServiceDetailProd;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.ArrayList;

public class ProductQuantityActivityEx extends ProductQuantityActivity {
    /**
     * Only category "38" is capped. It adds the quantities of every other list entry, skipping the
     * one being edited, plus qty, and reports over at 15 or more. Example: if the others hold 10
     * and 3, qty 2 gives 15, which is over, and qty 1 gives 14, which is not. Empty quantities
     * count as nothing, and non-numeric ones make parseInt throw.
     */
    @Override
    protected boolean exceedsLimit(String qty) {
        boolean isOver = false;
        String prodCat = usageDetailProd.getProdCategory();
        ArrayList<ServiceDetailProd> arrProd = Service.getInstance().getArrProd();

        // 15 개 이상은 업무(Method)를 수행할 수 없다.
        if (!TextUtils.isEmpty(prodCat) && "38".equals(prodCat)) {
            int totalQty = 0;

            for (int i = 0; i < arrProd.size(); i++) {
                if(itemIndex == i){
                    continue;
                }

                UsageDetailProd prod = (UsageDetailProd) arrProd.get(i);

                if (!TextUtils.isEmpty(prod.getOrdQty())) {
                    totalQty = totalQty + Integer.parseInt(prod.getOrdQty());
                }
            }

            if (totalQty + Integer.parseInt(qty) >= 15) {
                isOver = true;
            }
        }
        return isOver;
    }

    @Override
    protected void initViews() {
        super.initViews();
        CommonFooterDef ivFooter = (CommonFooterDef)findViewById(R.id.common_footer_def);
        ivFooter.setButtonOn(R.id.ivServiceApplication);
    }

    @Override
    protected void initDetail() {
        // getProd receives -1 when the extra is missing; showOrdQty then does nothing for a null
        // product.
        itemIndex = getIntent().getIntExtra("index", -1);
        usageDetailProd = Service.getInstance().getProd(itemIndex);
        backButton.setEnabled(true);

        showOrdQty();
    }

    @Override
    protected void save() {
        if(!validateQuantity()) {
            return;
        }

        int iQty = Integer.parseInt(quantity);

        String prodCat = usageDetailProd.getProdCategory();

        if (OrderUtil.isSpecialServiceCode(prodCat) && iQty > 1) {
            // qity 제한을 둔다.
            Utils.showToastShort(this, getString(R.string.alert_tv_over_1));
            return;
        }

        usageDetailProd.setOrdQty(iQty + "");

        Bundle b = new Bundle();
        // The request code and itemIndex together tell the caller which request finished and which
        // list entry was edited.
        b.putIntArray("codeAndIndex", new int[] {ServiceDetailProdActivity.REQ_CODE_11, itemIndex});
        Intent i = new Intent();
        i.putExtras(b);
        setResult(RESULT_OK, i);

        finish();
    }

    private void showOrdQty() {
        if (usageDetailProd != null) {
            quantityEdit.setText(usageDetailProd.getOrdQty());
        }
    }
}
