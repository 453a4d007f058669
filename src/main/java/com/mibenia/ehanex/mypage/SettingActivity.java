/*
 * Shows a settings screen with four notification toggles, the app version and a logout row.
 * initViews binds the views and ends by requesting the saved flags. handleResponse stores the Y/N
 * values from a U020103 reply and selects the matching icons, and logs a U020104 reply. Tapping an
 * icon flips its selected state and its flag together, and each onPause sends all four flags plus
 * existFlag back to the server. Logout clears the stored login data and push registration, then
 * opens LoginActivity.
 */
package com.mibenia.ehanex.mypage;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibenia.ehanex.LoginActivity;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.CommonFooterDef;
import com.mibenia.ehanex.base.CommunicationBaseActivity;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.push.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 마이페이지 > 설정 화면의 Activity
 */
@Deprecated
public class SettingActivity extends CommunicationBaseActivity implements View.OnClickListener{

    /** 알림 설정 열기 버튼 */
    private ImageView alarmOpenIcon;
    /** 알림 설정 메뉴 */
    private LinearLayout alarmMenu;
    /** 1:1 문의 */
    private ImageView inquiryIcon;
    /** 이용 */
    private ImageView usageIcon;
    /** 쇼핑 */
    private ImageView shoppingIcon;
    /** 공지사항 */
    private ImageView noticeIcon;
    /** 알림 설정 한 줄 */
    private RelativeLayout alarmRow;
    /** 로그아웃 한 줄 */
    private RelativeLayout logoutRow;
    /** 버전 정보 */
    private TextView versionText;
    /** 1:1문의 알림 설정값 */
    private String inquiryFlag;
    /** 이용 알림 설정값 */
    private String usageFlag;
    /** 쇼핑 알림 설정값 */
    private String shoppingFlag;
    /** 공지 알림 설정값 */
    private String noticeFlag;
    /** 알림 설정 존재 여부 */
    private String existFlag;

    /**
     * 로그아웃 다이얼로그를 보여주는 메소드
     */
    private void showLogoutDialog() {
        final MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessage(getString(R.string.do_logout));
        messageDialog.show();
        messageDialog.setTitleText(R.string.logout);
        messageDialog.setLeftText(R.string.yes);
        messageDialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
        messageDialog.setRightText(R.string.no);
        messageDialog.setRightTextAppearance(this, R.style.whiteText17_bold);
        // Only the left "yes" button acts; the right "no" callback is empty.
        messageDialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
            @Override
            public void onLeftClick() {
                // The stored id, the password and both login flags are all cleared before the
                // switch to the login screen.
                PrefManager prefManager = PrefManager.getInstance();
                prefManager.setSaveUserYn(SettingActivity.this, false);
                prefManager.setAutoLoginYn(SettingActivity.this, false);
                prefManager.setUserId(SettingActivity.this, "");
                prefManager.setUserPw(SettingActivity.this, "");

                PushManager pm = PushManager.getInstance(SettingActivity.this);
                pm.logout();

                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the task and removes
                // the activities above it, rather than stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                // RESULT_OK tells the launching activity that logout happened.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    /**
     * 서버 통신을 생성 및 초기화 하는 메소드
     */
    private void requestAlarmSettings() {
        prepareProgressDialog(getString(R.string.get_alarm));
        // The request is handed to the base class, whose reply comes back through handleResponse.
        initWebInterface(RequestBuilder.buildFaqListRequest(this));
    }

    /**
     * 1:1문의, 이용, 쇼핑, 공지사항 설정 여부를 분석하여 설정하는 메소드.
     */
    private void applyAlarmFlags() {
        //1:1문의 버튼
        if (inquiryFlag.equals("Y")) {
            // Only the exact string "Y" selects an icon; "N" or any other value leaves it
            // unselected.
            inquiryIcon.setSelected(true);
        } else {
            inquiryIcon.setSelected(false);
        }
        //이용 버튼
        if (usageFlag.equals("Y")) {
            usageIcon.setSelected(true);
        } else {
            usageIcon.setSelected(false);
        }
        //쇼핑 버튼
        if (shoppingFlag.equals("Y")) {
            shoppingIcon.setSelected(true);
        } else {
            shoppingIcon.setSelected(false);
        }
        //공지사항 버튼
        if (noticeFlag.equals("Y")) {
            noticeIcon.setSelected(true);
        } else {
            noticeIcon.setSelected(false);
        }
    }

    /**
     * 알림 설정값을 저장하는 메소드
     */
    private void saveAlarmSettings() {
        prepareProgressDialog(getString(R.string.save_alarm));
        // All four flags are sent on every save, along with existFlag exactly as the last load
        // returned it.
        initWebInterface(RequestBuilder.buildFlagUpdateRequest(this, inquiryFlag, usageFlag, shoppingFlag, noticeFlag, existFlag));
    }

    @Override
    protected void handleResponse(String type, int code, String msg, String error, JSONObject data) throws JSONException {
        // The base class sees the reply first. Any non-zero code shows the server message and
        // stops, so neither reply type is handled on failure.
        super.handleResponse(type, code, msg, error, data);

        if (code != 0) {
            Utils.showToastShort(this, msg);
            return;
        }

        if("U020103".equals(type)){
            // Each flag is read with getString, so a reply missing any of these keys throws before
            // applyAlarmFlags runs.
            inquiryFlag = data.getString("flag1");
            usageFlag = data.getString("flag2");
            shoppingFlag = data.getString("flag3");
            noticeFlag = data.getString("flag4");
            // existyn is not shown anywhere; it is kept only to send back in saveAlarmSettings.
            existFlag = data.getString("existyn");

            applyAlarmFlags();
        }else if("U020104".equals(type)){
            //변경한 알림메시지 값에 대해 등록하였습니다.
            LogUtil.debug("SettingFragment", getString(R.string.success_alarm));
        }
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tvTitle)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ivlogo)).setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.btnRight)).setVisibility(View.GONE);

        //main menu footer
        CommonFooterDef footer = (CommonFooterDef) findViewById(R.id.common_footer_def);
        footer.setButtonOn(R.id.ivMyPage);

        alarmRow = (RelativeLayout)findViewById(R.id.rlAlarm);
        alarmRow.setOnClickListener(this);

        // The alarm menu starts hidden or shown according to the layout, and the rlAlarm row
        // toggles it.
        alarmOpenIcon = (ImageView)findViewById(R.id.ivAlarmOpen);
        alarmMenu = (LinearLayout)findViewById(R.id.llAlarmMenu);
        inquiryIcon = (ImageView)findViewById(R.id.ivAlarmInquiry);
        inquiryIcon.setOnClickListener(this);
        usageIcon = (ImageView)findViewById(R.id.ivAlarmUsage);
        usageIcon.setOnClickListener(this);
        shoppingIcon = (ImageView)findViewById(R.id.ivAlarmShopping);
        inquiryIcon.setOnClickListener(this);
        shoppingIcon.setOnClickListener(this);
        noticeIcon = (ImageView)findViewById(R.id.ivAlarmNotice);
        noticeIcon.setOnClickListener(this);

        versionText = (TextView)findViewById(R.id.tvVersion);
        // If the version name cannot be found, the stack trace is printed and the text keeps its
        // layout default.
        try {
            String version = Utils.getVersionName(this);
            versionText.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        logoutRow = (RelativeLayout)findViewById(R.id.rlLogout);
        logoutRow.setOnClickListener(this);

        // The request runs last because its reply calls applyAlarmFlags, which needs all four
        // icons bound.
        requestAlarmSettings();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //알림설정 버튼
            case R.id.rlAlarm:
                // The open icon's selected state doubles as the expanded flag: selected means the
                // menu is showing.
                if (alarmOpenIcon.isSelected()) {
                    alarmOpenIcon.setSelected(false);
                    alarmMenu.setVisibility(View.GONE);
                } else {
                    alarmOpenIcon.setSelected(true);
                    alarmMenu.setVisibility(View.VISIBLE);
                }
                break;
            //1:1 문의 버튼
            case R.id.ivAlarmInquiry:
                // Each toggle keeps the icon and its flag in step, so the save in onPause sends
                // what the screen shows.
                if (inquiryIcon.isSelected()) {
                    inquiryIcon.setSelected(false);
                    inquiryFlag = "N";
                } else {
                    inquiryIcon.setSelected(true);
                    inquiryFlag = "Y";
                }
                break;
            //이용 버튼
            case R.id.ivAlarmUsage:
                if (usageIcon.isSelected()) {
                    usageIcon.setSelected(false);
                    usageFlag = "N";
                } else {
                    usageIcon.setSelected(true);
                    usageFlag = "Y";
                }
                break;
            //쇼핑 버튼
            case R.id.ivAlarmShopping:
                if (shoppingIcon.isSelected()) {
                    shoppingIcon.setSelected(false);
                    shoppingFlag = "N";
                } else {
                    shoppingIcon.setSelected(true);
                    shoppingFlag = "Y";
                }
                break;
            //공지사항 버튼
            case R.id.ivAlarmNotice:
                if (noticeIcon.isSelected()) {
                    noticeIcon.setSelected(false);
                    noticeFlag = "N";
                } else {
                    noticeIcon.setSelected(true);
                    noticeFlag = "Y";
                }
                break;
            // 로그아웃 버튼
            case R.id.rlLogout:
                showLogoutDialog();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        register(this, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving runs on every pause, even when no flag changed.
        saveAlarmSettings();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }
}
