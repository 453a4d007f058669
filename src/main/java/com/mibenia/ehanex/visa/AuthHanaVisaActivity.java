/*
 * Collects a 16-character card number from four input fields and sends it as a card status
 * request, along with the bound_gubun, inspection_option and req_status_cd extras the screen was
 * started with. initViews reads those extras, sets the title and wires the auth button. A click
 * leads to requestCardCheck, which builds the request with RequestBuilder and hands it to a
 * WebInterface with this activity as callback. handleResponse returns promotion_code to the caller
 * with RESULT_OK on a zero code with cert_code "00", and onMessage dismisses the progress dialog.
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

public class AuthHanaVisaActivity extends CommunicationBaseActivity implements
        View.OnClickListener, WebCallback {

    /**
     * The four card number fields; requestCardCheck joins their text in order 1 to 4 with no
     * separator between them.
     */
    private EditText cardNum1Input;
    private EditText cardNum2Input;
    private EditText cardNum3Input;
    private EditText cardNum4Input;
    /**
     * Values from the starting intent, read in initViews and passed unchanged to the request
     * builder; each is null when its extra is absent.
     */
    private String boundGubun;
    private String inspectionOption;
    private String reqStatusCd;

    /**
     * Only the combined length is checked, not the characters: fields of 4+4+4+4 or 5+3+4+4 give
     * 16 and pass, while 4+4+4+3 gives 15 and leads to the toast instead of a request.
     */
    private boolean isValidCardNumber(String input) {
        return input.length() == 16;
    }

    private void requestCardCheck() {
        String input = cardNum1Input.getText().toString() + cardNum2Input.getText().toString()
                + cardNum3Input.getText().toString() + cardNum4Input.getText().toString();
        if (isValidCardNumber(input)) {
            String requestString = RequestBuilder.buildBinRequestStatusRequest(this, input,boundGubun,inspectionOption,reqStatusCd);
            webInterface = new WebInterface(this,requestString, this);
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
        // A nonzero code ends here with the server message; cert_code is read only on a zero
        // code.
        if (!OrderUtil.isZeroValue(code)) {
            Utils.showToastShort(this, msg);
        } else {
            // getString throws JSONException when cert_code or promotion_code is missing, and that
            // leaves the method through its throws clause. A cert_code other than "00" or "01"
            // does nothing, so the screen stays open.
            String certCode = data.getString("cert_code");
            if("00".equals(certCode)) {
                String promotionCode = data.getString("promotion_code");
                Intent intent = new Intent();
                // The caller reads the code back from the result intent under this same
                // "promotion_code" key.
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
        // The progress dialog is closed only after the base class has handled the message.
        progressDialog.dismiss();
    }

    @Override
    protected void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.product_title_auth_hana_visa));

        ((ImageButton) findViewById(R.id.btnRight)).setVisibility( View.GONE);

        boundGubun	= getIntent().getExtras().getString("bound_gubun");
        inspectionOption	= getIntent().getExtras().getString("inspection_option");
        reqStatusCd	= getIntent().getExtras().getString("req_status_cd");

        cardNum1Input = (EditText) findViewById(R.id.etCardNum1);
        cardNum2Input = (EditText) findViewById(R.id.etCardNum2);
        cardNum3Input = (EditText) findViewById(R.id.etCardNum3);
        cardNum4Input = (EditText) findViewById(R.id.etCardNum4);

        ((Button) findViewById(R.id.btnAuth)).setOnClickListener(this);
        prepareProgressDialog(getString(R.string.process_auth_hana_visa));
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
        // register is called before super.onCreate, so it is set up before the base class builds
        // the views.
        register(this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_hana_visa;
    }
}
