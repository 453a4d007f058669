package com.mibenia.ehanex.productdetail.ex;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Toast;

import com.valtarel.sdk.common.util.StringUtil;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.productdetail.ProductPriceQuantityActivity;
import com.mibenia.ehanex.service.ServiceDetailProdActivity;
import com.mibenia.ehanex.vo.Service;
import com.mibenia.ehanex.vo.ServiceDetailProd;
import com.mibenia.ehanex.vo.UsageDetailProd;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Subclass that fills and saves price and quantity for one product picked by the "index" extra;
 * the bound code from Service decides whether decimals are allowed.
 */
public class ProductPriceQuantityActivityEx extends ProductPriceQuantityActivity {
    private Service service;

    /**
     * 상품 데이터로 가격, 수량 입력란을 채운다.
     */
    private void fillFromDetail() {
        if(null != serviceDetail){
            if(serviceDetail.getStatus() !=null && serviceDetail.getStatus().equals("Y") &&
                StringUtil.isEmpty(serviceDetail.getJehuPrice())) {
                // A stored price of exactly "0" shows as an empty field rather than "0"; a price
                // like "0.00" is still shown as is.
                if(serviceDetail.getProd_price().equals("0")){
                    moneyEdit.setText("");
                }else {
                    moneyEdit.setText(serviceDetail.getProd_price());
                }
                quantityEdit.setText(serviceDetail.getOrdQty());
            }else{
                moneyEdit.setText(serviceDetail.getJehuPrice());
                quantityEdit.setText(serviceDetail.getOrdQty());
            }
            // Reads service, so this must run after initDetail has assigned it.
            currencyText.setText("("+OrderUtil.getCurrencyCode(service.getBound_gubun())+"/"+getString(R.string.per)+")");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        CommonFooterDef ivFooter = (CommonFooterDef)findViewById(R.id.common_footer_def);
        ivFooter.setButtonOn(R.id.ivServiceApplication);
    }

    @Override
    protected void readInput() {
        // Rounds rather than cuts: for 00002/00004 "12.6" becomes "13", otherwise "12.345" becomes
        // "12.35". A lone "." or "1.2.3" passes the input filter; it is taken as 0, which
        // validatePrice refuses.
        price = moneyEdit.getText().toString().trim();

        if (price != null && price.length() > 0) {
            float fPrice;
            try {
                fPrice = Float.parseFloat(price);
            } catch (NumberFormatException e) {
                fPrice = 0;
            }

            // 00002, 00004 경우만 소수점 처리 뺀다.
            if ("00002".equals(service.getBound_gubun()) || "00004".equals(service.getBound_gubun())) {
                // 소수점 이하를 삭제.
                price = String.format("%.0f", fPrice);
            } else {
                // 소수점 이하 2자리만 입력 받는다
                price = String.format(Locale.US, "%.2f", fPrice);
            }
        }

        quantity = quantityEdit.getText().toString().trim();
    }

    @Override
    protected void initDetail() {
        // Must run first: the input filter and fillFromDetail both read service.
        service = Service.getInstance();

        if("00002".equals(service.getBound_gubun())){
            currencyText.setTextAppearance(this, R.style.grayText15_2);
        }

        InputFilter[] filters = new InputFilter[2];
        // The limit counts every character, dots included, so "1234567.89" already uses all 10.
        filters[0] = new InputFilter.LengthFilter(10);	// 최대 10 자리

        filters[1] = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // 00002, 00004 경우만 숫자만 입력받게 함
                if(source.equals(""))
                    return source;

                if ("00002".equals(service.getBound_gubun()) || "00004".equals(service.getBound_gubun())) {
                    // For these two bounds only digits and spaces may be typed, so the price stays
                    // whole; other bounds also allow dots.
                    Pattern pattern = Pattern.compile("[0-9 ]+");
                    boolean ok = pattern.matcher(source.toString()).matches();

                    if(ok)
                        return source;

                    Utils.showToastShort(ProductPriceQuantityActivityEx.this, getString(R.string.input_money_number));
                    // Returning an empty string drops the whole typed chunk, so one bad character
                    // in a paste rejects all of it.
                    return "";
                }

                Pattern pattern = Pattern.compile("[0-9. ]+");
                boolean ok = pattern.matcher(source.toString()).matches();

                if(ok)
                    return source;

                Utils.showToastShort(ProductPriceQuantityActivityEx.this, getString(R.string.input_money_number));

                return "";
            }
        };

        moneyEdit.setFilters(filters);
        itemIndex = getIntent().getIntExtra("index", -1);
        // An index of -1 is passed to getProd when the extra is missing; a null result is
        // left for save to report.
        serviceDetail = Service.getInstance().getProd(itemIndex);
        LogUtil.info("NLC", "ProductPriceQuantityEX : " + String.valueOf(serviceDetail));
        backButton.setEnabled(true);

        fillFromDetail();
        // A category limited to 1 fixes the quantity at 1 and locks the field.
        if(serviceDetail != null && serviceDetail.getMax_qty() != null &&  serviceDetail.getMax_qty().equals("1")){
            LogUtil.info("NLC", "ProductPriceQuantityEX? : " + serviceDetail.toString());
            LogUtil.info("NLC","ProductPriceQuantity maxqty : "+serviceDetail.getMax_qty());
            quantityEdit.setText(serviceDetail.getMax_qty());
            quantityEdit.setEnabled(false);
        }
    }

    @Override
    protected void save() {
        // Validation runs before the null check, so validatePrice cannot rely on serviceDetail.
        if(!validatePrice(service.getBound_gubun())) {
            return;
        }

        if (serviceDetail == null) {
            Toast.makeText(this, getString(R.string.err_input_prod_info), Toast.LENGTH_SHORT).show();
            return;
        }

        // The cap only applies when status is "Y" and max_qty is set and not "0"; both values
        // must be whole numbers or parsing throws.
        if (serviceDetail.getStatus() != null && serviceDetail.getStatus().equals("Y") &&
            serviceDetail.getMax_qty() != null && !serviceDetail.getMax_qty().equals("0") &&
            Integer.parseInt(quantityEdit.getText().toString()) > Integer.parseInt(serviceDetail.getMax_qty())) {

            showMessage(String.format(getString(R.string.fixing_max),
                    serviceDetail.getProdCategoryNm(), serviceDetail.getMax_qty()));
            return;
        }

        //상품쪽 가격을 저장해줬다.
        serviceDetail.setJehuPrice(price);

        // quantity is the trimmed text taken in readInput, while the check above parses the
        // raw field text.
        int iQty = Integer.parseInt(quantity);

        String prodCat = serviceDetail.getProdCategory();
        // Special service codes allow at most one unit.
        if (OrderUtil.isSpecialServiceCode(prodCat) && iQty > 1) {
            // qity 제한을 둔다.
            Utils.showToastShort(this, getString(R.string.alert_tv_over_1));
            return;
        }


        serviceDetail.setOrdQty(iQty + "");

        Bundle b = new Bundle();
        // The caller reads this pair to learn which request finished and which list row changed.
        b.putIntArray("codeAndIndex", new int[] {ServiceDetailProdActivity.REQ_PRICE_QTY, itemIndex});
        Intent i = new Intent();
        i.putExtras(b);
        setResult(RESULT_OK, i);

        finish();
    }

    @Override
    protected boolean exceedsLimit(String qty) {
        boolean isOver = false;
        String prodCat = serviceDetail == null ? null : serviceDetail.getProdCategory();

        //ArrayList온걸 죄다 체크해서 총합을 구함
        // 15 개 이상은 수정 할 수 없다.
        ArrayList<ServiceDetailProd> arrProd;
        arrProd = Service.getInstance().getArrProd();

        if (!TextUtils.isEmpty(prodCat) && "38".equals(prodCat)) {
            int totalQty = 0;

            for (int i = 0; i < arrProd.size(); i++) {

                // The row being edited is skipped so its old quantity is not counted twice.
                if(itemIndex != i){
                    UsageDetailProd prod = arrProd.get(i);

                    if (!TextUtils.isEmpty(prod.getOrdQty())) {
                        totalQty = totalQty + Integer.parseInt(prod.getOrdQty());
                    }
                }
            }

            if (totalQty + Integer.parseInt(qty) >= 15) {
                isOver = true;
            }
        }
        return isOver;
    }
}
