/*
 * Lets the user enter tax, shipping and discount for the shared Service order and shows a running
 * total that includes the sum of the order's product prices. loadOrderData puts saved amounts back
 * into the fields and adds up price times quantity for each product. Each field change re-parses
 * its amount and calls updateTotalPrice. The right header button checks that the total is
 * positive, writes the four amounts back into Service as strings and finishes with RESULT_OK.
 * boundGubun, read once from Service, decides between whole and decimal amounts, the currency
 * symbol and whether the tax row shows.
 */
package com.mibenia.ehanex.service;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.BaseActivity;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.vo.Service;
import com.mibenia.ehanex.vo.ServiceDetailProd;

import java.util.Locale;

/** This class is obsolete. */
@Deprecated
public class OrderPriceActivity extends BaseActivity implements View.OnClickListener {
    private Service service;

    private EditText totalProductField;
    private EditText taxField;
    private EditText shippingField;
    private EditText discountField;

    private TextView totalPriceView;

    /**
     * Recomputed as productTotal + tax + shipping - discount on every amount change; the total
     * stored in Service is never read back into it.
     */
    private double totalPrice;
    /**
     * Summed with += in loadOrderData, so it relies on starting at 0 and loadOrderData running
     * once per instance.
     */
    private double productTotal;
    private double discountAmount;
    private double shippingAmount;
    private double taxAmount;

    private String currencySign;
    /**
     * Code read from Service; the values 00002 and 00004 switch every amount to whole numbers.
     */
    private String boundGubun;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        register(this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_price_menu;
    }

    @Override
    protected void initViews() {
        service = Service.getInstance();
        boundGubun = service.getBound_gubun();

        TextView title = (TextView) findViewById(R.id.tvTitle);
        title.setText(R.string.product_title_cost);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        findViewById(R.id.btnRight).setOnClickListener(this);
        ((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivServiceApplication);
        ((TextView)findViewById(R.id.descBody1)).setText(Html.fromHtml(getResources().getString(R.string.desc_ord_price_1)));
        ((TextView)findViewById(R.id.descBody2)).setText(Html.fromHtml(getResources().getString(R.string.desc_ord_price_2)));
        TextView descBody3 = (TextView)findViewById(R.id.descBody3);
        // 00008 gets its own third description text.
        if("00008".equals(boundGubun)){
            descBody3.setText(R.string.desc_ord_price_3_uk);
        } else {
            descBody3.setText(R.string.desc_ord_price_3);
        }
        totalProductField = (EditText) findViewById(R.id.etTotProd);
        taxField = (EditText) findViewById(R.id.etTax);
        // The filter judges each inserted chunk as a whole: typing 5 passes, but pasting 5a
        // inserts nothing. In the 00002 and 00004 modes '.' is rejected too, so only digits and
        // spaces get in.
        taxField.setFilters(new InputFilter[] { new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // An empty source, as on deletion, is let through unchanged.
                if (source.equals("")) return source;
                boolean matches;
                if("00002".equals(boundGubun) || "00004".equals(boundGubun)){
                    matches = source.toString().matches("[0-9 ]+");
                } else {
                    matches = source.toString().matches("[0-9. ]+");
                }
                return matches ? source : "";
            } }
        });
        taxField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                String textTemp = text.toString();
                if (textTemp != null && textTemp.length() > 0) {
                    // The filter allows spaces and more than one '.', so input such as "1.2.3"
                    // reaches parseDouble; such unparsable input counts as 0.
                    try {
                        // parseDouble ignores leading and trailing spaces, so " 12 " gives 12.0.
                        taxAmount = Double.parseDouble(textTemp);
                    } catch (NumberFormatException e) {
                        taxAmount = 0;
                    }
                } else {
                    taxAmount = 0;
                }
                updateTotalPrice();
            }
        });

        shippingField = (EditText) findViewById(R.id.etShipping);
        // The shipping field uses the same character rule as the tax field.
        shippingField.setFilters(new InputFilter[] { new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                if (source.equals("")) return source;
                boolean matches;
                if("00002".equals(boundGubun) || "00004".equals(boundGubun)){
                    matches = source.toString().matches("[0-9 ]+");
                } else {
                    matches = source.toString().matches("[0-9. ]+");
                }
                return matches ? source : "";
            } }
        });
        shippingField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                String textTemp = text.toString();
                if (textTemp != null && textTemp.length() > 0) {
                    try {
                        // As with tax, empty or unparsable text counts as 0 before the total is
                        // recalculated.
                        shippingAmount = Double.parseDouble(textTemp);
                    } catch (NumberFormatException e) {
                        shippingAmount = 0;
                    }
                } else {
                    shippingAmount = 0;
                }
                updateTotalPrice();
            }
        });

        discountField = (EditText) findViewById(R.id.etDiscount);
        discountField.setFilters(new InputFilter[] { new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                if (source.equals("")) return source;
                boolean matches;
                if("00002".equals(boundGubun) || "00004".equals(boundGubun)){
                    matches = source.toString().matches("[0-9 ]+");
                } else {
                    matches = source.toString().matches("[0-9. ]+");
                }
                return matches ? source : "";
            } }
        });
        discountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                String textTemp = text.toString();
                if (textTemp != null && textTemp.length() > 0) {
                    try {
                        // A discount larger than the rest of the total drives totalPrice to zero
                        // or below, which shows as 0 and blocks saving.
                        discountAmount = Double.parseDouble(textTemp);
                    } catch (NumberFormatException e) {
                        discountAmount = 0;
                    }
                } else {
                    discountAmount = 0;
                }
                updateTotalPrice();
            }
        });

        TextView signTotProd = (TextView) findViewById(R.id.signTotProd);
        TextView signTax = (TextView) findViewById(R.id.signTax);
        TextView signShipping = (TextView) findViewById(R.id.signShipping);
        TextView signDiscount = (TextView) findViewById(R.id.signDiscount);
        // The same symbol prefixes every amount field and the total.
        currencySign = OrderUtil.getCurrencySymbol(boundGubun);
        signTotProd.setText(currencySign);
        signTax.setText(currencySign);
        signShipping.setText(currencySign);
        signDiscount.setText(currencySign);

        totalPriceView = (TextView) findViewById(R.id.total_price);

        loadOrderData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRight:
                // Nothing is written to Service unless the total is above zero.
                if (!validateTotalPrice()) return;
                if("00002".equals(boundGubun) || "00004".equals(boundGubun)){
                    // Whole-number modes cast to long, which drops any fraction toward zero; a
                    // total of 30.0 is stored as "30".
                    service.setTotSalesTaxAmt(String.valueOf((long)taxAmount));
                    service.setTotShippingAmt(String.valueOf((long)shippingAmount));
                    service.setTotDiscountAmt(String.valueOf((long)discountAmount));
                    service.setTotPrice(String.valueOf((String.valueOf((long)totalPrice))));
                } else {
                    // Decimal modes store the raw doubles, 2.5 as "2.5" and 3 as "3.0", while the
                    // total is fixed to two places with Locale.US, 30.5 as "30.50".
                    service.setTotSalesTaxAmt(String.valueOf(taxAmount));
                    service.setTotShippingAmt(String.valueOf(shippingAmount));
                    service.setTotDiscountAmt(String.valueOf(discountAmount));
                    service.setTotPrice(String.valueOf(String.format(Locale.US, "%.2f", totalPrice)));
                }
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    private void updateTotalPrice() {
        // Products 26.0, tax 2.5, shipping 3 and discount 1 give 26.0 + (2.5 + 3 - 1) = 30.5.
        totalPrice = productTotal + (taxAmount + shippingAmount - discountAmount);
        if (totalPrice <= 0.0) {
            // A zero or negative total is shown as 0, never as a negative amount.
            totalPriceView.setText(currencySign + " 0");
        } else {
            String total;
            if("00002".equals(boundGubun) || "00004".equals(boundGubun)){
                // These display formats use the device's default locale, so the decimal separator
                // can differ from the Locale.US form used when saving.
                total = String.format("%.0f", totalPrice);
            } else {
                total = String.format("%.2f", totalPrice);
            }
            totalPriceView.setText(currencySign + " " + total);
        }
    }

    private boolean validateTotalPrice() {
        if (totalPrice <= 0.0) {
            Utils.showToastShort(this, getString(R.string.err_total_price, OrderUtil.getCurrencySymbol(boundGubun)));
            return false;
        } else {
            return true;
        }
    }

    private void loadOrderData() {
        // setText fires each field's TextWatcher, so these calls run updateTotalPrice while
        // productTotal is still 0; the final updateTotalPrice call below corrects the total once
        // products are summed.
        if (service.getTotSalesTaxAmt() != null) {
            taxField.setText(service.getTotSalesTaxAmt());
        }

        if (service.getTotShippingAmt() != null) {
            shippingField.setText(service.getTotShippingAmt());
        }

        if (service.getTotDiscountAmt() != null) {
            discountField.setText(service.getTotDiscountAmt());
        }
        if (service.getTotPrice() != null) {
            // This saved total shows only until updateTotalPrice at the end replaces it with the
            // recomputed one.
            totalPriceView.setText(currencySign + " " + service.getTotPrice());
        }

        for (int i = 0; i < service.getArrProd().size(); i++) {
            ServiceDetailProd prod = service.getArrProd().get(i);
            // Each product needs a numeric price string, and a missing quantity counts as 1: one
            // product at 10.5 with quantity 2 and one at 5 with none sum to 26.0.
            double prodTotal = Double.parseDouble(prod.getJehuPrice());
            double quantity = 1.0;
            if (prod.getOrdQty() != null) {
                quantity = Double.parseDouble(prod.getOrdQty());
            }
            productTotal += prodTotal * quantity;
        }
        if("00002".equals(boundGubun) || "00004".equals(boundGubun)){
            // %.0f rounds to a whole number; the other branch shows the raw double text, such as
            // "26.0".
            String total = String.format("%.0f", productTotal);
            totalProductField.setText(total+"");
        } else {
            totalProductField.setText("" + productTotal);
        }

        // Hiding the tax row for 00007 and 00008 does not reset taxAmount, which still enters the
        // total.
        if ("00007".equals(boundGubun) ||  "00008".equals(boundGubun)){
            findViewById(R.id.rlTax).setVisibility(View.GONE);
        }
        updateTotalPrice();
    }
}
