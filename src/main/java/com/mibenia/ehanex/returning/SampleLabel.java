/*
 * Shows the sample_label layout as a screen whose only wired control, the close button, finishes
 * the activity; register is called with this and false before the base onCreate runs.
 */
package com.mibenia.ehanex.returning;

import android.os.Bundle;
import android.view.View;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.BaseActivity;

public class SampleLabel extends BaseActivity{
    @Override
    protected int getLayoutId() {
        return R.layout.sample_label;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        register(this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
