/*
 * Edits the order's total shipping amount stored on the shared Service. loadDetail captures the
 * Service singleton, swaps the descBody3View text for bound_gubun 00008, installs a character
 * filter, and shows the currency symbol and the saved amount. submit copies the inherited
 * shippingPrice back to the Service and returns RESULT_OK without extras.
 */
package com.mibenia.ehanex.productdetail.ex;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.productdetail.ProductShippingActivity;
import com.mibenia.ehanex.vo.Service;

import java.util.regex.Pattern;

/**
 * 상품 - 배송비
 *
 */
public class ProductShippingActivityEx extends ProductShippingActivity {
    private Service service;

    private void loadShippingAmount() {
        if (service.getTotShippingAmt() != null) {
            shippingEdit.setText(service.getTotShippingAmt());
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
        // Declared final so the anonymous filter can capture it; the filter keeps using this value
        // read once at load, not a later one from the Service.
        final String boundGubun = service.getBound_gubun();

        if ("00008".equals(boundGubun)){
            descBody3View.setText(R.string.desc_ord_price_3_uk);
        }

        InputFilter[] filters = new InputFilter[1];
        // Each inserted chunk is tested on its own. For 00002 and 00004 only digits and spaces
        // pass; otherwise dots pass too. A rejected chunk is replaced with nothing and no toast is
        // shown. An empty source is returned as is. Since dest is ignored, several dots can build
        // up across separate inputs, for example "1." then ".2".
        filters[0] = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // 00002, 00004 경우만 숫자만 입력받게 함
                if(source.equals(""))
                    return source;

                if ("00002".equals(boundGubun) || "00004".equals(boundGubun)) {
                    Pattern pattern = Pattern.compile("[0-9 ]+");
                    boolean ok = pattern.matcher(source.toString()).matches();

                    if(ok) {
                        return source;
                    }
                }else{
                    Pattern pattern = Pattern.compile("[0-9. ]+");
                    boolean ok = pattern.matcher(source.toString()).matches();

                    if(ok) {
                        return source;
                    }
                }

                return "";
            }
        };

        shippingEdit.setFilters(filters);
        backButton.setEnabled(true);
        unitText.setText(OrderUtil.getCurrencySymbol(boundGubun));
        loadShippingAmount();
    }

    @Override
    protected void submit() {
        // Guards a call that comes before loadDetail has set service.
        if (service == null) {
            Toast.makeText(this, getString(R.string.invalid_req), Toast.LENGTH_SHORT).show();
            return;
        }

        service.setTotShippingAmt(shippingPrice);

        setResult(RESULT_OK);
        finish();
    }
}
