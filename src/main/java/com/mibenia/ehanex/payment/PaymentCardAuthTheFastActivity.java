/*
 * Shows up to three discount-card radio buttons and sends a card authentication request for the
 * chosen card. Each button is hidden when its use flag from the launching intent is N. The fee and
 * promotion values from the extras go unchanged to the request builder picked by the card code.
 * The reply comes back through onMessage, which parses it and hands it to handleAuthResult. On
 * success the recalculated fee values and the card code are returned with RESULT_OK and the screen
 * closes. Only the radio group listener sets the card code field, so authentication needs a
 * selection first.
 */
package com.mibenia.ehanex.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mibenia.ehanex.LoginActivity;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.WebCallback;
import com.mibenia.ehanex.functional.WebInterface;
import com.mibenia.ehanex.functional.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick one of the discount cards and requests its authentication.
 * On success the recalculated fees are returned to the caller.
 */
public class PaymentCardAuthTheFastActivity extends CommunicationBaseActivity implements View.OnClickListener, WebCallback, RadioGroup.OnCheckedChangeListener {


    /**
     * Order and fee values copied from the intent extras in initViews and forwarded as they are to
     * each request builder; nothing in this class changes them afterwards.
     */
    private String ediGrpSno;
    private String totEdiDeliFee;
    private String discountFee;
    private String hapPackingFee;
    private String etcCommission;

    private String buyCommission;
    private String promotionId;
    private String repPromotionId;

    /**
     * Flags read from the extras; only the exact value N hides the matching radio button, and any
     * other value leaves it shown.
     */
    private String hanaVivaeCardUseYn;
    private String happyMobiCardUseYn;
    private String hanaWideCardUseYn;
    /**
     * Code of the selected card, written only by onCheckedChanged; while it is empty the auth
     * button shows a toast instead of sending anything.
     */
    private String cardCd;
    /**
     * True only when the caller passed one of the three known card codes; it decides whether the
     * cancel button may close the screen.
     */
    private boolean cardPreselected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        register(this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment_card_auth_thefast;
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.hana_viva));

        CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
        int id = R.id.ivUsage;
        footer.setButtonOn(id);

        // The extras are read without a null check, so the caller must always start this screen
        // with them.
        Bundle extras = getIntent().getExtras();
        ediGrpSno = extras.getString("edi_grp_sno");
        totEdiDeliFee = extras.getString("tot_edi_deli_fee");
        discountFee = extras.getString("discount_fee");
        hapPackingFee = extras.getString("hap_packing_fee");
        etcCommission = extras.getString("etc_commission");
        buyCommission = extras.getString("buy_commission");
        hanaVivaeCardUseYn = extras.getString("hana_vivae_card_use_yn");
        happyMobiCardUseYn = extras.getString("happy_mobi_card_use_yn");
        hanaWideCardUseYn = extras.getString("hana_wide_card_use_yn");

        promotionId = extras.getString("promotion_id");
        repPromotionId = extras.getString("repPromotion_id");

        ImageButton btnRightOption = (ImageButton) findViewById(R.id.btnRight);
        btnRightOption.setVisibility(View.GONE);

        Button btnAuth = (Button) findViewById(R.id.btnAuth);
        btnAuth.setOnClickListener(this);

        Button btnAuthCancel = (Button) findViewById(R.id.btnAuthCancel);
        btnAuthCancel.setOnClickListener(this);

        // The listener is registered before the preselection below, so setChecked there also runs
        // onCheckedChanged and fills the cardCd field.
        RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(this);

        RadioButton rbHANA = (RadioButton) findViewById(R.id.rbHANA);
        if ( hanaVivaeCardUseYn.equals("N") ) {
            rbHANA.setVisibility(View.GONE);
        }

        RadioButton rbHappy = (RadioButton) findViewById(R.id.rbHappy);
        // When the second card is hidden, the first button takes a combined label instead of its
        // own.
        if ( happyMobiCardUseYn.equals("N") ) {
            rbHappy.setVisibility(View.GONE);
            rbHANA.setText(R.string.hana_viva_happy);
        }

        RadioButton rbHanaWideTraffic = (RadioButton) findViewById(R.id.rbHanaWideTraffic);
        if ( hanaWideCardUseYn.equals("N") ) {
            rbHanaWideTraffic.setVisibility(View.GONE);
        }

        // This local cardCd only picks which button to check, and the field is filled through the
        // group listener. A code that is not one of the three leaves nothing checked and
        // cardPreselected false.
        String cardCd = getIntent().getExtras().getString("cardCd");
        if ( "00007".equals(cardCd) ) {
            rbHANA.setChecked(true);
            cardPreselected = true;
        } else if ( "00009".equals(cardCd) ) {
            rbHappy.setChecked(true);
            cardPreselected = true;
        } else if ( "00011".equals(cardCd) ) {
            rbHanaWideTraffic.setChecked(true);
            cardPreselected = true;
        }

        prepareProgressDialog(getString(R.string.process_data));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each radio button id to the card code used when building the request; any other id
        // leaves cardCd unchanged.
        switch (checkedId) {
            case R.id.rbHANA:
                cardCd = "00007";
                break;
            case R.id.rbHanaWideTraffic:
                cardCd = "00011";
                break;
            case R.id.rbHappy:
                cardCd = "00009";
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAuth:
                if ( TextUtils.isEmpty(cardCd) ) {
                    Utils.showToastShort(this, getString(com.mibenia.ehanex.R.string.plz_select_card));
                } else {
                    String request = "";
                    // Each card code picks its own RequestBuilder method with identical arguments.
                    // The new WebInterface gets this activity as its WebCallback, so the reply is
                    // handled in onMessage.
                    if ( cardCd.equals("00007") ) {
                        request = RequestBuilder.buildBinCommissionRequest(this, "", ediGrpSno, totEdiDeliFee, discountFee, hapPackingFee, etcCommission, buyCommission, promotionId, repPromotionId);
                        webInterface = new WebInterface(this,request, this);
                    } else if ( cardCd.equals("00009") ) {
                        request = RequestBuilder.buildBinSettlementRequest(this, "", ediGrpSno, totEdiDeliFee, discountFee, hapPackingFee, etcCommission, buyCommission, promotionId, repPromotionId);
                        webInterface = new WebInterface(this,request, this);
                    } else if ( cardCd.equals("00011") ) {
                        request = RequestBuilder.buildBinSettlementV2Request(this, "", ediGrpSno, totEdiDeliFee, discountFee, hapPackingFee, etcCommission, buyCommission, promotionId, repPromotionId);
                        webInterface = new WebInterface(this,request, this);
                    }
                }
                break;

            case R.id.btnAuthCancel:
                // Cancelling is allowed only when a card came preselected; the caller then gets
                // RESULT_OK with null data, unlike a successful auth, which carries the new fees.
                if ( cardPreselected ) {
                    setResult(RESULT_OK, null);
                    finish();
                } else {
                    Utils.showToastShort(this, getString(com.mibenia.ehanex.R.string.cannot_cancel_auth));
                }
                break;
        }
    }

    @Override
    public void onMessage(String msg) {
        try {
            // The reply must contain data, msg, type and code; if any key is missing a
            // JSONException is thrown and the parse-error toast is shown.
            JSONObject obj = new JSONObject(msg);
            JSONObject dataObj = obj.getJSONObject("data");
            String resultMsg = obj.getString("msg");
            handleAuthResult(obj.getString("type"), obj.getInt("code"), dataObj, resultMsg);
        } catch (JSONException e) {
            Log.e("Common", "onPostReceive JSONException: " + e.getMessage());
            Utils.showToastShort(PaymentCardAuthTheFastActivity.this, getString(com.mibenia.ehanex.R.string.json_parse_exception));
        } catch (Exception e) {
            Log.e("Common", "onPostReceive Exception: " + e.getMessage());
            Utils.showToastShort(PaymentCardAuthTheFastActivity.this, getString(com.mibenia.ehanex.R.string.exception));
        } finally {
            // Runs on every outcome, so the progress dialog closes after both success and error.
            progressDialog.dismiss();
        }
    }

    private void handleAuthResult(String cmdCode, int code, JSONObject dataObj, String resultMsg) throws JSONException {
        // return LoginActivity
        if ( code == -5 ) {
            // Code -5 clears the task and restarts at LoginActivity, skipping all other handling.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK) ;
            startActivity(intent);
            finish();
            return;
        }

        // When OrderUtil.isZeroValue rejects the code, only the server msg is shown; cert_code is
        // read only in the other branch.
        if (!OrderUtil.isZeroValue(code)) {
            Toast.makeText(PaymentCardAuthTheFastActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
        } else {
            String certCode = dataObj.getString("cert_code");
            // cert_code 00 returns the fees and closes, 01 shows the failure toast, and any other
            // value keeps the screen open without a message.
            if( "00".equals(certCode) ) {
                Toast.makeText(PaymentCardAuthTheFastActivity.this, getString(R.string.success_auth), Toast.LENGTH_SHORT).show();

                String displayDiscountFee1 = dataObj.getString("display_discount_fee1");
                String displayDiscountFee2 = dataObj.getString("display_discount_fee2");
                String displayDiscountFee3 = dataObj.getString("display_discount_fee3");
                String discountFee = dataObj.getString("discount_fee");
                String buyCommission = dataObj.getString("buy_commission");
                String totalAmt = dataObj.getString("totalAmt");

                // Empty amounts are normalised so the caller never receives an empty string; for
                // example display_discount_fee2 = "" is returned as "0".
                displayDiscountFee1 = valueOrZero(displayDiscountFee1);
                displayDiscountFee2 = valueOrZero(displayDiscountFee2);
                displayDiscountFee3 = valueOrZero(displayDiscountFee3);
                discountFee         = valueOrZero(discountFee);
                buyCommission       = valueOrZero(buyCommission);
                totalAmt            = valueOrZero(totalAmt);

                Intent data = new Intent();
                data.putExtra("display_discount_fee1", displayDiscountFee1);
                data.putExtra("display_discount_fee2", displayDiscountFee2);
                data.putExtra("display_discount_fee3", displayDiscountFee3);
                data.putExtra("discount_fee", discountFee);
                data.putExtra("buy_commission", buyCommission);
                data.putExtra("totalAmt", totalAmt);
                // The chosen card code is returned alongside the fees it produced.
                data.putExtra("cardCd", cardCd);

                setResult(RESULT_OK, data);
                finish();
            } else if( "01".equals(certCode) ) {
                Toast.makeText(PaymentCardAuthTheFastActivity.this, getString(R.string.fail_auth), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns "0" for null or empty input and the value unchanged otherwise, e.g. "1200" stays
     * "1200".
     */
    private String valueOrZero(String value) {
        if ( value == null || value.length() == 0 ) {
            value = "0";
        }
        return value;
    }
}
