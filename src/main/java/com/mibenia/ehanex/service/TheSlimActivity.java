/*
 * Asks whether to request the slim service. The radio group shows the description for "request"
 * and hides it for "not requested", which also clears the agreement. restoreSelection selects a
 * radio from the stored the_slim_yn and assigns the service field that onClick later uses. Next
 * writes "Y" or "N" to the shared Service and opens ProductMallurlActivityEx, but "Y" needs the
 * agreement box ticked. The footer is set to a locked input state.
 */
package com.mibenia.ehanex.service;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.productdetail.ex.ProductMallurlActivityEx;
import com.mibenia.ehanex.vo.Service;

public class TheSlimActivity extends CommunicationBaseActivity implements View.OnClickListener {
    protected RadioButton slimYesButton;
    protected RadioButton slimNoButton;
    protected RadioGroup slimGroup;
    protected CheckBox agreeCheck;
    /**
     * Assigned only in restoreSelection, which initViews calls last; onClick writes the choice
     * through this reference.
     */
    private Service service;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_request_theslim;
    }

    @Override
    protected void initViews() {
        TextView title = (TextView) findViewById(R.id.tvTitle);
        title.setText(R.string.optional_slim_svc);
        CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
        footer.setButtonOn(R.id.ivServiceApplication);
        footer.setInputLocked(true);
        final LinearLayout descriptionLayout = (LinearLayout) findViewById(R.id.description);
        slimYesButton = (RadioButton) findViewById(R.id.rbReq);
        slimNoButton = (RadioButton) findViewById(R.id.rbNotReq);
        slimGroup = (RadioGroup) findViewById(R.id.rgReq);
        slimGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbReq:
                        descriptionLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rbNotReq:
                        descriptionLayout.setVisibility(View.GONE);
                        // Choosing "not requested" clears the agreement, so switching back to
                        // "request" needs a fresh tick.
                        agreeCheck.setChecked(false);
                        break;
                    default:
                        break;
                }
            }
        });
        agreeCheck = (CheckBox) findViewById(R.id.chkAgree);
        ImageButton previous = ((ImageButton) findViewById(R.id.btnPrevious));
        previous.setVisibility(View.VISIBLE);
        previous.setBackgroundResource(R.drawable.selector_btn_previous);
        previous.setOnClickListener(this);
        ImageButton next = (ImageButton) findViewById(R.id.btnRight);
        next.setOnClickListener(this);
        next.setBackgroundResource(R.drawable.selector_btn_next);

        ((TextView) findViewById(R.id.desc_1)).setText(Html.fromHtml(getString(R.string.desc_the_slim_1)));
        ((TextView) findViewById(R.id.desc_2)).setText(Html.fromHtml(getString(R.string.desc_the_slim_2)));
        ((TextView) findViewById(R.id.desc_3)).setText(Html.fromHtml(getString(R.string.desc_the_slim_3)));
        ((TextView) findViewById(R.id.desc_4)).setText(Html.fromHtml(getString(R.string.desc_the_slim_4)));
        ((TextView) findViewById(R.id.desc_5)).setText(Html.fromHtml(getString(R.string.desc_the_slim_5)));
        ((TextView) findViewById(R.id.desc_6)).setText(Html.fromHtml(getString(R.string.desc_the_slim_6)));

        restoreSelection();
    }

    protected void restoreSelection() {
        service = Service.getInstance();

        // Any value other than "Y", including null, selects "not requested". Checking a radio runs
        // the group listener, which shows or hides the description to match.
        if ("Y".equals(service.getThe_slim_yn())) {
            slimYesButton.setChecked(true);
        } else {
            slimNoButton.setChecked(true);
        }
        // Only a stored "Y" also restores the agreement tick.
        if ("Y".equals(service.getThe_slim_yn())) {
            agreeCheck.setChecked(true);
        }
    }

    private void openProductMall() {
        Intent newIntent = new Intent(TheSlimActivity.this, ProductMallurlActivityEx.class);
        startActivity(newIntent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPrevious:
                finish();
                break;
            case R.id.btnRight:
                // "Request" with agreement saves "Y" and moves on, and without agreement it only
                // shows a toast. "Not requested" saves "N" and moves on. If neither radio is
                // checked, a toast asks for a choice.
                if (slimYesButton.isChecked()) {
                    if (agreeCheck.isChecked()) {
                        service.setThe_slim_yn("Y");
                        openProductMall();
                    } else {
                        Utils.showToastShort(this, getString(R.string.check_the_slim));
                    }
                } else if (slimNoButton.isChecked()) {
                    service.setThe_slim_yn("N");
                    openProductMall();
                } else {
                    Utils.showToastShort(this, getString(R.string.check_the_slim_req));
                }

                break;
            default:
                break;
        }
    }
}
