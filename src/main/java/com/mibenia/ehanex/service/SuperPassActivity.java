/*
 * Asks whether to request the super pass service, with a collapsible precautions body and an
 * agreement checkbox. The radio group sets the request flags and opens or closes the body. Next
 * writes super_pass_yn to the shared Service and opens RcvActivity, but a request needs the
 * agreement box ticked first. Save asks for confirmation and then submits the Service. onMessage
 * handles the server reply and, for type U010105 when OrderUtil.showResultError returns true,
 * returns to MainServiceActivity.
 */
package com.mibenia.ehanex.service;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.vo.Service;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperPassActivity extends CommunicationBaseActivity implements View.OnClickListener {
    protected ImageView openIndicator;
    protected CheckBox agreeCheck;
    protected RadioGroup reqGroup;
    protected RelativeLayout bodyLayout;
    /**
     * Set to true by either radio choice.
     */
    protected boolean superPassSelected;
    /**
     * Decides the value that Next and Save write: true gives "Y" and false gives "N".
     */
    protected boolean superPassRequested;

    @Override
    protected int getLayoutId() {
            return R.layout.activity_superpass;
    }

    @Override
    protected void initViews() {
        TextView title = (TextView) findViewById(R.id.tvTitle);
        title.setText(R.string.select_superpass);
        openIndicator = (ImageView) findViewById(R.id.ivOpen);
        bodyLayout = (RelativeLayout) findViewById(R.id.rlBody);
        reqGroup = (RadioGroup) findViewById(R.id.rgReq);
        // Choosing request opens the precautions body and sets the close icon; choosing no request
        // collapses it and sets the open icon.
        reqGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.rbReq:
                    bodyLayout.setVisibility(RelativeLayout.VISIBLE);
                    openIndicator.setBackgroundResource(R.drawable.ico_close);
                    superPassSelected = true;
                    superPassRequested = true;
                    break;
                case R.id.rbNotReq:
                    bodyLayout.setVisibility(RelativeLayout.GONE);
                    openIndicator.setBackgroundResource(R.drawable.ico_open);
                    superPassSelected = true;
                    superPassRequested = false;

                    break;
                default:
                    break;
                }
            }
        });
        // The listener is already attached, so this default choice runs it: the body collapses and
        // superPassRequested becomes false.
        reqGroup.check(R.id.rbNotReq);
        findViewById(R.id.precautions_header).setOnClickListener(this);
        agreeCheck = (CheckBox) findViewById(R.id.chkAgree);

        // A stored "Y" ticks the agreement here, and restoreSuperPassState ticks it again.
        if ("Y".equals(Service.getInstance().getSuper_pass_yn())) {
            agreeCheck.setChecked(true);
        }

        setupFooter();
        // Runs after the default "not requested" choice, so a stored "Y" switches to "requested"
        // through the listener, which opens the body and sets the flags.
        restoreSuperPassState();
    }

    protected void setupFooter() {
        CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
        footer.setButtonOn(R.id.ivServiceApplication);

        ImageButton previous = ((ImageButton) findViewById(R.id.btnPrevious));
        previous.setVisibility(View.VISIBLE);
        previous.setBackgroundResource(R.drawable.selector_btn_previous);
        previous.setOnClickListener(this);

        findViewById(R.id.btnRight).setOnClickListener(this);
        findViewById(R.id.btnRight).setBackgroundResource(R.drawable.selector_btn_next);

        Button saveButton = (Button) findViewById(R.id.btn_save);

        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);
    }
    
    /**
     * Does nothing unless the stored value is "Y", so the defaults set in initViews stay in place.
     */
    protected void restoreSuperPassState() {
        if ("Y".equals(Service.getInstance().getSuper_pass_yn())) {
            agreeCheck.setChecked(true);
            reqGroup.check(R.id.rbReq);
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.btn_save:
            final MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage(getString(R.string.save_temp_application_msg));
            dialog.show();
            dialog.hideTitle();
            dialog.setLeftText(R.string.ok);
            dialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
            dialog.setRightText(R.string.cancel);
            dialog.setRightTextAppearance(this, R.style.whiteText17_bold);
            dialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
                    @Override
                    public void onRightClick() {
                    }

                    @Override
                    public void onLeftClick() {
                        // Saving writes "Y" or "N" from the flag alone and then submits the whole
                        // shared Service.
                        if (!superPassRequested) {
                            Service.getInstance().setSuper_pass_yn("N");
                        } else {
                            Service.getInstance().setSuper_pass_yn("Y");
                        }

                        submitService(Service.getInstance());
                    }
                });

            break;
        case R.id.btnPrevious:
            finish();

            break;
        case R.id.btnRight:
            // Three outcomes: requested and agreed writes "Y" and moves on; requested but not
            // agreed only shows a toast; not requested writes "N" and moves on.
            if (superPassRequested) {
                if (agreeCheck.isChecked()) {
                    Service.getInstance().setSuper_pass_yn("Y");
                    openRcvActivity();
                } else {
                    Utils.showToastShort(this, getString(R.string.agree_precautions_superpass));
                }
            } else {
                Service.getInstance().setSuper_pass_yn("N");
                openRcvActivity();
            }

            break;
        case R.id.precautions_header:
            // Toggles the body by its current on-screen state, whatever the radio choice is.
            if (bodyLayout.isShown()) {
                bodyLayout.setVisibility(RelativeLayout.GONE);
                openIndicator.setBackgroundResource(R.drawable.ico_open);
            } else {
                bodyLayout.setVisibility(RelativeLayout.VISIBLE);
                openIndicator.setBackgroundResource(R.drawable.ico_close);
            }

            break;
        }
    }

    private void openRcvActivity() {
        Intent newIntent = new Intent(SuperPassActivity.this, RcvActivity.class);
        startActivity(newIntent);
    }

    @Override
    public void onMessage(String message) {
        super.onMessage(message);
        try {
            // The reply must carry a data object, type, code and (where used) msg. A missing or
            // malformed field throws JSONException, which shows the parse-error toast.
            final JSONObject response = new JSONObject(message);
            response.getJSONObject("data");

            final String type = response.getString("type");
            final int responseCode = response.getInt("code");

            // These two codes show the server message directly and skip OrderUtil.showResultError.
            if (responseCode == -6 || responseCode == -8) {
                Utils.showToastShort(this, response.getString("msg"));
            } else {
                if (OrderUtil.showResultError(this, responseCode)) {
                    // Only this reply type leads back to the main service screen; other types get
                    // no further handling here.
                    if (type.equals("U010105")) {
                        Utils.showToastShort(this, response.getString("msg"));

                        Intent newIntent = new Intent(this, MainServiceActivity.class);
                        // CLEAR_TOP brings the existing MainServiceActivity forward and removes
                        // the screens above it, and finish closes this one.
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(newIntent);
                        finish();
                    }
                }
            }

        } catch (JSONException e) {
            Log.e("Common", "onPostReceive JSONException");
            Utils.showToastShort(this, getString(R.string.json_parse_exception));
            progressDialog.dismiss();
        } finally {
            // Runs on every path, so the progress dialog is closed after any reply.
            progressDialog.dismiss();
        }
    }
}
