/*
 * Collects device facts for the SDK: model, OS and app version, screen size, mobile and Wi-Fi
 * connectivity, a root check and a stable device identifier. refreshUuid decides the identifier.
 * It keeps any id already stored through PushSettings and honours the enable_ApmsUUID asset
 * switch. Otherwise it stores the id from getAndroidIdUuid, which falls back to generateDeviceUuid
 * for one excluded Android ID value.
 */
package com.valtarel.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 단말 정보에 관한 클래스
 */
public class DeviceUtils {
	
	/**
	 * generate UUID(HexString)
	 */
	public static boolean refreshUuid(Context context){
		String strOldUUID    =  PushSettings.getUniqueId(context);  
		
		// A stored id longer than one character after trimming is kept, and nothing is
		// regenerated.
		if(strOldUUID.trim().length() > 1){
			ApmsLogger.info(new StringBuilder()
			.append("strOldUUID is exists, strOldUUID : ")
			.append(strOldUUID).toString());
			return false;
		}else{
			// Only the exact value "N", after trimming, turns generation off; a missing key reads
			// as "" and allows it.
			if(AssetProperties.getConfigValue(context, "enable_ApmsUUID").trim().equals("N")){
				return false;
			}else{
				String strNewUUID    =  getAndroidIdUuid(context);
				
				// This is reached only with a blank stored id, so it skips storing when the
				// derived id equals that id, for example when both are empty.
				if(strOldUUID.equals(strNewUUID))
					return false;
				ApmsLogger.info(new StringBuilder()
				.append("ChangeNewUUID : ")
				.append(strNewUUID).toString());
				PushSettings.setUniqueId(context, strNewUUID);
				return true;
			}
		}
	}
	
	public static String getDeviceModel(){
		return android.os.Build.MODEL;
	}
	
	public static boolean isMobileConnected(Context ipaContext) {
		ConnectivityManager cm = (ConnectivityManager)ipaContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return ni != null && ni.isConnectedOrConnecting();
	}
	
	public static boolean isJellyBeanOrLater() {
		boolean rstResult = false;
		try{
			if(Build.VERSION.SDK_INT >= 16){
				rstResult = true;
			}	
		}catch(Exception le){
			
		}
		
		return rstResult;
	}
	
	private static String generateDeviceUuid(Context ipaContext) {
		final TelephonyManager tm = (TelephonyManager) ipaContext.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		// Joining with "" turns a null device id or SIM serial into the text "null", so hashCode
		// never sees null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		
		androidId = android.provider.Settings.Secure.getString(ipaContext.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

		// The high 64 bits are the sign-extended Android ID hash. The low 64 bits put the
		// device-id hash in the upper half and OR in the SIM serial hash; when that hash is
		// negative, its sign extension sets all of the upper bits.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		
		int lintLength = (36 - deviceUuid.toString().length());
		
		StringBuilder lsbUuidString = new StringBuilder();
		lsbUuidString.append(deviceUuid.toString());
		for(int li = 0 ; li < lintLength ; li++){
			lsbUuidString.append("0");
		}
		
	    return lsbUuidString.toString();
	}
	
	@SuppressWarnings("deprecation")
	public static boolean isWifiConnected(Context ipaContext) {
		ConnectivityManager cm = (ConnectivityManager)ipaContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return ni.isConnectedOrConnecting();
	}
	
	private static String getAndroidIdUuid(Context ipaContext) {
		String lstrUuid = "";
		StringBuilder lsbUuidString = new StringBuilder();
		String lstrAndroidId = android.provider.Settings.Secure.getString(ipaContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		
		try{
			// Any Android ID other than this one constant gets a name-based (MD5, version 3) UUID
			// from its UTF-8 bytes, so the same Android ID always yields the same id.
			if(!"9774d56d682e549c".equals(lstrAndroidId)){
				UUID ilrUuid = UUID.nameUUIDFromBytes(lstrAndroidId.getBytes("utf8"));;
				if(ilrUuid == null){
					return "";
				}
				
				int lintLength = (36 - ilrUuid.toString().length());
				
				lsbUuidString.append(ilrUuid.toString());
				for(int li = 0 ; li < lintLength ; li++){
					lsbUuidString.append("0");
				}
			}else{
				ApmsLogger.warn("Not Support Devices Create androidID");
				lsbUuidString.append(generateDeviceUuid(ipaContext));
			}			
		}catch (UnsupportedEncodingException le){
			le.getStackTrace();
			return lstrUuid;
		}
		return lsbUuidString.toString();
	}

    public static String getAppVersionName(Context ipaContext) {
      try {
        PackageInfo  localPackageInfo = ipaContext.getPackageManager().getPackageInfo(ipaContext.getPackageName(), 128);
        String str = localPackageInfo.versionName;
        return str;
      }
      catch (PackageManager.NameNotFoundException localNameNotFoundException) {
        localNameNotFoundException.printStackTrace();
      }
      
      // Returned when the package manager cannot find this app's own package.
      return "unknown";
    }

	/**
	 * 안드로이드 OS 버전
	 */
	public static String getOsVersion(){
		String str = "";
		try{
			Build.VERSION version = new Build.VERSION();
			str = Build.VERSION.RELEASE;
		} catch (Exception le){
			le.printStackTrace();
		}
		return str;
	}
	
	public static String isRooted() {
        try {
            // The result depends only on whether launching su throws; the started process is
            // neither waited on nor inspected.
            Runtime.getRuntime().exec("su");
            return "Y";
        } catch (Exception e) {
            return "N";
        }
    }

	public static int[] getScreenSize(Context context){
		Display ldisp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		int[] lintArray = new int[2]; 
		// Width, then height, of the default display in pixels.
		lintArray[0] = ldisp.getWidth();
		lintArray[1] = ldisp.getHeight();
		return lintArray;
	}
}
