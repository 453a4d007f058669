/*
 * A customer-center screen with four tab buttons that each swap a fragment into fragment_content.
 * The starting tab comes from the launching intent's extras. The activity also hosts
 * InquiryFragment: it starts the group-number picker, the camera and the gallery for that
 * fragment, then routes their results back to it. pendingIndex records which image slot a camera
 * or gallery result belongs to, and it is kept across recreation through the saved-state bundle.
 */
package com.mibenia.ehanex.customer;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.functional.Utils;

public class CustomerCenterActivity extends FragmentActivity implements View.OnClickListener,
        CommonFooterDef.OnMenuClickListener, InquiryFragment.FileRequestListener, InquiryFragment.SaveListener
{
    /**
     * Set just before each camera or gallery launch and read when the result returns; it is
     * written under the "pending_index" key in onSaveInstanceState and read back in onCreate.
     */
    private int pendingIndex;                   // Index of image to insert

    /**
     * Assigned only in showInquiryFragment, with a new instance each time. It keeps pointing at
     * that instance after another tab replaces it.
     */
    private InquiryFragment inquiryFragment;
    private Button officeHourButton;
    private Button inquiryButton;
    private Button showInquiryButton;
    private Button noticeButton;

    /**
     * Starting at 0 means the first back press always lands in the toast branch of onBackPressed.
     */
    private long lastBackPressTime = 0;

    /**
     * The selected tab gets a white background and blackText16_bold; the other three get
     * 0xFF454D58 and grayText16_4. The same pattern is repeated in onClick and onSaved, so all of
     * them must change together.
     */
    private void setupViews()
    {
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.GONE);
        ImageView ivlogo = (ImageView)findViewById(R.id.ivlogo);
        ivlogo.setVisibility(View.VISIBLE);

        ImageButton btnRight = (ImageButton)findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);
        btnRight.setVisibility(View.INVISIBLE);

        CommonFooterDef commonFooterDef = (CommonFooterDef)findViewById(R.id.common_footer_def);
        commonFooterDef.setButtonOn(R.id.ivCustomerCenter);
        commonFooterDef.setOnMenuClickListener(this);

        officeHourButton = (Button) findViewById(R.id.btnOfficeHour);
        officeHourButton.setOnClickListener(this);
        inquiryButton = (Button) findViewById(R.id.btnInquiry);
        inquiryButton.setOnClickListener(this);
        showInquiryButton = (Button) findViewById(R.id.btnShowInquiry);
        showInquiryButton.setOnClickListener(this);
        noticeButton = (Button) findViewById(R.id.btnNotice);
        noticeButton.setOnClickListener(this);

        // is_push is checked first, so call_inquiry is ignored whenever is_push is true.
        boolean isPush = getIntent().getBooleanExtra("is_push", false);
        boolean callInquiry = getIntent().getBooleanExtra("call_inquiry", false);

        if (isPush) {
            // push_type 0 opens the inquiry-list tab and 1 the notice tab. Any other value,
            // including the default -1, adds no fragment and restyles no button.
            int pushType = getIntent().getIntExtra("push_type", -1);
            if (pushType == 0) {
                officeHourButton.setBackgroundColor(0xFF454D58);
                inquiryButton.setBackgroundColor(0xFF454D58);
                showInquiryButton.setBackgroundColor(Color.WHITE);
                noticeButton.setBackgroundColor(0xFF454D58);

                officeHourButton.setTextAppearance(this, R.style.grayText16_4);
                inquiryButton.setTextAppearance(this, R.style.grayText16_4);
                showInquiryButton.setTextAppearance(this, R.style.blackText16_bold);
                noticeButton.setTextAppearance(this, R.style.grayText16_4);

                showShowInquiryFragment();
            } else if (pushType == 1) { // 공지

                officeHourButton.setBackgroundColor(0xFF454D58);
                inquiryButton.setBackgroundColor(0xFF454D58);
                showInquiryButton.setBackgroundColor(0xFF454D58);
                noticeButton.setBackgroundColor(Color.WHITE);

                officeHourButton.setTextAppearance(this, R.style.grayText16_4);
                inquiryButton.setTextAppearance(this, R.style.grayText16_4);
                showInquiryButton.setTextAppearance(this, R.style.grayText16_4);
                noticeButton.setTextAppearance(this, R.style.blackText16_bold);

                showNoticeFragment();
            }
        } else {
            if (callInquiry) {

                officeHourButton.setBackgroundColor(0xFF454D58);
                inquiryButton.setBackgroundColor(Color.WHITE);
                showInquiryButton.setBackgroundColor(0xFF454D58);
                noticeButton.setBackgroundColor(0xFF454D58);

                officeHourButton.setTextAppearance(this, R.style.grayText16_4);
                inquiryButton.setTextAppearance(this, R.style.blackText16_bold);
                showInquiryButton.setTextAppearance(this, R.style.grayText16_4);
                noticeButton.setTextAppearance(this, R.style.grayText16_4);

                showInquiryFragment();
            } else {
                // The office-hour fragment is shown here without restyling any button, unlike the
                // other start paths.
                showOfficeHourFragment();
            }
        }
    }

    /**
     * Registering this activity as both listeners is what lets the fragment reach searchGroup,
     * launchCamera, pickGallery and onSaved.
     */
    private void showInquiryFragment()
    {
        FragmentManager fm = getSupportFragmentManager();

        inquiryFragment = new InquiryFragment();
        inquiryFragment.setFileListener(this);
        inquiryFragment.setSaveListener(this);

        // When the manager is null, the fragment object is still created and kept in
        // inquiryFragment but never shown.
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_content, inquiryFragment);
            ft.commit();
        }
    }

    private void showNoticeFragment()
    {
        FragmentManager fm = getSupportFragmentManager();

        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            NoticeFragment fragment = new NoticeFragment();
            ft.replace(R.id.fragment_content, fragment);
            ft.commit();
        }
    }

    private void showOfficeHourFragment()
    {
        FragmentManager fm = getSupportFragmentManager();

        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            OfficeHourFragment fragment = new OfficeHourFragment();
            ft.replace(R.id.fragment_content, fragment);
            ft.commit();
        }
    }

    private void showShowInquiryFragment()
    {
        FragmentManager fm = getSupportFragmentManager();

        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ShowInquiryFragment fragment = new ShowInquiryFragment();
            ft.replace(R.id.fragment_content, fragment);
            // Unlike the other tab switches, this one uses commitAllowingStateLoss. The replace
            // therefore still goes through if it runs after state has been saved, for example from
            // onSaved, though it may then be missing when the activity is restored.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Request code 1000 is matched in onActivityResult; GroupNumberActivity reads reqNo from the
     * "gNum" extra to preselect that number.
     */
    @Override
    public void searchGroup(String reqNo)
    {
        Intent intent = new Intent(this, GroupNumberActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("gNum", reqNo);
        startActivityForResult(intent, 1000);
    }

    @Override
    public void launchCamera(Uri photoUri, int index)
    {
        // Must be stored before the launch, because the result only carries the request code and
        // onActivityResult needs the slot index.
        pendingIndex = index;

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the image to photoUri, so the result hands the
        // fragment only the slot index and not the data.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        captureIntent.putExtra("return-data", true);

        startActivityForResult(captureIntent, 1001);
    }

    @Override
    public void pickGallery(int index)
    {
        pendingIndex = index;

        Intent intent = new Intent(Intent.ACTION_PICK);
        // The returned intent carries the picked image; it is passed as a whole to onFileResult
        // together with pendingIndex.
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);

        startActivityForResult(intent, 1002);
    }

    @Override
    public void onSaved()
    {
        officeHourButton.setBackgroundColor(0xFF454D58);
        inquiryButton.setBackgroundColor(0xFF454D58);
        showInquiryButton.setBackgroundColor(Color.WHITE);
        noticeButton.setBackgroundColor(0xFF454D58);

        officeHourButton.setTextAppearance(this, R.style.grayText16_4);
        inquiryButton.setTextAppearance(this, R.style.grayText16_4);
        showInquiryButton.setTextAppearance(this, R.style.blackText16_bold);
        noticeButton.setTextAppearance(this, R.style.grayText16_4);

        showShowInquiryFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results are passed on only while inquiryFragment is set; it is null unless the inquiry tab
        // was opened (including after the activity is recreated), and cancelled results are ignored.
        if (inquiryFragment == null) {
            // No inquiry form is showing, so there is nothing to hand the result to.
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            // These three extras are the ones GroupNumberActivity puts on its RESULT_OK intent
            // when its confirm button is pressed.
            inquiryFragment.setInquiryInfo(
                data.getStringExtra("edi_grp_sno"),
                data.getStringExtra("bound_gubun"),
                data.getStringExtra("req_status_cd")
            );
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            inquiryFragment.onCameraResult(pendingIndex);
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            inquiryFragment.onFileResult(data, pendingIndex);
        }

        // The base handler still runs for every result, including ones that were ignored above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // A press more than 2000 ms after the last recorded one only shows a toast and records the
        // time; a second press within 2000 ms finishes. Example: a press at 10000 ms toasts, a
        // press at 11500 ms finishes (11500 ≤ 12000), and a press at 12500 ms would have toasted
        // again.
        if (System.currentTimeMillis() > lastBackPressTime + 2000) {
            lastBackPressTime = System.currentTimeMillis();
            Utils.showToastShort(this, getString(R.string.back_close));
            return;
        }

        if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
            finish();
        }
    }

    // event listeners

    @Override
    public void onClick(View v)
    {
        // Each tab button highlights itself, dims the others and replaces the content fragment.
        // Ids not listed fall to the default case and do nothing.
        switch (v.getId()) {

            case R.id.btnOfficeHour:
                officeHourButton.setBackgroundColor(Color.WHITE);
                inquiryButton.setBackgroundColor(0xFF454D58);
                showInquiryButton.setBackgroundColor(0xFF454D58);
                noticeButton.setBackgroundColor(0xFF454D58);

                officeHourButton.setTextAppearance(this, R.style.blackText16_bold);
                inquiryButton.setTextAppearance(this, R.style.grayText16_4);
                showInquiryButton.setTextAppearance(this, R.style.grayText16_4);
                noticeButton.setTextAppearance(this, R.style.grayText16_4);

                showOfficeHourFragment();
                break;
            case R.id.btnInquiry:
                officeHourButton.setBackgroundColor(0xFF454D58);
                inquiryButton.setBackgroundColor(Color.WHITE);
                showInquiryButton.setBackgroundColor(0xFF454D58);
                noticeButton.setBackgroundColor(0xFF454D58);

                officeHourButton.setTextAppearance(this, R.style.grayText16_4);
                inquiryButton.setTextAppearance(this, R.style.blackText16_bold);
                showInquiryButton.setTextAppearance(this, R.style.grayText16_4);
                noticeButton.setTextAppearance(this, R.style.grayText16_4);

                showInquiryFragment();
                break;
            case R.id.btnShowInquiry:
                officeHourButton.setBackgroundColor(0xFF454D58);
                inquiryButton.setBackgroundColor(0xFF454D58);
                showInquiryButton.setBackgroundColor(Color.WHITE);
                noticeButton.setBackgroundColor(0xFF454D58);

                officeHourButton.setTextAppearance(this, R.style.grayText16_4);
                inquiryButton.setTextAppearance(this, R.style.grayText16_4);
                showInquiryButton.setTextAppearance(this, R.style.blackText16_bold);
                noticeButton.setTextAppearance(this, R.style.grayText16_4);

                showShowInquiryFragment();
                break;
            case R.id.btnNotice:
                officeHourButton.setBackgroundColor(0xFF454D58);
                inquiryButton.setBackgroundColor(0xFF454D58);
                showInquiryButton.setBackgroundColor(0xFF454D58);
                noticeButton.setBackgroundColor(Color.WHITE);

                officeHourButton.setTextAppearance(this, R.style.grayText16_4);
                inquiryButton.setTextAppearance(this, R.style.grayText16_4);
                showInquiryButton.setTextAppearance(this, R.style.grayText16_4);
                noticeButton.setTextAppearance(this, R.style.blackText16_bold);

                showNoticeFragment();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // pendingIndex is restored before setupViews, so a result delivered after recreation still
        // targets the right slot.
        if (savedInstanceState != null) {
            pendingIndex = savedInstanceState.getInt("pending_index");
        }
        // The layout must be set before setupViews, because every findViewById there depends on
        // it.
        setContentView(getLayoutId());

        // extract view references and initialize
        setupViews();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back.
        outState.putInt("pending_index", pendingIndex);
    }

    @Override
    public void onMenuClick()
    {
        // Pressing the footer menu just closes this screen.
        finish();
    }

    private int getLayoutId()
    {
        return R.layout.activity_customer_center;
    }

}
