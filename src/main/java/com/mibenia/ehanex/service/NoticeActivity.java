/*
 * Shows the request notice and lets the user go back or agree; agreeing sets RESULT_OK and opens
 * CenterChoiceActivity while this screen stays open.
 */
package com.mibenia.ehanex.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.BaseActivity;
import com.mibenia.ehanex.base.CommonFooterDef;

public class NoticeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // register is called before super.onCreate, as in the other screens of this package.
        register(this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_request_terms;
    }

    /**
     * The footer highlights the service-application button and is locked against input, the
     * previous button is shown with its own background, and the header's right button is hidden.
     */
    @Override
    protected void initViews() {
        ((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivServiceApplication);
        ((CommonFooterDef) findViewById(R.id.common_footer_def)).setInputLocked(true);
        TextView title = (TextView) findViewById(R.id.tvTitle);
        title.setText(R.string.request_attention);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageButton pre = (ImageButton) findViewById(R.id.btnPrevious);
        pre.setVisibility(View.VISIBLE);
        pre.setBackgroundResource(R.drawable.selector_btn_previous);
        pre.setOnClickListener(this);
        (findViewById(R.id.btnRight)).setVisibility(View.GONE);
        ((Button)findViewById(R.id.btnAgree)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            // Going back sets no result, so a caller waiting for one gets the default cancelled
            // result.
            case R.id.btnPrevious:
                finish();
                break;

            case R.id.btnAgree:
                // This screen stays on the back stack, so returning from the next screen brings
                // the user back here; a caller that asked for the agreement (the one-page form)
                // has it once this screen closes.
                setResult(RESULT_OK);
                startActivity(new Intent(this, CenterChoiceActivity.class));
                break;
        }
    }
}
