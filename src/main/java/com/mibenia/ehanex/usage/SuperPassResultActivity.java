/*
 * Shows the result of a super pass application. It sets up the header and footer, then fills the
 * status and return-note fields from the detail held by UsageManager. Tapping the status row opens
 * SuperPassActivityEx. When that screen returns RESULT_OK, this screen also finishes with
 * RESULT_OK, which passes the success back to whatever opened it.
 */
package com.mibenia.ehanex.usage;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.BaseActivity;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.vo.UsageDetail;

/**
 * 슈퍼패스 신청 결과
 */
public class SuperPassResultActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_superpass_result;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.superpass);
        // The right header button has no action on this screen, so it is hidden.
        findViewById(R.id.btnRight).setVisibility(View.GONE);

        ((CommonFooterDef) findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivUsage);
        /**
         * 신청현황
         */
        findViewById(R.id.rlStatus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SuperPassResultActivity.this, SuperPassActivityEx.class);
                // Request code 1000 is matched again in onActivityResult, so the two values must
                // change together.
                startActivityForResult(intent, 1000);
            }
        });

        // 신청 여부와 반려 사유 표시, 값이 없으면 "-"
        UsageDetail usageDetail = UsageManager.getInstance().getUsageDetail();
        String superPassYn = usageDetail.getSuper_pass_yn();
        if (TextUtils.isEmpty(superPassYn)) {
            superPassYn = "-";
        }
        String superPassReason = usageDetail.getSp_return_note();
        if (TextUtils.isEmpty(superPassReason)) {
            superPassReason = "-";
        }
        ((TextView) findViewById(R.id.yn)).setText(superPassYn);
        ((TextView) findViewById(R.id.note)).setText(superPassReason);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or other result leaves this screen open so the user can still see the
        // status.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            Utils.finishWithResult(this, RESULT_OK);
        }
    }
}
