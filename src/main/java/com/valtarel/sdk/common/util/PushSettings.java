/*
 * Reads and writes the SDK's push, notification and dialog settings, most of them stored as
 * strings in the key-value table through DataKeyUtil. Getters look up the stored key first; many
 * then try AssetProperties or the app's manifest meta-data, and end with a hard-coded default. A
 * few methods use PrefsStore instead of the table. Boolean settings are written as "Y" or "N" and
 * only "Y" reads as true, while numeric settings are decimal strings parsed on every read. Because
 * DataKeyUtil.getValue answers "" for a missing key, TextUtils.isEmpty is the usual test for an
 * unset value.
 */
package com.valtarel.sdk.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 푸시 사용 시 설정해야하는 옵션값을 조절하기 위해 utility 성격으로 만들어 놓은 class<br>
 * DB에 적용되어있는 값을 우선시 하고 DB값이 null일 경우 AssetProperties값을 가져오도록 되어 있다.
 */
public class PushSettings {

	public static String getSdkLockFlag(Context context) {
		return DataKeyUtil.getValue(context, "sdk_lock_flag");
	}
	
	/**
	 * Falls back from the stored value to the asset config and then to "N", so the result is never
	 * empty. Any exception also gives "N".
	 */
	public static String getMqttFlag(Context context) {
		try {
			String key = DataKeyUtil.getValue(context, "mqtt_flag");
			if (!TextUtils.isEmpty(key)) return key;
			key = AssetProperties.getConfigValue(context, "mqtt_flag");
			return TextUtils.isEmpty(key) ? "N" : key;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "N";
	}

	public static String getMqttServerUrl(Context context) {
		String mqttUrl = "";
		try {
			// Only the protocol value "S" picks the SSL address; any other value, including an
			// unset one, picks TCP. The stored and asset key names differ in word order
			// (mqtt_server_ssl_url versus mqtt_server_url_ssl), so each must be used exactly as
			// written.
			if ("S".equals(PushSettings.getPrivateProtocol(context))) {
				mqttUrl = DataKeyUtil.getValue(context, "mqtt_server_ssl_url");
				if (TextUtils.isEmpty(mqttUrl)) {
					mqttUrl = AssetProperties.getConfigValue(context,
							"mqtt_server_url_ssl");
				}
			} else {
				mqttUrl = DataKeyUtil.getValue(context, "mqtt_server_tcp_url");
				if (TextUtils.isEmpty(mqttUrl)) {
					mqttUrl = AssetProperties.getConfigValue(context,
							"mqtt_server_url_tcp");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns "" if a lookup throws. Otherwise it returns the stored value, or whatever the
		// asset lookup gave when nothing is stored.
		return mqttUrl;
	}

	public static String getPrivateFlag(Context context) {
		return DataKeyUtil.getValue(context, "private_flag");
	}

	public static String getPrivateProtocol(Context context) {
		return DataKeyUtil.getValue(context, "private_protocol");
	}

	/**
	 * The stored key "server_url" falls back to the system property apms.server where it is set
	 * (e.g. the stand-in server's address in tests), else the asset key "api_server_url"; the
	 * names differ on purpose of lookup, so both must be kept in step.
	 */
	public static String getServerUrl(Context context) {
		try {
			String apiUrl = DataKeyUtil.getValue(context, "server_url");
			if (!TextUtils.isEmpty(apiUrl)) return apiUrl;
			// The asset value is looked up even when apms.server is set, because it is evaluated
			// as the default argument before System.getProperty runs.
			return System.getProperty("apms.server", AssetProperties.getConfigValue(context, "api_server_url"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getAppKey(Context context) {
		try {
			// Same order as the server URL: stored key, then the asset key, and "" if a lookup
			// throws.
			String appKey = DataKeyUtil.getValue(context, "app_key");
			if (!TextUtils.isEmpty(appKey)) return appKey;
			return AssetProperties.getConfigValue(context, "app_key");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Unlike the neighbouring getters this one has no try block, so an exception from either
	 * lookup reaches the caller.
	 */
	public static String getGcmProjectId(Context context) {
		String key = DataKeyUtil.getValue(context, "gcm_project_id");
		if (!TextUtils.isEmpty(key)) return key;
		return AssetProperties.getConfigValue(context, "gcm_project_id");
	}

	public static int getIconResId(Context context) {
		try {
			String key = DataKeyUtil.getValue(context, "APMS_SET_ICON");
			// A stored value must be a decimal resource id. Any other text throws
			// NumberFormatException, which is caught below and turned into 0.
			if (!TextUtils.isEmpty(key)) return Integer.parseInt(key);
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// If the manifest has no meta-data bundle or no APMS_SET_ICON entry, dereferencing or
			// unboxing null throws and the method returns 0. A non-Integer entry fails the cast
			// and also gives 0.
			return (Integer) appInfo.metaData.get("APMS_SET_ICON");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static String getUniqueId(Context context) {
		return DataKeyUtil.getValue(context, "unique_id");
	}
	
	public static String getRegistrationId(Context context) {
		return DataKeyUtil.getValue(context, "registration_id");
	}
	
	public static int getTargetSdkVersion(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
			// Returns 0 when the package lookup fails.
			return applicationInfo.targetSdkVersion;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static boolean canModifyChannelByUser(Context context) {
		
		boolean modifyChannelByUser = false;
		String wantToModifyChannelByUser = "";

		// Only the stored key is consulted, with no asset fallback. An unset value, or any value
		// other than "Y", means false.
		wantToModifyChannelByUser = DataKeyUtil.getValue(context, "can_modify_notification_channel_by_user");
		if (!TextUtils.isEmpty(wantToModifyChannelByUser)) {
			modifyChannelByUser = wantToModifyChannelByUser.equals("Y") ? true : false;
		}

		return modifyChannelByUser;
	}
	
	public static String getDeviceCertStatus(Context context) {
		// Device-cert status lives in PrefsStore, not the key-value table, so it is read and
		// written only through this pair of methods.
		return new PrefsStore(context).getString("pref_devicecert_status");
	}
	
	public static String getCustId(Context context) {
		return DataKeyUtil.getValue(context, "cust_id");
	}
	
	/**
	 * DataKeyUtil logs and ignores a null value, so none of these setters can clear a setting by
	 * passing null.
	 */
	public static void setCustId(Context context, String value) {
		DataKeyUtil.setValue(context, "cust_id", value);
	}
	
	public static String getAppUserId(Context context) {
		return DataKeyUtil.getValue(context, "app_user_id");
	}
	
	public static void setAppUserId(Context context, String value) {
		DataKeyUtil.setValue(context, "app_user_id", value);
		// The user id is also copied into preferences under pref_app_user_id, though getAppUserId
		// reads only the table copy.
		new PrefsStore(context).putString("pref_app_user_id", value);
	}
	
	public static String getEncKey(Context context) {
		return DataKeyUtil.getValue(context, "enc_key");
	}
	
	public static void setEncKey(Context context, String value) {
		DataKeyUtil.setValue(context, "enc_key", value);
	}
	
	public static String getAppDenyFlag(Context context) {
		return DataKeyUtil.getValue(context, "app_deny_flag");
	}
	
	public static void setAppDenyFlag(Context context, String value) {
		DataKeyUtil.setValue(context, "app_deny_flag", value);
	}
	
	public static String getAppTrackFlag(Context context) {
		return DataKeyUtil.getValue(context, "app_track_flag");
	}
	
	public static void setAppTrackFlag(Context context, String value) {
		DataKeyUtil.setValue(context, "app_track_flag", value);
	}
	
	public static void setUniqueId(Context context, String value) {
		DataKeyUtil.setValue(context, "unique_id", value);
	}
	
	public static String getLicenseFlag(Context context) {
		return DataKeyUtil.getValue(context, "license_flag");
	}
	
	public static void setLicenseFlag(Context context, String value) {
		DataKeyUtil.setValue(context, "license_flag", value);
	}
	
	public static void setDeviceCertStatus(Context context, String value) {
		new PrefsStore(context).putString("pref_devicecert_status", value);
	}
	
	public static void setSdkLockFlag(Context context, String value) {
		DataKeyUtil.setValue(context, "sdk_lock_flag", value);
	}
	
	public static void setRegistrationId(Context context, String value) {
		DataKeyUtil.setValue(context, "registration_id", value);
	}
	
	/**********************************************************************************
     * LauncherBadge Setting
     **********************************************************************************/
	public static boolean isLauncherBadgeAutoUpdateEnabled(Context context) {
		boolean enabled = false;
		String key = DataKeyUtil.getValue(context, "launcher_badge_auto_update_enabled");
		if (!TextUtils.isEmpty(key))
			enabled = key.equals("Y");

		return enabled;
	}

	public static boolean isLauncherBadgeEnabled(Context context) {
		boolean enabled = false;
		String key = DataKeyUtil.getValue(context, "launcher_badge_enabled");
		if (!TextUtils.isEmpty(key))
			enabled = key.equals("Y");

		return enabled;
	}
	
	public static boolean isLauncherBadgeAutoClearEnabled(Context context) {
		// Auto-clear defaults to true when nothing is stored, unlike the two badge flags above,
		// which default to false.
		boolean enabled = true;
		String key = DataKeyUtil.getValue(context, "launcher_badge_auto_clear_enabled");
		if (!TextUtils.isEmpty(key))
			enabled = key.equals("Y");

		return enabled;
	}

	/**********************************************************************************
	 * Noti Setting
	 **********************************************************************************/
	
	public static int getNotiSound(Context context){
		String key = "";
		try{
			// Uses the same lookup as getIconResId. Any failure, including a missing meta-data
			// entry or non-numeric stored text, gives 0.
			key = DataKeyUtil.getValue(context, "APMS_SET_NOTI_SOUND");
			if(!TextUtils.isEmpty(key)){
				return Integer.parseInt(key);
			}
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return (Integer) appInfo.metaData.get("APMS_SET_NOTI_SOUND");
		}catch(Exception e){
			return 0;
		}
		
	}
	
	public static String getNotiReceiverAction(Context context) {
		String action = "";
		
		/**
		 * 푸시를 수신하는 receiver 의 action 명을 셋팅한다
		 * :: 1순위 :: noti_receiver_action (DB)
		 * :: 2순위 :: noti_receiver (AssetProperties)
		 * :: 3순위(default) :: com.tms.sdk.click.패키지명
		 */

		action = DataKeyUtil.getValue(context, "noti_receiver_action");
		if (!TextUtils.isEmpty(action)) {
			return action;
		}
		
		action = AssetProperties.getConfigValue(context, "noti_receiver");
		if (!TextUtils.isEmpty(action)) {
			return action;
		}
		
		// For the package com.example.app the default is com.tms.sdk.click.com.example.app.
		return "com.tms.sdk.click." + context.getPackageName();
	}
	
	public static String getNotiContent(Context context) {
		String key = "";
		try {
			key = DataKeyUtil.getValue(context, "APMS_NOTI_CONTENT");
			if (key != null)
				return key;
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			key = (String) appInfo.metaData.get("APMS_NOTI_CONTENT");
			if (!TextUtils.isEmpty(key))
				return key;
			// An empty meta-data value returns null here, whereas "" is returned only when the
			// package lookup fails.
			return null;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static String getNotiReceiverClass(Context context) {
		String clazz = "";
		clazz = DataKeyUtil.getValue(context, "noti_receiver_class");
		if (!TextUtils.isEmpty(clazz)) {
			return clazz;
		}
		
		// There is no hard-coded default; the result is whatever the asset config holds for
		// noti_receiver_class.
		return AssetProperties.getConfigValue(context, "noti_receiver_class");
	}
	
	public static String getPushReceiverAction(Context context) {
		String action = "";

		/**
		 * 푸시를 수신하는 receiver 의 action 명을 셋팅한다
		 * :: 1순위 :: push_receiver_action (DB)
		 * :: 2순위 :: push_receiver_action (AssetProperties)
		 * :: default :: com.tms.sdk.push.패키지명
		 */
		
		action = DataKeyUtil.getValue(context, "push_receiver_action");
		if (!TextUtils.isEmpty(action)) {
			return action;
		}
		
		action = AssetProperties.getConfigValue(context, "push_receiver_action");
		if (!TextUtils.isEmpty(action)) {
			return action;
		}

		// For the package com.example.app the default is com.tms.sdk.push.com.example.app.
		return "com.tms.sdk.push." + context.getPackageName();
	}
	
	public static String getPushReceiverClass(Context context) {
		String clazz = "";
		clazz = DataKeyUtil.getValue(context, "push_receiver_class");
		if (!TextUtils.isEmpty(clazz)) {
			return clazz;
		}

		return AssetProperties.getConfigValue(context, "push_receiver_class");
	}
	
	public static String getPushPopupActivity(Context context) {
		// A stored activity name wins. Otherwise the asset value is returned unchanged, with no
		// default.
		String clazz = DataKeyUtil.getValue(context, "push_popup_activity");
		if (!TextUtils.isEmpty(clazz)) {
			return clazz;
		}

		return AssetProperties.getConfigValue(context, "push_popup_activity");
	}
	
	public static String getNotiBackColor(Context context) {
		String defaultColor = "#3e3e3e";
		String key = "";
		try {
			key = DataKeyUtil.getValue(context, "APMS_NOTI_BACK");
			if(!TextUtils.isEmpty(key)){
				// The stored value must be a decimal int, because a NumberFormatException is not
				// caught by the NameNotFoundException handler. The mask keeps the low 24 bits and
				// formats them as six hex digits, so "-16777216" (0xFF000000) becomes "#000000"
				// and "16711680" becomes "#FF0000".
				return String.format("#%06X", Integer.parseInt(key) & 0x00FFFFFF);
			}
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String meta = (String)appInfo.metaData.get("APMS_NOTI_BACK");
			// Meta-data text is returned as written, unlike the stored value, which is reformatted
			// above.
			return !TextUtils.isEmpty(meta) ? meta : defaultColor;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "#3e3e3e";
	}
	
	public static int getBackgroundColor(Context context) {
		String key = DataKeyUtil.getValue(context, "backgroundColor");
		try {
			// These colour and size getters parse the stored decimal string. An unset key gives
			// "", which fails to parse, so the catch returns the default, here 0xFFFFFFFF (-1).
			return Integer.parseInt(key);
		} catch (Exception e) {
			return 0xFFFFFFFF;
		}
	}
	
	public static int getLargeIconResId(Context context) {
		String key = "";
		try {
			key = DataKeyUtil.getValue(context, "APMS_SET_LARGE_ICON");
			if(!TextUtils.isEmpty(key)){
				// Same lookup as getIconResId: a stored id wins, then meta-data, and any failure
				// gives 0.
				return Integer.parseInt(key);
			}
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return (Integer) appInfo.metaData.get("APMS_SET_LARGE_ICON");
		} catch (Exception e) {
			return 0;
		}
	}
	
	public static int getLeftButtonBackgroundColor(Context context) {
		String key = DataKeyUtil.getValue(context, "leftButtonBackgroundColor");
		try {
			return Integer.parseInt(key);
		} catch (Exception e) {
			// Buttons default to a 0xffE0E0E0 background and 0xff000000 text when the value is
			// unset or unparsable.
			return 0xffE0E0E0;
		}
	}
	
	public static String getLeftButtonClickListenerReceiver(Context context) {
		String key = "";
		key = DataKeyUtil.getValue(context, "leftButtonClickListenerReceiver");
		
		// Returns "" when unset; there is no default receiver.
		return key;
	}
	
	public static String getLeftButtonClickListenerAction(Context context) {
		String key = "";
		key = DataKeyUtil.getValue(context, "leftButtonClickListenerAction");
		if (!TextUtils.isEmpty(key)) {
			return key;
		}
		// Without a stored action, left-button clicks use this fixed action name.
		return "sdk.defaultdialog.click.left";
	}
	
	public static int getLeftButtonTextColor(Context context) {
		String key = DataKeyUtil.getValue(context, "leftButtonTextColor");
		try {
			return Integer.parseInt(key);
		} catch (Exception e) {
			return 0xff000000;
		}
	}
	
	public static String getLeftButtonText(Context context) {
		String key = "";
		key = DataKeyUtil.getValue(context, "leftButtonText");
		
		return key;
	}
	
	public static int getCornerStyle(Context context) {
		String key = DataKeyUtil.getValue(context, "cornerStyle");
		try {
			return Integer.parseInt(key);
		} catch (Exception e) {
			// Defaults to 1 when unset or not an integer.
			return 1;
		}
	}
	
	public static int getRightButtonBackgroundColor(Context context) {
		String key = DataKeyUtil.getValue(context, "rightButtonBackgroundColor");
		try {
			return Integer.parseInt(key);
		} catch (Exception e) {
			return 0xffE0E0E0;
		}
	}
	
	public static String getRightButtonClickListenerReceiver(Context context) {
		String key = "";
		key = DataKeyUtil.getValue(context, "rightButtonClickListenerReceiver");
		
		return key;
	}
	
	public static String getRightButtonClickListenerAction(Context context) {
		String key = "";
		key = DataKeyUtil.getValue(context, "rightButtonClickListenerAction");
		if (!TextUtils.isEmpty(key)) {
			return key;
		}
		// Without a stored action, right-button clicks use this fixed action name.
		return "sdk.defaultdialog.click.right";
	}
	
	public static int getRightButtonTextColor(Context context) {
		String key = DataKeyUtil.getValue(context, "rightButtonTextColor");
		try {
			return Integer.parseInt(key);
		} catch (Exception e) {
			return 0xff000000;
		}
	}
	
	public static String getRightButtonText(Context context) {
		String key = "";
		key = DataKeyUtil.getValue(context, "rightButtonText");
		
		return key;
	}
	
	public static int getContentTextColor(Context context) {
		String key = DataKeyUtil.getValue(context, "contentTextColor");
		try {
			return Integer.parseInt(key);
		} catch (Exception e) {
			return 0xff000000;
		}
	}
	
	public static int getContentTextSize(Context context) {
		String key = DataKeyUtil.getValue(context, "contentTextSize");
		try {
			return Integer.parseInt(key);
		} catch (Exception e) {
			// Defaults to 16 when unset or not an integer; the title size below defaults to 20.
			return 16;
		}
	}
	
	public static int getTitleTextColor(Context context) {
		String key = DataKeyUtil.getValue(context, "titleTextColor");
		try {
			return Integer.parseInt(key);
		} catch (Exception e) {
			return 0xff000000;
		}
	}
	
	public static int getTitleTextSize(Context context) {
		String key = DataKeyUtil.getValue(context, "titleTextSize");
		try {
			return Integer.parseInt(key);
		} catch (Exception e) {
			return 20;
		}
	}
	
	public static boolean isCancellable(Context context) {
		// Only a stored "Y" is true, and an unset key gives false with no asset fallback. The four
		// methods below follow the same rule.
		return "Y".equals(DataKeyUtil.getValue(context, "isCancellable"));
	}
	
	public static boolean isDimOnOutside(Context context) {
		return "Y".equals(DataKeyUtil.getValue(context, "isDimOnOutside"));
	}
	
	public static boolean hasShadow(Context context) {
		return "Y".equals(DataKeyUtil.getValue(context, "hasShadow"));
	}
	
	public static boolean hasTransition(Context context) {
		return "Y".equals(DataKeyUtil.getValue(context, "hasTransition"));
	}
	
	public static boolean isShowOnLockScreen(Context context) {
		return "Y".equals(DataKeyUtil.getValue(context, "showOnLockScreen"));
	}
	
	public static String getAppLabel(Context context) {
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
		    applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
		    // If the package lookup fails for any reason, the package name is returned instead of
		    // a label.
		    return context.getPackageName();
		} catch (final Throwable e) {
		    return context.getPackageName();
		}
		return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : context.getPackageName());
	}
	
	public static boolean isBigTextMode(Context context) {
		boolean bigtext = false;
		String text = DataKeyUtil.getValue(context, "big_text_mode");
		// A stored value decides on its own, so a stored "N" hides an asset "Y". Only when nothing
		// is stored does the asset config apply, and with neither set the result is false.
		// isNotiOBadge below works the same way.
		if(!TextUtils.isEmpty(text)){
			return text.equals("Y");
		}
		text = AssetProperties.getConfigValue(context, "big_text_mode");
		if(!TextUtils.isEmpty(text)){
			bigtext = text.equals("Y");
		}
		
		return bigtext;
	}
	
	public static boolean isNotiOBadge(Context context) {
		boolean badge = false;
		String text = DataKeyUtil.getValue(context, "noti_o_badge");
		if(!TextUtils.isEmpty(text)){
			return text.equals("Y");
		}
		text = AssetProperties.getConfigValue(context, "noti_o_badge");
		if(!TextUtils.isEmpty(text)){
			badge = text.equals("Y");
		}
		
		return badge;
	}

	
	public static boolean isScreenWakeupEnabled(Context context) {
		boolean enabled = true;
		
		// Stored value first, then the asset config. With neither set, wake-up defaults to true.
		String key = DataKeyUtil.getValue(context, "screen_wakeup_flag");
		if (!TextUtils.isEmpty(key))
			enabled = key.equals("Y");
		else {
			key = AssetProperties.getConfigValue(context, "screen_wakeup_flag");
			if (!TextUtils.isEmpty(key))
				enabled = key.equals("Y");
		}

		return enabled;
	}

	public static boolean isNotiGroupEnabled(Context context) {
		// This initial false is overwritten on every path. With neither source set, the result is
		// true.
		boolean enabled = false;
		
		String key = DataKeyUtil.getValue(context, "noti_group_flag");
		if (!TextUtils.isEmpty(key))
			enabled = key.equals("Y");
		else {
			key = AssetProperties.getConfigValue(context,
					"noti_group_flag");
			if (!TextUtils.isEmpty(key))
				enabled = key.equals("Y");
			else
				enabled = true;
		}

		return enabled;
	}
	
	public static boolean isNotificationStackable(Context context) {
		boolean enabled = false;
		
		// Stored value first, then the asset config. With neither set, the result is true.
		String key = DataKeyUtil.getValue(context, "notification_stackable");
		if (!TextUtils.isEmpty(key))
			enabled = key.equals("Y");
		else {
			key = AssetProperties.getConfigValue(context,
					"noti_group_flag");
			if (!TextUtils.isEmpty(key))
				enabled = key.equals("Y");
			else
				enabled = true;
		}

		return enabled;
	}
	
	public static Boolean isNotiOrPopup(Context context) {
		boolean isNotiOrPopup = false;
		
		String key = DataKeyUtil.getValue(context, "notiorpopup_setting");
		if (!TextUtils.isEmpty(key)) {
			isNotiOrPopup = key.equals("Y");
		}
		return isNotiOrPopup;
	}
	
	public static void setNotiOrPopup(Context context, Boolean isNotiOrPopup) {
		String key;
		// Unboxing throws NullPointerException for a null argument, as it does in the Boolean
		// setters below. The flag is stored as "Y" or "N".
		if (isNotiOrPopup) {
			key = "Y";
		} else {
			key = "N";
		}
		DataKeyUtil.setValue(context, "notiorpopup_setting", key);
	}
	
	/**
	 * Kept for the obsolete ApmsSdk setters; nothing reads these two settings.
	 */
	public static void setSoundSetting(Context context, Boolean sound) {
		DataKeyUtil.setValue(context, "sound_setting", sound ? "Y" : "N");
	}
	
	public static void setAlertSetting(Context context, Boolean alert) {
		DataKeyUtil.setValue(context, "alert_setting", alert ? "Y" : "N");
	}
	
	public static boolean isPopupActivity(Context context) {
		String key = DataKeyUtil.getValue(context, "ispopup_activity");
		if (!TextUtils.isEmpty(key)) {
			return "Y".equals(key);
		}
		return false;
	}
	
	public static void setPopupActivity(Context context, Boolean isPopupActivity) {
		DataKeyUtil.setValue(context, "ispopup_activity", isPopupActivity ? "Y" : "N");
	}
	
	public static int getNotificationImportance(Context context) {

		// Defaults to 4 when unset. A non-integer value is swallowed and also gives 4.
		int imp = 4;
		String key = DataKeyUtil.getValue(context, "notification_importance");
		try {
			if (!TextUtils.isEmpty(key)) {
				return Integer.parseInt(key);
			}
		} catch (Exception e) {
		}

		return imp;
	}

	public static String getNotificationChannelName(Context context) {

		String ret = "";

		ret = DataKeyUtil.getValue(context, "notification_channel_name");
		if (!TextUtils.isEmpty(ret)) {
			return ret;
		}

		// Without a stored name, the app label from getAppLabel becomes the channel name.
		return getAppLabel(context);
	}

	
	public static String getNotificationChannelDescription(Context context) {

		// Returns "" when unset; there is no fallback.
		String ret = DataKeyUtil.getValue(context, "notification_channel_description");

		return ret;
	}


	
	public static int getNotificationPriority(Context context) {

		// Defaults to 2 when unset. A non-integer value is swallowed and also gives 2.
		int ret = 2;
		String key = DataKeyUtil.getValue(context, "notification_priority");
		try {
			if (!TextUtils.isEmpty(key)) {
				return Integer.parseInt(key);
			}
		} catch (Exception e) { }

		return ret;
	}
	
	public static int getNetworkTimeout(Context c) {
		String key = DataKeyUtil.getValue(c, "networkTimeout");
		if (!TextUtils.isEmpty(key)) {
			return Integer.parseInt(key);
		} else {
			// Defaults to 2500 (5000 / 2). Unlike the dialog getters, a non-numeric stored value
			// is not caught, so NumberFormatException reaches the caller; the two methods below
			// behave the same way.
			return 5000 / 2;
		}
	}
	
	
	public static float getNetworkBackoffMultiplier(Context c) {
		String key = DataKeyUtil.getValue(c, "networkBackoffMultiplier");
		if (!TextUtils.isEmpty(key)) {
			return Float.parseFloat(key);
		} else {
			return 1f;
		}
	}
	
	public static int getNetworkRetryCount(Context c) {
		String key = DataKeyUtil.getValue(c, "networkRetryCount");
		if (!TextUtils.isEmpty(key)) {
			return Integer.parseInt(key);
		} else {
			return 1;
		}
	}
	
	public static JSONObject buildMessageJson(String msgId) {
		JSONObject messageJson = new JSONObject();
		try {
			messageJson.put("msgId", msgId);
			messageJson.put("workday", DateUtils.getCurrentDateTime());
		} catch (Exception e) {
			e.printStackTrace();
			// Returns null rather than a partial object if either put fails, so callers have to
			// check for null.
			return null;
		}
		return messageJson;
	}
	
	public static JSONArray getJsonArray(Context context, String key) {
		// Reads the array text from preferences under the given key, not from the key-value table.
		PrefsStore mPrefsStore = new PrefsStore(context);
    	String data = mPrefsStore.getString(key);
    	
		JSONArray jsonArray;
    	try {
    		// A missing key or malformed stored text both yield an empty array instead of an
    		// exception.
    		jsonArray = new JSONArray(data);
		} catch (Exception e) {
			jsonArray = new JSONArray();
		}
    	
		return jsonArray;
	}
	
	public static void appendToJsonArray(Context context, String key, Object obj){
		PrefsStore mPrefsStore = new PrefsStore(context);
		JSONArray jsonArray;
		String origin = mPrefsStore.getString(key);
		try {
			// An empty preference starts a new array. Otherwise the stored text is parsed and the
			// object is appended at the end.
			if ("".equals(origin)) {
				jsonArray = new JSONArray();
			} else {
				jsonArray = new JSONArray(origin);
			}
			jsonArray.put(obj);
			// If the stored text does not parse, the exception is swallowed and nothing is saved,
			// so the old text stays in place.
			mPrefsStore.putString(key, jsonArray.toString());
		} catch (Exception e) {
		}
	}
	
	public static String getReplacePmsLinkScript() {
		// Builds JavaScript meant to run inside an HTML message body. It rewrites each opening a
		// tag whose href matches the regex, so link clicks can carry the message id, a 1-based
		// link number in document order, and the push type. The id and type come from the first
		// meta tag with each name.
		StringBuilder sb = new StringBuilder();
		sb.append("var isExecute = false;\n");
		sb.append("var prefix = 'javascript:parent.location.href=';\n");
		sb.append("\n");
		sb.append("var replacePMSLink = function() {\n");
		sb.append("    if (isExecute) {\n");
		sb.append("        return false;\n");
		sb.append("    }\n");
		sb.append("    var metas = document.getElementsByTagName(\"meta\");\n");
		sb.append("    var msgId;\n");
		sb.append("    var msgPushType;\n");
		sb.append("    for (var metaName in metas) {\n");
		sb.append("        var metaTag = metas[metaName];\n");
		sb.append("        if (metaTag.name == 'msgId') {\n");
		sb.append("            if (msgId == null) {\n");
		sb.append("                msgId = metaTag.content;\n");
		sb.append("            }\n");
		sb.append("        } else if (metaTag.name == 'msgPushType') {\n");
		sb.append("            if (msgPushType == null) {\n");
		sb.append("                msgPushType = metaTag.content;\n");
		sb.append("            }\n");
		sb.append("        }\n");
		sb.append("    }\n");
		sb.append("\n");
		sb.append("    var result = '';\n");
		sb.append("    var body = document.body;\n");
		sb.append("    try {\n");
		sb.append("        linkSeq = 0;\n");
		sb.append("        result = body.innerHTML.replace(\n");
		// The regex captures the quote character in group 1 and reuses it as a backreference, so
		// $2 is the bare href value. Attributes after href ($3) are not copied into the new tag.
		sb.append("            /<a\\s*href\\s*=\\s*([\"']*)([^'\">\\s]+)\\1(.*?)>/g,\n");
		sb.append("            function($0, $1, $2, $3) {\n");
		sb.append("                return getATag(msgId, ++(linkSeq), msgPushType, $2);\n");
		sb.append("            }\n");
		sb.append("        );\n");
		sb.append("        body.innerHTML=result;\n");
		sb.append("        return true;\n");
		sb.append("    } catch (err) {\n");
		sb.append("        return false;\n");
		sb.append("    } finally {\n");
		// isExecute is set in finally, so the body is rewritten at most once even if the replace
		// throws.
		sb.append("        isExecute = true;\n");
		sb.append("    }\n");
		sb.append("};\n");
		sb.append("\n");
		sb.append("// get a tag\n");
		sb.append("var getATag = function(msgId, linkSeq, msgPushType, href) {\n");
		sb.append("    if (isAndroidPMS()) {\n");
		sb.append("        // android\n");
		sb.append("        var listener = 'return onClickPMS(\\'' + msgId + '\\', \\'' + linkSeq + '\\', \\'' + msgPushType + '\\');';\n");
		sb.append("        return '<a href=\\\"' + href + '\\\" onmousedown=\\\"' + listener + '\\\">';\n");
		sb.append("    } else  {\n");
		sb.append("        // ios\n");
		sb.append("        var idx = href.indexOf(prefix);\n");
		sb.append("        var url = idx < 0 ? href : href.substr(idx + prefix.length);\n");
		sb.append("\n");
		sb.append("        var aHref = (idx < 0 ? '' : prefix);\n");
		sb.append("        aHref += 'pms://||'+msgId+'||'+linkSeq+'||'+msgPushType+'||'+url;\n");
		sb.append("\n");
		sb.append("        return '<a href=\\\"' + aHref + '\\\">';\n");
		sb.append("    }\n");
		sb.append("}\n");
		sb.append("\n");
		sb.append("var onClickPMS = function(msgId, linkSeq, msgPushType) {\n");
		sb.append("    try {\n");
		sb.append("        // android\n");
		sb.append("        window.pms.addRichClick(msgId, linkSeq, msgPushType);\n");
		sb.append("    } catch(err) {\n");
		sb.append("        // ios\n");
		sb.append("        // location.href='pms://||'+msgId+'||'+linkSeq+'||'+msgPushType;\n");
		sb.append("    }\n");
		sb.append("    return true;\n");
		sb.append("};\n");
		sb.append("\n");
		sb.append("// only android\n");
		sb.append("var isAndroidPMS = function() {\n");
		sb.append("    try {return window.pms.isReplaceLink();} catch(err) {return false;}\n");
		sb.append("};\n");
		sb.append("\n");
		// The rewrite runs on its own only when window.pms answers true; elsewhere the script just
		// defines the functions.
		sb.append("if (isAndroidPMS()) {\n");
		sb.append("    // only android\n");
		sb.append("    replacePMSLink();\n");
		sb.append("}\n");
		return sb.toString();
	}
}
