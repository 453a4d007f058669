/*
 * Shinhan screen that reads a 16-character card number from four fields and submits it through
 * RequestBuilder.buildBinStatusCheckRequest, together with the bound_gubun, inspection_option and
 * req_status_cd extras from its starting intent. initViews loads those extras and binds the auth
 * button, whose click runs requestCardCheck. requestCardCheck hands the built request to a
 * WebInterface that calls back into this activity. In handleResponse, a zero code with cert_code
 * "00" finishes with RESULT_OK and a promotion_code extra, and any nonzero code shows the server
 * message.
 */
package com.mibenia.ehanex.visa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebCallback;
import com.mibenia.ehanex.functional.WebInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthSHVisaActivity extends CommunicationBaseActivity implements
        View.OnClickListener, WebCallback {

    /**
     * Read in order 1 to 4 and concatenated without separators to form the number that is sent.
     */
    private EditText cardNum1Input;
    private EditText cardNum2Input;
    private EditText cardNum3Input;
    private EditText cardNum4Input;
    /**
     * Copied from the starting intent in initViews and forwarded as is; null if the extra was not
     * supplied.
     */
    private String boundGubun;
    private String inspectionOption;
    private String reqStatusCd;

    /**
     * Length is the only test: 16 characters in total pass however they are split across the
     * fields, so 6+2+4+4 is accepted and 4+4+4+3 is not.
     */
    private boolean isValidCardNumber(String input) {
        return input.length() == 16;
    }

    private void requestCardCheck() {
        String inputReq = cardNum1Input.getText().toString() + cardNum2Input.getText().toString()
                + cardNum3Input.getText().toString() + cardNum4Input.getText().toString();
        if (isValidCardNumber(inputReq)) {

            String requestString = RequestBuilder.buildBinStatusCheckRequest(this, inputReq,boundGubun,inspectionOption,reqStatusCd);
            webInterface = new WebInterface(this, requestString, this);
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
        // Any nonzero code shows the server message and stops; the else branch reads cert_code
        // only on a zero code.
        if (!OrderUtil.isZeroValue(code)) {
            Utils.showToastShort(this, msg);
        }else if (!OrderUtil.isZeroValue(code)) {
            Utils.showToastShort(this, msg);
        }else {
            // A missing cert_code or promotion_code makes getString throw JSONException out of the
            // method. cert_code "01" shows the message, and any other value leaves the screen open
            // without feedback.
            String certCode = data.getString("cert_code");
            if("00".equals(certCode)) {
                String promotionCode = data.getString("promotion_code");
                Intent intent = new Intent();
                // The caller receives the code under the "promotion_code" key of the result
                // intent.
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
        // Runs after the base class has handled the message, so the dialog closes last.
        progressDialog.dismiss();
    }

    @Override
    protected void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.product_title_auth_visa));

        ((ImageButton) findViewById(R.id.btnRight)).setVisibility( View.GONE);

        boundGubun	= getIntent().getExtras().getString("bound_gubun");
        inspectionOption	= getIntent().getExtras().getString("inspection_option");
        reqStatusCd	= getIntent().getExtras().getString("req_status_cd");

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
        return R.layout.activity_auth_shinhan_visa;
    }
}
