/*
 * Launch screen that gates entry to LoginActivity: on a rooted device or test-keys build it clears
 * saved login data and stops, otherwise it sends a version check. handleVersionResponse can then
 * finish, show a notice, offer an update, or call proceedToLogin. On Android M and later,
 * proceedToLogin needs storage and phone-state permissions, and the popup result and permission
 * callbacks loop through requestStoragePermissions until all are held. The move to LoginActivity
 * is posted one second later through handler and finishTask, which onDestroy cancels.
 */
package com.mibenia.ehanex;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.mibenia.ehanex.base.LogUtil;
import com.mibenia.ehanex.dialog.ButtonDialog;
import com.mibenia.ehanex.dialog.MessageDialog;
import com.mibenia.ehanex.functional.OrderUtil;
import com.mibenia.ehanex.functional.PrefManager;
import com.mibenia.ehanex.functional.RequestBuilder;
import com.mibenia.ehanex.functional.Utils;
import com.mibenia.ehanex.functional.WebCallback;
import com.mibenia.ehanex.functional.WebInterface;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements WebCallback {

	private ProgressDialog progressDialog;
	/**
	 * Kept as fields so onDestroy can remove a delayed task that is still waiting.
	 */
	private Handler handler;
	private Runnable finishTask;

	/**
	 * Leaves LoginActivity nothing to restore: both flags off, stored ID and password blank.
	 */
	private void resetLoginPrefs() {
		PrefManager prefs = PrefManager.getInstance();
		prefs.setAutoLoginYn(this, false);
		prefs.setSaveUserYn(this, false);
		prefs.setUserId(this, "");
		prefs.setUserPw(this, "");
	}

	/**
	 * Asks for one group at a time: both storage permissions under code 2004, and only once those
	 * are held, phone state under 2002. onRequestPermissionsResult calls this again after each
	 * grant, so the next missing group is requested.
	 */
	private void requestStoragePermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
					checkSelfPermission( Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2004);
			} else {
				if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
					requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 2002);
			}
		}
	}

	/**
	 * Yes opens this app's system settings page with request code 0; No finishes the activity.
	 */
	private void showPermissionDenied() {
		MessageDialog messageDialog = new MessageDialog(this);
		messageDialog.setMessage(getString(R.string.enable_permission));
		messageDialog.show();
		messageDialog.setTitleText(R.string.permission);
		messageDialog.setTitleTextAppearance(this, R.style.blackText15);
		messageDialog.setLeftText(R.string.yes);
		messageDialog.setLeftTextAppearance(this, R.style.whiteText15_bold);
		messageDialog.setRightText(R.string.no);
		messageDialog.setRightTextAppearance(this, R.style.whiteText15_bold);
		messageDialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
			@Override
			public void onLeftClick() {
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, 0);
			}

			@Override
			public void onRightClick() {
				finish();
			}
		});
	}

	/**
	 * A failed version check never reaches LoginActivity; the activity finishes one second later.
	 */
	@Override
	public void onRequestFail() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		finishTask = new Runnable() {
			@Override
			public void run() {
				finish();
			}
		};
		handler = new Handler();
		handler.postDelayed(finishTask, 1000L);
	}

	@Override
	public void onRequestStart() {
		// Not cancelable, so the user cannot back out of the version check.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.checking_version));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Code 1001 with RESULT_OK is the popup's OK and starts the runtime requests; a result that is
	 * not RESULT_OK, such as leaving the popup without OK or returning from settings, rechecks
	 * permissions and either proceeds or toasts and finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1001) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestStoragePermissions();
				}
			} else if (requestCode == 1002) {
				if (hasPermissions()) {
					proceedToLogin(true);
				} else {
					Utils.showToastLong(MainActivity.this, getString(R.string.enable_permission));
					finish();
				}
			}
		} else {
			if (hasPermissions()) {
				proceedToLogin(true);
			} else {
				Utils.showToastLong(MainActivity.this, getString(R.string.enable_permission));
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_main);

		// Either root signal is enough; saved login data is cleared before finishing.
		RootChecker rootChecker = new RootChecker();
		if (rootChecker.isDeviceRooted() || rootChecker.isSuCommandAvailable()) {
			Utils.showToastShort(MainActivity.this, getString(R.string.cannot_use_rooting));
			resetLoginPrefs();
			finish();
			return;
		}

		// test-keys: 테스트용 이미지로 서명
		String buildTag = Build.TAGS;
		// Same toast and reset as the root case, but this path returns without calling finish()
		// and sends no version check.
		if (buildTag != null && buildTag.contains("test-keys")) {
			Utils.showToastShort(MainActivity.this, getString(R.string.cannot_use_rooting));
			resetLoginPrefs();
			return;
		}

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		try {
			// Reading this app's own version code can throw NameNotFoundException, in which case
			// no request is sent.
			String appVer = Integer.toString(Utils.getVersionCode(this));

			new WebInterface(this, RequestBuilder.buildVersionCheckRequest(this, appVer), this);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.info ("NLC", "에러뜨나? ");
            e.printStackTrace();
		}
	}

	/**
	 * Keeps a pending task from starting LoginActivity or calling finish() after this activity is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		if (handler != null) {
			if (finishTask != null)
				handler.removeCallbacks(finishTask);
		}
		super.onDestroy();
	}

	/**
	 * Each handled code applies one rule: a grant proceeds when all three permissions are now held
	 * or else asks for the next missing group, and a denial offers system settings. Code 2004
	 * checks both results, indices 0 and 1, in request order.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2002: {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (hasPermissions()) {
						proceedToLogin(true);
					} else {
						requestStoragePermissions();
					}
				} else {
					showPermissionDenied();
				}
				break;
			}
			case 2004 : {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
						grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					if (hasPermissions()) {
						proceedToLogin(true);
					} else {
						requestStoragePermissions();
					}
				} else {
					showPermissionDenied();
				}
				break;
			}
			case 2005: {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (hasPermissions()) {
						proceedToLogin(true);
					} else {
						requestStoragePermissions();
					}
				} else {
					showPermissionDenied();
				}
				break;
			}
			case 2006: {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (hasPermissions()) {
						proceedToLogin(true);
					} else {
						requestStoragePermissions();
					}
				} else {
					showPermissionDenied();
				}
				break;
			}
		}
	}

	/**
	 * Without permissions on M and later it opens PermissionPopupActivity with code 1001.
	 * Otherwise a task runs one second later that opens LoginActivity when requestCapa is true and
	 * finishes either way; requestCapa is false only after an unparsable version reply.
	 */
	private void proceedToLogin(final boolean requestCapa) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (hasPermissions()) {
				finishTask = new Runnable() {
					@Override
					public void run() {
						if (requestCapa) {
							Intent intent = new Intent(MainActivity.this, LoginActivity.class);
							startActivity(intent);
						}
						finish();
					}
				};
				handler = new Handler();
				handler.postDelayed(finishTask, 1000L);
			} else {
				Intent popupIntent = new Intent(MainActivity.this, PermissionPopupActivity.class);
				startActivityForResult(popupIntent, 1001);
			}
		} else {
			finishTask = new Runnable() {
				@Override
				public void run() {
					if (requestCapa) {
						Intent intent = new Intent(MainActivity.this, LoginActivity.class);
						startActivity(intent);
					}
					finish();
				}
			};
			handler = new Handler();
			handler.postDelayed(finishTask, 1000L);
		}
	}

	@Override
	public void onMessage(String result) {
		JSONObject json = null;
		try {
			json = new JSONObject(result);
			handleVersionResponse(json);
		} catch (JSONException jsone) {
			LogUtil.error("Common", "onPostReceive JSONException: " + jsone.getMessage());
			Utils.showToastShort(MainActivity.this, getString(R.string.json_parse_exception));
			proceedToLogin(false);
		} finally {
			progressDialog.dismiss();
		}
	}

	/**
	 * True below Android M; on M and later all three permissions must be held.
	 */
	private boolean hasPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED 
					|| checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					|| checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Rules are tried in order and the first match decides: a rejected code only toasts;
	 * capa_match_yn "N" toasts "msg", or a fallback when it is empty, and finishes; avail_yn "N"
	 * shows a notice whose buttons both finish; update "N" proceeds; a present forced value asks
	 * about updating. If none matches, nothing further happens.
	 */
	public void handleVersionResponse(JSONObject json) throws JSONException {
		int code = json.getInt("code");
		JSONObject dataJson = null;

		if (OrderUtil.isZeroValue(code) == false) {
			Utils.showToastShort(MainActivity.this, json.getString("msg"));
		} else {
			dataJson = json.getJSONObject("data");
			if (!dataJson.isNull("capa_match_yn") && dataJson.getString("capa_match_yn").equals("N")) {
				String ret = json.getString("msg");
				Utils.showToastShort(MainActivity.this, TextUtils.isEmpty(ret) ? getString(R.string.not_certified) : ret);
				LogUtil.info ("NLC", "dorecevie ? ");
				finish();
				return;
			}

			if (!dataJson.isNull("avail_yn") && dataJson.getString("avail_yn").equals("N")) {
				MessageDialog messageDialog = new MessageDialog(this);
				messageDialog.setMessage(dataJson.getString("message"));
				messageDialog.show();
				messageDialog.hideTitle();
				messageDialog.setLeftText(R.string.ok);
				messageDialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
				messageDialog.hideRightButton();
				messageDialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
					@Override
					public void onLeftClick() {
						finish();
					}

					@Override
					public void onRightClick() {
						finish();
					}
				});
				return;
			}

			if (!dataJson.isNull("update") && dataJson.getString("update").equals("N")) {
				proceedToLogin(true);
				return;
			}

			// Yes only opens the store page; No finishes when forced is "Y" and otherwise
			// proceeds, so a forced update cannot be skipped through No.
			if (!dataJson.isNull("forced")) {
				final String forced = dataJson.getString("forced");
				MessageDialog messageDialog = new MessageDialog(this);
				messageDialog.setMessage(getString(R.string.new_version));
				messageDialog.show();
				messageDialog.hideTitle();
				messageDialog.setLeftText(R.string.yes);
				messageDialog.setLeftTextAppearance(this, R.style.whiteText17_bold);
				messageDialog.setRightText(R.string.no);
				messageDialog.setRightTextAppearance(this, R.style.whiteText17_bold);
				messageDialog.setClickListener(new ButtonDialog.OnButtonClickListener() {
					@Override
					public void onLeftClick() {
						Utils.openUrl (MainActivity.this, "market://details?id=com.example.parcelapp");
					}

					@Override
					public void onRightClick() {
						if (forced.equals("Y"))
							finish();
						else
							proceedToLogin(true);
					}
				});
			}
		}
	}
}
