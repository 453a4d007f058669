/*
 * Shows the details of one completed payment, taken from the usage detail held by UsageManager.
 * The ordDataComp extra chooses the section: 1 fills the delivery payment block and hides the buy
 * block, 2 does the reverse, and 0 closes the screen. Each section is filled only when its
 * completion flag is Y and hidden otherwise. Amounts get a dollar suffix when the settlement way
 * code is 00036 and the won string otherwise.
 */
package com.mibenia.ehanex.payment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.usage.UsageManager;

public class PaymentCompleteActivity extends CommunicationBaseActivity {

    /**
     * Each section's layout and its text views are looked up once in initViews and filled later by
     * showPaymentInfo.
     */
    private LinearLayout buyPaymentLayout, deliveryPaymentLayout;
    private TextView buyMethod, buyBankName, buyPaymentDate, buyPaymentNumber, buyMoney, buyStatus;
    private TextView deliveryMethod, deliveryBankName, deliveryPaymentDate, deliveryPaymentNumber, deliveryShipping, deliveryStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        register(this, false);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment_complete;
    }


    @Override
    protected void initViews() {
        ((TextView)findViewById(R.id.tvTitle)).setText(getString(R.string.payment_title));
        ((TextView)findViewById(R.id.tvTitle)).setGravity(Gravity.CENTER_HORIZONTAL);

        ImageButton btnRightOption = (ImageButton) findViewById(R.id.btnRight);
        // The right-hand title button closes the screen.
        btnRightOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
        int id = R.id.ivUsage;
        footer.setButtonOn(id);

        buyPaymentLayout = (LinearLayout) findViewById(R.id.llBuyPayment);
        buyMethod = (TextView) findViewById(R.id.tvBMethod);
        buyBankName = (TextView) findViewById(R.id.tvBBankName);
        buyPaymentDate = (TextView) findViewById(R.id.tvBPaymentDate);
        buyPaymentNumber = (TextView) findViewById(R.id.tvBPaymentNumber);
        buyMoney = (TextView) findViewById(R.id.tvBMoney);
        buyStatus = (TextView) findViewById(R.id.tvBStatus);

        deliveryPaymentLayout = (LinearLayout) findViewById(R.id.llDeliveryPayment);
        deliveryMethod = (TextView) findViewById(R.id.tvDMethod);
        deliveryBankName = (TextView) findViewById(R.id.tvDBankName);
        deliveryPaymentDate = (TextView) findViewById(R.id.tvDPaymentDate);
        deliveryPaymentNumber = (TextView) findViewById(R.id.tvDPaymentNumber);
        deliveryShipping = (TextView) findViewById(R.id.tvDShipping);
        deliveryStatus = (TextView) findViewById(R.id.tvDStatus);

        // usageDetail must be loaded before showPaymentInfo runs, because every filled branch
        // reads it.
        usageDetail = UsageManager.getInstance().getUsageDetail();

        showPaymentInfo();
    }

    private void showPaymentInfo() {
        // A missing extra defaults to 0, which finishes the activity without filling anything.
        int whichOrdCmpl = getIntent().getIntExtra("ordDataComp", 0);
        String moneyStr;
        if (whichOrdCmpl == 0) {
            finish();
        } else if (whichOrdCmpl == 1) {
            // Delivery Payment
            if ("Y".equals(usageDetail.getOrderDataComp1())) {
                deliveryMethod.setText(usageDetail.getSettWayNm());

                deliveryBankName.setText(usageDetail.getBankNm());
                deliveryPaymentDate.setText(usageDetail.getSettYmdh());

                // The payment number prefers admtSno and falls back to bbookNo when admtSno is
                // null or empty.
                if (usageDetail.getAdmtSno() != null && !usageDetail.getAdmtSno().equals("")) {
                    deliveryPaymentNumber.setText(usageDetail.getAdmtSno());
                } else {
                    deliveryPaymentNumber.setText(usageDetail.getBbookNo());
                }

                // The settlement way code sets the suffix for both the amount row and the point
                // row, e.g. code 00036 with an amount of 1500 gives "1500 $".
                if (usageDetail.getSettWayCd().equals("00036")) {
                    moneyStr = " $";
                } else {
                    moneyStr = getString(R.string.won);
                }

                deliveryShipping.setText(usageDetail.getTotSettAmt() + moneyStr);
                deliveryStatus.setText(usageDetail.getPayStatusNm());
                // The point row is made visible only for a filled section; the point amount goes
                // through Utils.formatLong before the suffix is added.
                findViewById(R.id.rlDPoint).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.tvDPoint)).setText(Utils.formatLong(usageDetail.getPointUseAmt()) + moneyStr);
            } else {
                deliveryPaymentLayout.setVisibility(View.GONE);
            }
            // The buy block is hidden whatever the flag, so at most the delivery section shows.
            buyPaymentLayout.setVisibility(View.GONE);
        } else if (whichOrdCmpl == 2) {
            // buy Payment
            if (usageDetail.getOrderDataComp2().equals("Y")) {
                buyMethod.setText(usageDetail.getFstSettWayNm());

                buyBankName.setText(usageDetail.getFstBankNm());
                buyPaymentDate.setText(usageDetail.getFstSettYmdh());

                // Same fallback as in the delivery branch, using the first-payment fields.
                if (usageDetail.getFstAdmtSno() != null && !usageDetail.getFstAdmtSno().equals("")) {
                    buyPaymentNumber.setText(usageDetail.getFstAdmtSno());
                } else {
                    buyPaymentNumber.setText(usageDetail.getFstBbookNo());
                }

                if (usageDetail.getFstSettWayCd().equals("00036")) {
                    moneyStr = " $";
                } else {
                    moneyStr = getString(R.string.won);
                }

                buyMoney.setText(usageDetail.getFstTotSettAmt() + moneyStr);
                buyStatus.setText(usageDetail.getFstPayStatusNm());
                findViewById(R.id.rlBPoint).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.tvBPoint)).setText(Utils.formatLong(usageDetail.getPointUseAmt()) + moneyStr);
            } else {
                buyPaymentLayout.setVisibility(View.GONE);
            }
            // The delivery block is hidden here, mirroring the branch above.
            deliveryPaymentLayout.setVisibility(View.GONE);
        }
    }
}
