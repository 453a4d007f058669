/*
 * Edits the order's total sales tax stored on the shared Service. loadDetail captures the Service
 * singleton, swaps the descBody3View text for bound_gubun 00008, and installs a character filter
 * on the tax field. loadTaxAmount then shows the currency symbol and any saved amount.
 * saveTaxAmount runs the inherited validateInput and, if service is set, stores taxValue and
 * returns RESULT_OK without extras.
 */
package com.mibenia.ehanex.productdetail.ex;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.productdetail.ProductTaxActivity;
import com.mibenia.ehanex.vo.Service;

import java.util.regex.Pattern;

/**
 * 상품 - 세금
 *
 */
public class ProductTaxActivityEx extends ProductTaxActivity {
    private Service service;

    private void loadTaxAmount() {
        if (service.getBound_gubun() != null) {
            unitText.setText(OrderUtil.getCurrencySymbol(service.getBound_gubun()));
        }

        if (service.getTotSalesTaxAmt() != null) {
            taxEdit.setText(service.getTotSalesTaxAmt());
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        CommonFooterDef ivFooter = (CommonFooterDef)findViewById(R.id.common_footer_def);
        ivFooter.setButtonOn(R.id.ivServiceApplication);
    }

    @Override
    protected void loadDetail() {
        service = Service.getInstance();
        final String boundGubun = service.getBound_gubun();

        if ("00008".equals(boundGubun)){
            descBody3View.setText(R.string.desc_ord_price_3_uk);
        }

        InputFilter[] filters = new InputFilter[1];
        // Each typed or pasted chunk is tested alone: digits and spaces for 00002 and 00004, and
        // digits, dots and spaces otherwise. A rejected chunk is replaced with nothing and no
        // message is shown. Because dest is ignored, several dots can still build up across
        // separate inputs.
        filters[0] = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // 00002, 00004 경우만 숫자만 입력받게 함
                if(source.equals("")) {
                    return source;
                }

                if ("00002".equals(boundGubun) || "00004".equals(boundGubun)) {
                    Pattern pattern = Pattern.compile("[0-9 ]+");
                    boolean ok = pattern.matcher(source.toString()).matches();

                    if(ok) {
                        return source;
                    }
                } else {
                    Pattern pattern = Pattern.compile("[0-9. ]+");
                    boolean ok = pattern.matcher(source.toString()).matches();

                    if(ok) {
                        return source;
                    }
                }

                return "";
            }
        };

        taxEdit.setFilters(filters);

        backButton.setEnabled(true);
        loadTaxAmount();
    }

    @Override
    protected void saveTaxAmount() {
        if (!validateInput()) {
            return;
        }

        // Validation runs first, so an input error is reported even when service is unset; only
        // valid input reaches this check.
        if (service == null) {
            Toast.makeText(this, getString(R.string.invalid_req), Toast.LENGTH_SHORT).show();
            return;
        }

        service.setTotSalesTaxAmt(taxValue);

        setResult(RESULT_OK);
        finish();
    }
}
