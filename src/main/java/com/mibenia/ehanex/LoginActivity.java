/*
 * Drives sign-in: it restores saved credentials, checks the typed ID and password, and runs a
 * chain of server requests whose replies all arrive in onMessage and are dispatched by type in
 * handleResponse. A successful login reply stores credentials and profile fields through
 * PrefManager and sends the secure-code request. The next reply type stores settings and sends the
 * notice-list request, and the last opens MyPageRainbowActivity, may open EventActivity, and
 * finishes this screen. Each request replaces webInterface, so cancelling the shared
 * progressDialog cancels whichever request is current.
 */
package com.mibenia.ehanex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebCallback;
import com.mibenia.ehanex.functional.WebInterface;
import com.mibenia.ehanex.member.MainMemberActivity;
import com.mibenia.ehanex.mypage.MyPageRainbowActivity;
import com.mibenia.ehanex.push.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener, WebCallback, ButtonDialog.OnButtonClickListener{

	/**
	 * Holds the most recent request; each request method overwrites it, and cancelListener cancels
	 * only this one.
	 */
	private WebInterface webInterface;
	private EditText userIdField;
	private EditText userPwField;
	private CheckBox saveIdCheck;
	private CheckBox autoLoginCheck;
	/**
	 * ID taken from the server's login reply, not from the text box; it stays null until a login
	 * reply succeeds, and later requests read it.
	 */
	private String userId;
	/**
	 * Built once in onCreate and reused for every request; follow-up requests change its message
	 * before they are sent.
	 */
	private ProgressDialog progressDialog;

	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			webInterface.cancel();
			progressDialog.dismiss();
		}
	};

	private void requestEventInfo () {
		progressDialog.setMessage(getString(R.string.searching_evnet_info));
		webInterface = new WebInterface(this, RequestBuilder.buildNoticeListRequest(this), this);
	}

	/**
	 * Trims both inputs, so input of only spaces counts as empty; then it either shows a
	 * one-button notice and sends nothing, or sends the login request. Called by the login button,
	 * by restoreSavedLogin for auto-login, and by the logoff dialog's OK.
	 */
	private void login() {
		String userId = userIdField.getText().toString().trim();
		String userPw = userPwField.getText().toString().trim();

		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userPw)) {
			MessageDialog messageDialog = new MessageDialog(this);
			messageDialog.setMessage(getString(R.string.input_id_pw));
			messageDialog.show();
			messageDialog.hideTitle();
			messageDialog.setLeftText(R.string.ok);
			messageDialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
			messageDialog.hideRightButton();
			messageDialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
				@Override
				public void onLeftClick() {

				}

				@Override
				public void onRightClick() {

				}
			});
		} else {
			// This activity is passed as the WebCallback, so the reply comes back to onMessage or
			// onRequestFail.
			webInterface = new WebInterface(this, RequestBuilder.buildLoginRequest(userId, userPw), this);
		}
	}

	@Override
	public void onRequestFail() {
		progressDialog.dismiss();
	}

	@Override
	public void onRequestStart() {
		progressDialog.show();
	}

	/**
	 * The login button validates and sends credentials; each of the other three buttons opens
	 * MainMemberActivity with its own page address in the "url" extra.
	 */
	@Override
	public void onClick (View v) {
		switch (v.getId()) {
		case R.id.btnLogin :
			login();
			break;
		case R.id.btnRegMember : {
			Intent intent = new Intent(this, MainMemberActivity.class);
			intent.putExtra("url", "https://www.parcel-portal.example/mobile/member/MO_MbrJoinRM.jsp");
			startActivity(intent);
		}
			break;
		case R.id.btnFindId : {
			Intent intent = new Intent(this, MainMemberActivity.class);
			intent.putExtra("url", "https://www.parcel-portal.example/mobile/login/MO_SrchID.jsp");
			startActivity(intent);
		}
			break;
		case R.id.btnFindPw : {
			Intent intent = new Intent(this, MainMemberActivity.class);
			intent.putExtra("url", "https://www.parcel-portal.example/mobile/login/MO_SrchPwd.jsp");
			startActivity(intent);
		}
			break;
		default :
			break;
		}
	}

	/**
	 * PrefManager.migrateLegacyPrefs runs before restoreSavedLogin reads the saved flags, and the
	 * dialog is built first because restoreSavedLogin may start a request at once. A missing
	 * "logOff" extra counts as false.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		userIdField = (EditText) findViewById(R.id.etUserId);
		userPwField = (EditText) findViewById(R.id.etUserPw);
		((Button) findViewById(R.id.btnLogin)).setOnClickListener(this);
		((Button) findViewById(R.id.btnRegMember)).setOnClickListener(this);
		findViewById(R.id.btnFindId).setOnClickListener(this);
		findViewById(R.id.btnFindPw).setOnClickListener(this);
		saveIdCheck = (CheckBox) findViewById(R.id.chkSaveId);
		autoLoginCheck = (CheckBox) findViewById(R.id.chkAutoLogin);

		PrefManager.getInstance().migrateLegacyPrefs(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.doing_login));
		progressDialog.setOnCancelListener(cancelListener);

		restoreSavedLogin(getIntent().getBooleanExtra("logOff", false));
	}

	/**
	 * Priority order: auto-login restores ID and password, saved ID restores only the ID,
	 * otherwise nothing is filled; any value other than exactly "y", null included, counts as off.
	 * Example: auto-login "y" with fromLogoff false logs in immediately, while fromLogoff true
	 * shows the logoff message, whose OK then logs in.
	 */
	private void restoreSavedLogin(boolean fromLogoff) {
		PrefManager prefs = PrefManager.getInstance();
		String saveUserYn = prefs.getSaveUserYn(this);
		String autoLoginYn = prefs.getAutoLoginYn(this);

		if (autoLoginYn != null && autoLoginYn.equals("y")) {
			saveIdCheck.setChecked(true);
			autoLoginCheck.setChecked(true);
			userIdField.setText(prefs.getUserId(this));
			userPwField.setText(prefs.getUserPw(this));

			if (fromLogoff) {
				showLogoffMessage(autoLoginCheck.isChecked());
			} else {
				login();
			}
		} else if (saveUserYn != null && saveUserYn.equals("y")) {
			saveIdCheck.setChecked(true);
			userIdField.setText(prefs.getUserId(this));
		} else if (fromLogoff) {
			showLogoffMessage(autoLoginCheck.isChecked());
		}
	}

	/**
	 * This activity is the dialog's listener, so OK reaches onLeftClick, which logs in again only
	 * when the auto-login box is checked.
	 */
	private void showLogoffMessage(boolean autoLoginEnabled) {
		MessageDialog messageDialog = new MessageDialog(this);
		if (autoLoginEnabled)
			messageDialog.setMessage(getString(R.string.msg_logoff_auto_login));
		else
			messageDialog.setMessage(getString(R.string.msg_logoff));

		messageDialog.show();
		messageDialog.hideTitle();
		messageDialog.setLeftText(R.string.ok);
		messageDialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
		messageDialog.hideRightButton();
		messageDialog.setClickListener(this);
	}

	private void requestAmazonSettings () {
		progressDialog.setMessage(getString(R.string.loading_page));
		webInterface = new WebInterface(this, RequestBuilder.buildSecureCodeRequest(this, userId), this);
	}

	/**
	 * Each event field stays null when missing or JSON null. A saved stop-event date equal to
	 * today's yyyyMMdd only calls finish(). Otherwise, with link, start and end all present, the
	 * current yyyyMMddHHmmss time is parsed as a long and compared with the parsed bounds, both
	 * inclusive; equal-length digit strings order the same way as the times they encode.
	 */
	private void checkEvent(JSONObject json) throws JSONException {
		JSONObject dataObj = json.getJSONObject("data");
		String linkUrl = null;
		String startTime = null;
		String consentMsg = null;
		String evntSno = null;
		String endTime = null;
		String evntNm = null;

		if (!dataObj.isNull("win_url")) {
			linkUrl = dataObj.getString("win_url");
		}

		if (!dataObj.isNull("start_ymdh")) {
			startTime = dataObj.getString("start_ymdh");
		}

		if (!dataObj.isNull("evnt_msg")) {
			consentMsg = dataObj.getString("evnt_msg");
		}

		if (!dataObj.isNull("evnt_sno")) {
			evntSno = dataObj.getString("evnt_sno");
		}

		if (!dataObj.isNull("end_ymdh")) {
			endTime = dataObj.getString("end_ymdh");
		}

		if (!dataObj.isNull("evnt_nm")) {
			evntNm = dataObj.getString("evnt_nm");
		}

		String nowTimeField = Utils.formatDate("yyyyMMddHHmmss");
		long nowTime = 0;
		long startTimeLong = 0;
		long endTimeLong = 0;

		nowTime = Long.parseLong(nowTimeField);

		String stopEventDate = PrefManager.getInstance().getStopEventDate(this);

		if (stopEventDate != null && stopEventDate.equals(Utils.formatDate("yyyyMMdd"))) {
			finish();
		} else {
			if (linkUrl != null && startTime != null && endTime != null) {
				startTimeLong = Long.parseLong(startTime);
				endTimeLong = Long.parseLong(endTime);
				if (nowTime >= startTimeLong && nowTime <= endTimeLong) {
					Intent intent = new Intent(this, EventActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("win_url", linkUrl);
					intent.putExtra("evnt_msg", consentMsg);
					intent.putExtra("evnt_sno", evntSno);
					intent.putExtra("evnt_nm", evntNm);
					intent.putExtra("user_id", userId);
					startActivity(intent);
				} else {
					LogUtil.verbose("LoginActivity", "EVENT IS CLOSED");
				}
			}
		}
	}

	/**
	 * Calls PushManager's init, setDeviceCert and login with the member ID, in that order.
	 */
	private void registerPushToken(String mbrId) {
		PushManager push = PushManager.getInstance(LoginActivity.this);
		push.init();
		push.setDeviceCert(mbrId);
		push.login(mbrId);
	}

	/**
	 * Reading type, data and code throws JSONException if any is absent, which onMessage turns
	 * into a parse-error toast. A code rejected by OrderUtil.isZeroValue only shows the server's
	 * "msg".
	 */
	public void handleResponse(JSONObject json) throws JSONException {
		PrefManager prefs = PrefManager.getInstance();

		String type = json.getString("type");
		JSONObject dataJson = json.getJSONObject("data");
		int code = json.getInt("code");
		String amazonYn = null;
		String amazonTrackYn = null;

		if (OrderUtil.isZeroValue(code)) {
			if ("U000002".equals(type)) {
				userId = dataJson.getString("userId");
				// The password comes from the text box, not from the reply.
				String userPw = userPwField.getText().toString().trim();
				if (OrderUtil.showNotice) {
					registerPushToken(userId);
				}
				if (TextUtils.isEmpty(userId)) {
					Utils.showToastShort(LoginActivity.this, getString(R.string.check_id_pw));
				} else {
					// Auto-login also stores the password; the other two branches store the ID but
					// blank the password, differing only in the save flag, which the auto-login
					// branch leaves as it was.
					if (autoLoginCheck.isChecked()) {
						prefs.setAutoLoginYn(this, true);
						prefs.setUserId(this, userId);
						prefs.setUserPw(this, userPw);
					} else if (saveIdCheck.isChecked()) {
						prefs.setAutoLoginYn(this, false);
						prefs.setSaveUserYn(this, true);
						prefs.setUserId(this, userId);
						prefs.setUserPw(this, "");
					} else {
						prefs.setAutoLoginYn(this, false);
						prefs.setSaveUserYn(this, false);
						prefs.setUserId(this, userId);
						prefs.setUserPw(this, "");
					}

					// Missing profile fields are overwritten with empty strings, so values from an
					// earlier account are not kept.
					if (!dataJson.isNull("email")) {
						prefs.setEmail(this, dataJson.getString("email"));
					} else {
						prefs.setEmail(this, "");
					}

					if (!dataJson.isNull("mem_nm")) {
						prefs.setMemNm(this, dataJson.getString("mem_nm"));
					} else {
						prefs.setMemNm(this, "");
					}

					if (!dataJson.isNull("mem_nm_eng")) {
						prefs.setMemNmEng(this, dataJson.getString("mem_nm_eng"));
					} else {
						prefs.setMemNmEng(this, "");
					}

					// The phone number is stored only as all three parts; if any part is missing,
					// all three are blanked.
					if (!dataJson.isNull("cphone1") && !dataJson.isNull("cphone2") && !dataJson.isNull("cphone3")) {
						prefs.setCphone1(this, dataJson.getString("cphone1"));
						prefs.setCphone2(this, dataJson.getString("cphone2"));
						prefs.setCphone3(this, dataJson.getString("cphone3"));
					} else {
						prefs.setCphone1(this, "");
						prefs.setCphone2(this, "");
						prefs.setCphone3(this, "");
					}

					// A missing secure code leaves the previously stored value in place.
					if (!dataJson.isNull("secure_code")) {
						prefs.setSecureCode(this, dataJson.getString("secure_code"));
					}

					requestAmazonSettings();
				}
			} else if ("U010315".equals(type)) {
				// getString throws if either flag is missing, which stops the chain before
				// requestEventInfo.
				prefs.setAmazonQuery(this, dataJson.toString());
				amazonYn = dataJson.getString("auto_prod_yn");
				prefs.setAmazonYn(this, amazonYn);
				amazonTrackYn = dataJson.getString("auto_track_yn");
				prefs.setAmazonTrackYn(this, amazonTrackYn);

				requestEventInfo();
			} else if ("U020105".equals(type)) {
				Intent intent = new Intent(this, MyPageRainbowActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Runs after MyPageRainbowActivity is started, so any EventActivity it opens lands
				// on top of it.
				checkEvent(json);
				if (!dataJson.isNull("slim_use_yn")) {
					prefs.setSlimUseYn(this, dataJson.getString("slim_use_yn"));
				}
				LoginActivity.this.finish();
			}
		} else {
			Utils.showToastShort(this, json.getString("msg"));
		}
	}

	@Override
	public void onMessage(String result) {
		JSONObject json = null;
		try {
			json = new JSONObject(result);
			handleResponse(json);
		} catch (JSONException jsone) {
			LogUtil.error("Common", "onPostReceive JSONException: " + jsone.getMessage());
			Utils.showToastShort(LoginActivity.this, getString(R.string.json_parse_exception));
		} finally {
			// Runs on success and on parse errors alike, so the dialog never stays up after a
			// reply.
			progressDialog.dismiss();
		}
	}

	@Override
	public void onLeftClick() {
		if (autoLoginCheck.isChecked())
			login();
	}

	@Override
	public void onRightClick() {

	}
}
