/*
 * Shows the detail of a return payment from the usage detail held by UsageManager. initViews binds
 * the text views and then calls showPaymentInfo, which fills them. It writes status, method,
 * approval number, the return delivery fee and return fee in both currencies, and the point,
 * coupon and total amounts. The point, coupon and total rows take a dollar suffix when the
 * settlement way code is 00036 and the won string otherwise.
 */
package com.mibenia.ehanex.payment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.usage.UsageManager;

public class PaymentCompleteReturnActivity extends CommunicationBaseActivity {

    /**
     * Bound in initViews; showPaymentInfo only sets their text.
     */
    private TextView methodView, numView,
                     retBuyFeeUsd, retBuyFee, retTaxUsd, retTax,
                     retShippingUsd, retShipping, retDeliFeeUsd, retDeliFee,
                     retFeeUsd, retFee, pointView,
                     couponView, totalView, statusView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        register(this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment_return_complete;
    }


    @Override
    protected void initViews() {
        ((TextView)findViewById(R.id.tvTitle)).setText(getString(R.string.ret_detail));
        ((TextView)findViewById(R.id.tvTitle)).setGravity(Gravity.CENTER_HORIZONTAL);

        ImageButton btnRightOption = (ImageButton) findViewById(R.id.btnRight);
        btnRightOption.setVisibility(View.GONE);

        CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
        footer.setButtonOn(R.id.ivUsage);

        statusView = (TextView) findViewById(R.id.tvStatus);
        methodView = (TextView) findViewById(R.id.tvMethod);
        numView = (TextView) findViewById(R.id.tvNum);
        retBuyFeeUsd = (TextView)findViewById(R.id.tvRetBuyFeeUsd);
        retBuyFee = (TextView)findViewById(R.id.tvRetBuyFee);
        retTaxUsd = (TextView)findViewById(R.id.tvRetTaxUsd);
        retTax = (TextView)findViewById(R.id.tvRetTax);
        retShippingUsd = (TextView)findViewById(R.id.tvRetShippingUsd);
        retShipping = (TextView)findViewById(R.id.tvRetShipping);
        retDeliFeeUsd = (TextView)findViewById(R.id.tvRetDeliFeeUsd);
        retDeliFee = (TextView)findViewById(R.id.tvRetDeliFee);

        retDeliFeeUsd = (TextView) findViewById(R.id.tvRetDeliFeeUsd);
        retDeliFee = (TextView) findViewById(R.id.tvRetDeliFee);

        retFeeUsd = (TextView) findViewById(R.id.tvRetFeeUsd);
        retFee = (TextView) findViewById(R.id.tvRetFee);

        pointView = (TextView) findViewById(R.id.tvPoint);
        couponView = (TextView) findViewById(R.id.tvCpn);
        totalView = (TextView) findViewById(R.id.tvTotal);

        // Loaded before showPaymentInfo, which reads it in its first statement.
        usageDetail = UsageManager.getInstance().getUsageDetail();

        showPaymentInfo();
    }

    private void showPaymentInfo() {
        String moneyStr;
        // The suffix chosen here applies only to the point, coupon and total rows. The return fee
        // rows always show a dollar prefix plus a bracketed amount followed by the no_space_won
        // string.
        if (usageDetail.getSettWayCd().equals("00036")) {
            moneyStr = " $";
        } else {
            moneyStr = getString(R.string.won);
        }
        // order type "C" also shows the returned commission, tax and shipping
        if ("C".equals(usageDetail.getOrd_type_cd())) {
            // The extra block is made visible only for type C; for other types its visibility
            // stays as the layout sets it.
            findViewById(R.id.llRetBuyInfo).setVisibility(View.VISIBLE);
            retBuyFeeUsd = (TextView)findViewById(R.id.tvRetBuyFeeUsd);
            retBuyFeeUsd.setText("$ " + usageDetail.getBuy_commission_usd());
            retBuyFee = (TextView)findViewById(R.id.tvRetBuyFee);
            retBuyFee.setText("( " + usageDetail.getBuy_commission() + getString(R.string.no_space_won) + ")");
            retTaxUsd = (TextView)findViewById(R.id.tvRetTaxUsd);
            retTaxUsd.setText("$ " + usageDetail.getUs_sales_tax_usd());
            retTax = (TextView)findViewById(R.id.tvRetTax);
            retTax.setText("( " + usageDetail.getUs_sales_tax() + getString(R.string.no_space_won) + ")");
            retShippingUsd = (TextView)findViewById(R.id.tvRetShippingUsd);
            retShippingUsd.setText("$ " + usageDetail.getInternal_deli_fee_usd());
            retShipping = (TextView)findViewById(R.id.tvRetShipping);
            retShipping.setText("( " + usageDetail.getInternal_deli_fee() + getString(R.string.no_space_won) + ")");
        }
        statusView.setText(usageDetail.getPayStatusNm());
        methodView.setText(usageDetail.getSettWayNm());
        numView.setText(usageDetail.getAdmtSno());
        // The dollar rows show the return delivery fee and return fee in dollars,
        // the won rows in won.
        retDeliFeeUsd.setText("$" + usageDetail.getRet_edi_deli_fee_usd());
        retDeliFee.setText("(" +usageDetail.getRet_edi_deli_fee() + getString(R.string.no_space_won) + ")");
        retFeeUsd.setText("$"+usageDetail.getRet_fee_usd());
        retFee.setText("(" + usageDetail.getRet_fee() + getString(R.string.no_space_won) + ")");
        // Point, coupon and total are shown as returned by usageDetail, with no number formatting
        // applied.
        pointView.setText(usageDetail.getPointUseAmt() + moneyStr);
        couponView.setText(usageDetail.getDiscountFee() + moneyStr);
        totalView.setText(usageDetail.getTotSettAmt() + moneyStr);
    }
}
