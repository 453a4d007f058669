/*
 * Shows one customer inquiry: its subject, date, service type, group number, question text, up to
 * four attachments and any answers. initViews finds the views and sets up the article request for
 * the artl_sno passed in the intent. When the response arrives, handleResponse fills the question
 * from the first list entry and adds one answer row for each later entry. Tapping an attachment
 * label opens ImageDialog with the file address stored in the label's tag.
 */
package com.mibenia.ehanex.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.vo.ContactDetailItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowDetailInquiryActivity extends CommunicationBaseActivity {

    private TextView subjectText;
    private TextView dateText;
    private TextView contactTypeText;
    private TextView groupNumberText;
    private TextView questionText;
    private TextView attachText1;
    private TextView attachText2;
    private TextView attachText3;
    private TextView attachText4;

    private LinearLayout answerContainer;

    /**
     * Attachment names from the most recent response; each one decides whether its label is shown.
     */
    private String attachFileName;
    private String attachFileName2;
    private String attachFileName3;
    private String attachFileName4;

    @Override
    protected void handleResponse(String type, int code, String msg, String error, JSONObject data) throws JSONException {
        super.handleResponse(type, code, msg, error, data);

        if (!OrderUtil.showResultError(this, code)) {
            return;
        }
        
        // Clearing the answer rows first means a repeated response replaces the answers instead of
        // adding a second copy.
        answerContainer.removeAllViews();

        JSONArray list = data.getJSONArray("list");
        Gson gson = new Gson();
        for (int i = 0; i < list.length(); i++) {
            // Each entry is turned back into JSON text and mapped onto ContactDetailItem by Gson.
            Object obj = list.get(i);
            ContactDetailItem contactItem = gson.fromJson(obj.toString(), ContactDetailItem.class);
            String answerDate = contactItem.getReg_date();
            String answerText = contactItem.getCnte();

            // Entry 0 is the question itself; every later entry becomes one answer row showing its
            // date and text.
            if (i == 0) {

                subjectText.setText(contactItem.getTitle());
                dateText.setText(contactItem.getReg_date());
                // The category number is turned into a display name by OrderUtil.
                contactTypeText.setText(OrderUtil.getServiceTypeName(contactItem.getCtgr_sno()));

                groupNumberText.setText(contactItem.getEdi_grp_sno());
                questionText.setText(contactItem.getCnte());

                // The label shows the file's name and keeps the file's address, which a tap opens.
                // The same holds for attachments 2 to 4.
                attachText1.setTag(contactItem.getAttch_file());
                attachFileName = contactItem.getAttch_file_nm();
                // A label is made visible only when its file name is non-empty. Otherwise its
                // visibility is left as the layout set it, but the tag is still stored.
                if (!TextUtils.isEmpty(attachFileName)) {
                    attachText1.setVisibility(View.VISIBLE);
                    attachText1.setText(getString(R.string.attach_img) + attachFileName);
                }

                attachText2.setTag(contactItem.getAttch_file2());
                attachFileName2 = contactItem.getAttch_file_nm2();
                if (!TextUtils.isEmpty(attachFileName2)) {
                    attachText2.setVisibility(View.VISIBLE);
                    attachText2.setText(getString(R.string.attach_img) + attachFileName2);
                }

                attachText3.setTag(contactItem.getAttch_file3());
                attachFileName3 = contactItem.getAttch_file_nm3();
                if (!TextUtils.isEmpty(attachFileName3)) {
                    attachText3.setVisibility(View.VISIBLE);
                    attachText3.setText(getString(R.string.attach_img) + attachFileName3);
                }

                attachText4.setTag(contactItem.getAttch_file4());
                attachFileName4 = contactItem.getAttch_file_nm4();
                if (!TextUtils.isEmpty(attachFileName4)) {
                    attachText4.setVisibility(View.VISIBLE);
                    attachText4.setText(getString(R.string.attach_img) + attachFileName4);
                }
            } else {
                // Inflated without a parent and then added to the answer container, one row per
                // answer.
                RelativeLayout answerLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.layout_contact_answer, null);
                TextView date = answerLayout.findViewById(R.id.tvAnswerDate);
                TextView content = answerLayout.findViewById(R.id.tvAnswerText);

                date.setText(answerDate);
                content.setText(answerText);

                answerContainer.addView(answerLayout);
            }
        }
    }

    /** An attachment's label opens its image in ImageDialog. */
    private final View.OnClickListener openAttachment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ShowDetailInquiryActivity.this, ImageDialog.class);
            intent.putExtra("attch_file", (String) v.getTag());
            startActivity(intent);
        }
    };

    @Override
    protected void initViews() {
        TextView title = findViewById(R.id.tvTitle);
        title.setText(getString(R.string.mypage_title));
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        ((ImageButton)findViewById(R.id.btnRight)).setVisibility(View.GONE);

        ((CommonFooterDef)findViewById(R.id.common_footer_def)).setButtonOn(R.id.ivCustomerCenter);


        subjectText = findViewById(R.id.tvQuestionSubject);
        dateText = findViewById(R.id.tvQuestionDate);
        contactTypeText = findViewById(R.id.tvContactType);
        groupNumberText = findViewById(R.id.tvGroupNumber);

        questionText = findViewById(R.id.tvQuestionText);

        attachText1 = findViewById(R.id.tvAttachImg);
        attachText2 = findViewById(R.id.tvAttachImg2);
        attachText3 = findViewById(R.id.tvAttachImg3);
        attachText4 = findViewById(R.id.tvAttachImg4);
        // All four labels share one listener, which tells the files apart by the tag on the view
        // that was tapped.
        attachText1.setOnClickListener(openAttachment);
        attachText2.setOnClickListener(openAttachment);
        attachText3.setOnClickListener(openAttachment);
        attachText4.setOnClickListener(openAttachment);

        answerContainer = findViewById(R.id.llAnswerInfo);

        // The progress dialog is prepared before the request is built, so it exists when the
        // request reports progress.
        prepareProgressDialog(getString(R.string.search_data));

        // The article number comes from the intent that opened this screen and chooses which
        // inquiry is loaded.
        String artlSno = getIntent().getStringExtra("artl_sno");
        initWebInterface(RequestBuilder.buildArticleRequest(this, artlSno));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration is done before the base onCreate runs, which presumably calls initViews;
        // keep this order when editing.
        register(this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_detailinquiry;
    }
}
