/*
 * Card number entry screen for a card chosen by the card_cd extra. "00004" shows the Hana label
 * and "00003" the Shinhan label, and card_cd also goes into the request. VisaActivity starts it
 * for result 1007 and passes on bound_gubun, inspection_option and req_status_cd. requestCardCheck
 * joins the four fields, checks for 16 characters and sends the request through a WebInterface
 * only when the builder returns a non-empty string. handleResponse returns promotion_code with
 * RESULT_OK on a zero code with cert_code "00"; otherwise it shows the server message or, for
 * other cert codes, does nothing.
 */
package com.mibenia.ehanex.visa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebCallback;
import com.mibenia.ehanex.functional.WebInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthVisaActivity extends CommunicationBaseActivity implements
        View.OnClickListener, WebCallback {

    private EditText cardNum1Input;
    private EditText cardNum2Input;
    private EditText cardNum3Input;
    private EditText cardNum4Input;
    /**
     * Card code from the starting intent; it selects the label in initViews and is the last
     * argument passed to the request builder.
     */
    private String cardCd;
    private String boundGubun;
    private String inspectionOption;
    private String reqStatusCd;

    /**
     * The check looks at length alone; four fields of 4 characters give 16 and pass, and any total
     * other than 16 shows the invalid-number toast.
     */
    private boolean isValidCardNumber(String input) {
        return input.length() == 16;
    }

    /**
     * Builds and sends the card check request.
     */
    private void requestCardCheck() {
        String input = cardNum1Input.getText().toString() + cardNum2Input.getText().toString()
                + cardNum3Input.getText().toString() + cardNum4Input.getText().toString();
        if (isValidCardNumber(input)) {
            PrefManager.getInstance().getUserId(this);

            String requestString = RequestBuilder.buildBinRequestStatusCardRequest(this, input,boundGubun,inspectionOption,reqStatusCd,cardCd);
            // TextUtils.isEmpty also covers null, so a null or empty request sends nothing and,
            // unlike the length check, shows no toast.
            if(!TextUtils.isEmpty(requestString)) {
                webInterface = new WebInterface(this, requestString, this);
            }
        } else {
            Toast.makeText(this, getString(R.string.input_valid_cardnum),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 응답 파싱 시작
     */
    @Override
    protected void handleResponse(String type, int code, String msg, String error, JSONObject data) throws JSONException {
        super.handleResponse( type, code, msg, error, data );

        // A nonzero code shows the message; cert_code is read only on success.
        if (!OrderUtil.isZeroValue(code)) {
            Utils.showToastShort(this, msg);
        }else {
            // getString throws JSONException if cert_code or promotion_code is absent, ending the
            // method there. A cert_code other than "00" or "01" takes no action.
            String certCode = data.getString("cert_code");
            if("00".equals(certCode)) {
                String promotionCode = data.getString("promotion_code");
                Intent intent = new Intent();
                // VisaActivity reads this extra in onActivityResult for request 1007 and passes it
                // on to its own caller.
                intent.putExtra("promotion_code", promotionCode);
                setResult(RESULT_OK, intent);
                finish();

            }else if("01".equals(certCode)) {
                Utils.showToastShort(this, msg);
            }
        }
    }

    @Override
    public void onMessage(String message) {
        super.onMessage(message);
        // The progress dialog is closed after the base class has processed the message.
        progressDialog.dismiss();
    }

    @Override
    protected void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.product_title_auth_promotion));

        ((ImageButton) findViewById(R.id.btnRight)).setVisibility( View.GONE);
        ((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivServiceApplication);

        // VisaActivity hands on the req_status_cd its caller gave it.
        cardCd	= getIntent().getExtras().getString("card_cd");
        boundGubun	= getIntent().getExtras().getString("bound_gubun");
        inspectionOption	= getIntent().getExtras().getString("inspection_option");
        reqStatusCd	= getIntent().getExtras().getString("req_status_cd");

        TextView card = (TextView) findViewById(R.id.tvCard);

        // Any other card_cd, including null, leaves tvCard with whatever text the layout gives it.
        if ("00004".equals(cardCd)) {
            card.setText(R.string.hanavisa);
        } else if ("00003".equals(cardCd)) {
            card.setText(R.string.shinhanvisa);
        }

        cardNum1Input = (EditText) findViewById(R.id.etCardNum1);
        cardNum2Input = (EditText) findViewById(R.id.etCardNum2);
        cardNum3Input = (EditText) findViewById(R.id.etCardNum3);
        cardNum4Input = (EditText) findViewById(R.id.etCardNum4);

        ((Button) findViewById(R.id.btnAuth)).setOnClickListener(this);
        prepareProgressDialog(getString(R.string.process_auth_visa));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAuth:
                requestCardCheck();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        register(this, false);
        super.onCreate(savedInstanceState);
    }
@Override
protected int getLayoutId() {
    return R.layout.activity_auth_visa;
}

}
