/*
 * Lets the user open an alert menu, switch four alert categories on or off, and log out. Building
 * the view creates a WebInterface for the load, and onPause() creates one for the save. Both use
 * this fragment as the callback, so onRequestStart() shows the progress dialog and onMessage()
 * parses the reply into handleResponse(). The four flag fields plus existYn are the shared state:
 * a reply of type U020103 fills them, onClick() changes them and saveAlarmSettings() sends them.
 * progressDialog and webInterface are replaced on every request, so the cancel listener and
 * onRequestStart() act on the newest one.
 */
package com.mibenia.ehanex.mypage;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mibenia.ehanex.LoginActivity;
import com.mibenia.ehanex.R;
import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebCallback;
import com.mibenia.ehanex.functional.WebInterface;
import com.mibenia.ehanex.push.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen: toggles four alert categories as "Y"/"N" flags, loads them from the server when
 * the view is built and sends them back in onPause(), and handles logout.
 */
public class SettingFragment extends Fragment implements View.OnClickListener, WebCallback {
    /** 알림 섹션 */
    private RelativeLayout alarmRow;
    /** 알림 메뉴 열기/닫기 아이콘 */
    private ImageView alarmOpenIcon;
    /** 알림 메뉴 */
    private LinearLayout alarmMenu;
    /** 문의하기 아이콘 */
    private ImageView inquiryIcon;
    /** 이용안내 아이콘 */
    private ImageView usageIcon;
    /** 쇼핑안내 아이콘 */
    private ImageView shoppingIcon;
    /** 공지사항/기타 아이콘 */
    private ImageView noticeIcon;
    /** 버전 텍스트 */
    private TextView versionText;
    /** 로그아웃 섹션 */
    private RelativeLayout logoutRow;

    /** 서버 데이타 조회 플래그 */
    private String inquiryFlag;
    /** 서버 데이타 조회 플래그 */
    private String usageFlag;
    /** 서버 데이타 조회 플래그 */
    private String shoppingFlag;
    /** 서버 데이타 조회 플래그 */
    private String noticeFlag;
    /** 서버 데이타 조회 플래그 */
    private String existYn;

    /** 네트워킹 인터페이스 */
    private WebInterface webInterface;
    /** 데이타 조회 중 다이얼로그 */
    private ProgressDialog progressDialog;
    /** 취소 감지자 */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        // Cancels whichever WebInterface was created last, then closes the dialog that belongs to
        // the same request.
        public void onCancel(DialogInterface dialog) {
            webInterface.cancel();
            progressDialog.dismiss();
        }
    };

    /**
     * A failed request leaves the flags and icons as they were, and no message is shown from here.
     */
    @Override
    public void onRequestFail() {
        // do nothing
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the container attaches
        // it.
        View v = inflater.inflate(R.layout.fragment_mysetting,
                container, false);
        alarmRow = (RelativeLayout) v.findViewById(R.id.rlAlarm);
        alarmRow.setOnClickListener(this);
        alarmOpenIcon = (ImageView) v.findViewById(R.id.ivAlarmOpen);
        alarmMenu = (LinearLayout) v.findViewById(R.id.llAlarmMenu);
        inquiryIcon = (ImageView) v.findViewById(R.id.ivAlarmInquiry);
        inquiryIcon.setOnClickListener(this);
        usageIcon = (ImageView) v.findViewById(R.id.ivAlarmUsage);
        usageIcon.setOnClickListener(this);
        shoppingIcon = (ImageView) v.findViewById(R.id.ivAlarmShopping);
        shoppingIcon.setOnClickListener(this);
        noticeIcon = (ImageView) v.findViewById(R.id.ivAlarmNotice);
        noticeIcon.setOnClickListener(this);
        versionText = (TextView) v.findViewById(R.id.tvVersion);
        // If the package lookup throws NameNotFoundException, the version text keeps whatever the
        // layout gave it.
        try {
            versionText.setText(Utils.getVersionName(getActivity()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        logoutRow = (RelativeLayout) v.findViewById(R.id.rlLogout);
        logoutRow.setOnClickListener(this);
        // This runs on every onCreateView(), so the flags are fetched again each time the view is
        // rebuilt, for example after returning from the back stack.
        requestAlarmSettings();
        return v;
    }

    @Override
    public void onRequestStart() {
        // Shows the dialog built by the latest requestAlarmSettings() or saveAlarmSettings() call,
        // so one of them must run before any request starts.
        progressDialog.show();
    }

    @Override
    public void onMessage(String message) {
        try {
            // The dialog is closed before parsing, and the finally block closes it again so that
            // the JSONException path also ends with it gone.
            progressDialog.dismiss();
            // The response is parsed only when isAdded() is true; otherwise it is dropped.
            if (isAdded()) {
                // Any JSONException from parsing or from handleResponse() lands in the catch
                // below, which logs it and shows the parse-error toast.
                JSONObject json = new JSONObject(message);
                handleResponse(json);
            }
        } catch (JSONException e) {
            Log.e("Common", "onPostReceive JSONException: " + e.getMessage());
            Utils.showToastShort(getActivity(), getString(R.string.json_parse_exception));
        } finally {
            progressDialog.dismiss();
        }
    }

    /**
     * Each alert icon flips its selected state and the matching flag together, so the flag always
     * mirrors the icon after a tap. Nothing is sent here; the flags go to the server from onPause().
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAlarm:
                // The open icon's selected state doubles as the "menu is open" state, so one tap
                // opens the menu and the next tap closes it.
                if (alarmOpenIcon.isSelected()) {
                    alarmOpenIcon.setSelected(false);
                    alarmMenu.setVisibility(View.GONE);
                } else {
                    alarmOpenIcon.setSelected(true);
                    alarmMenu.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ivAlarmInquiry:
                if (inquiryIcon.isSelected()) {
                    inquiryIcon.setSelected(false);
                    inquiryFlag = "N";
                } else {
                    inquiryIcon.setSelected(true);
                    inquiryFlag = "Y";
                }
                break;
            case R.id.ivAlarmUsage:
                if (usageIcon.isSelected()) {
                    usageIcon.setSelected(false);
                    usageFlag = "N";
                } else {
                    usageIcon.setSelected(true);
                    usageFlag = "Y";
                }
                break;
            case R.id.ivAlarmShopping:
                if (shoppingIcon.isSelected()) {
                    shoppingIcon.setSelected(false);
                    shoppingFlag = "N";
                } else {
                    shoppingIcon.setSelected(true);
                    shoppingFlag = "Y";
                }
                break;
            case R.id.ivAlarmNotice:
                if (noticeIcon.isSelected()) {
                    noticeIcon.setSelected(false);
                    noticeFlag = "N";
                } else {
                    noticeIcon.setSelected(true);
                    noticeFlag = "Y";
                }
                break;
            // Logout only asks for confirmation here. The preferences and the push logout change
            // only if the user presses yes.
            case R.id.rlLogout:
                showLogoutDialog();
                break;
        }
    }

    /**
     * 로그아웃 다이얼로그를 출력한다.
     */
    private void showLogoutDialog() {
        final MessageDialog messageDialog = new MessageDialog(getActivity());
        messageDialog.setMessage(getString(R.string.do_logout));
        messageDialog.show();
        messageDialog.setTitleText(R.string.logout);
        messageDialog.setLeftText(R.string.yes);
        messageDialog.setLeftTextAppearance(getActivity(), R.style.whiteText17_bold);
        messageDialog.setRightText(R.string.no);
        messageDialog.setRightTextAppearance(getActivity(), R.style.whiteText17_bold);
        // The left button is "yes" and carries out the logout. The right button is "no" and only
        // closes the dialog.
        messageDialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
            public void onRightClick() {}
            public void onLeftClick() {
                // Turns off the saved-user and auto-login flags and blanks the stored ID and
                // password. saveAlarmSettings() skips its request whenever the user ID it reads is
                // empty.
                PrefManager pref = PrefManager.getInstance();
                pref.setSaveUserYn(getActivity(), false);
                pref.setAutoLoginYn(getActivity(), false);
                pref.setUserId(getActivity(), "");
                pref.setUserPw(getActivity(), "");

                PushManager.getInstance(getActivity()).logout();
                Intent nextIntent = new Intent(getActivity(), LoginActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an existing LoginActivity in the task receives
                // this intent, and the activities above it are finished instead of a new instance
                // being created.
                nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(nextIntent);
                // The listener is optional; without one, logout ends once LoginActivity is
                // started.
                if (logoutListener != null) {
                    logoutListener.onLogout();
                }
            }
        });
    }

    // 로그아웃 이벤트를 받아줄 리스너
    public interface LogoutListener {
        /**
         * Called after LoginActivity has been started from the yes button.
         */
        void onLogout();
    }
    /**
     * Holds one listener, and a later setOnLogoutListener() call replaces it.
     */
    private LogoutListener logoutListener;
    public void setOnLogoutListener(LogoutListener listener) {
        logoutListener = listener;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
    }

    /**
     * 서버에 알림 설정값을 요청한다.
     */
    private void requestAlarmSettings() {
        // A new dialog is made for each request so that its message matches this load. The cancel
        // listener lets the user back out of the wait.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.get_alarm));
        progressDialog.setOnCancelListener(cancelListener);

        PrefManager.getInstance().getUserId(getActivity());

        // Passing this as the callback routes the start of the request to onRequestStart() and the
        // reply to onMessage().
        webInterface = new WebInterface(getActivity(), RequestBuilder.buildFaqListRequest(getContext()), this);
    }

    /**
     * 조회한 알림 설정값을 화면에 표시한다.
     */
    private void applyAlarmFlags() {
        // Only the exact string "Y" selects an icon. "N", "y" or any other value leaves it
        // unselected.
        if (inquiryFlag.equals("Y")) {
            inquiryIcon.setSelected(true);
        } else {
            inquiryIcon.setSelected(false);
        }
        if (usageFlag.equals("Y")) {
            usageIcon.setSelected(true);
        } else {
            usageIcon.setSelected(false);
        }
        if (shoppingFlag.equals("Y")) {
            shoppingIcon.setSelected(true);
        } else {
            shoppingIcon.setSelected(false);
        }
        if (noticeFlag.equals("Y")) {
            noticeIcon.setSelected(true);
        } else {
            noticeIcon.setSelected(false);
        }
    }

    /**
     * 서버 응답 결과를 처리한다.
     *
     * @param json 서버 응답 JSON 데이타
     */
    private void handleResponse(JSONObject json) throws JSONException {
        // For code -5 the login screen opens with NEW_TASK and CLEAR_TASK, which clears the
        // current task so that back cannot return here.
        int code = json.getInt("code");
        if (code == -5) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        // When showResultError() returns false, the server's msg is shown as a toast and no flags
        // are read.
        if (!OrderUtil.showResultError(getContext(), code)) {
            Utils.showToastShort(getActivity(), json.getString("msg"));
            return;
        }

        // Only two reply types do anything, and any other type is ignored.
        String type = json.getString("type");
        if ("U020103".equals(type)) {
            JSONObject data = json.getJSONObject("data");
            // The fields are assigned one by one. If flag3 is missing, flag1 and flag2 are already
            // stored before getString throws, and applyAlarmFlags() is skipped.
            inquiryFlag = data.getString("flag1");
            usageFlag = data.getString("flag2");
            shoppingFlag = data.getString("flag3");
            noticeFlag = data.getString("flag4");
            existYn = data.getString("existyn");
            // Brings the icons in line with the flags just loaded, so later taps begin from the
            // server's state.
            applyAlarmFlags();
        } else if ("U020104".equals(type)) {
            LogUtil.verbose("SettingFragment", getString(R.string.success_alarm));
        }
    }

    @Override
    public void onPause() {
        // super.onPause() runs first, as the Fragment lifecycle requires.
        super.onPause();

        // Settings are saved on every call to onPause(), so toggles made while the screen was open are
        // sent when it goes away.
        saveAlarmSettings();
    }

    /**
     * 서버에 알림 설정값을 저장한다.
     */
    private void saveAlarmSettings() {
        // The dialog is replaced even when the early return below happens, and in that case no
        // request is made.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.save_alarm));
        progressDialog.setOnCancelListener(cancelListener);

        String userId = PrefManager.getInstance().getUserId(getActivity());
        // Covers both null and "" from TextUtils.isEmpty, for example after logout has blanked the
        // ID.
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        // Sends the flags as they stand, which are the loaded values plus any taps made since,
        // along with existYn exactly as the server sent it.
        webInterface = new WebInterface(getActivity(), RequestBuilder.buildFlagUpdateRequest(getContext(), inquiryFlag, usageFlag, shoppingFlag, noticeFlag, existYn), this);
    }
}
