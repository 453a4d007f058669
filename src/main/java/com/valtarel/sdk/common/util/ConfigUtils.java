/*
 * Supplies configuration and environment strings to the SDK. The channel key and server URL come
 * from DataKeyUtil first and fall back to the apms.properties asset through AssetProperties, while
 * the image name comes only from the asset. It also builds a language-country locale tag, reads
 * the carrier name and hands out one random session identifier per process. Failed lookups are
 * caught and become "".
 */
package com.valtarel.sdk.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

public class ConfigUtils
{
private static char[] codes = "0123456789ABCDEF".toCharArray();

public static String getChannelKey(Context appContext)
{
    String strKey = "";
    try {
      strKey = DataKeyUtil.getValue(appContext, "tas_channel_key");
      
      // Falls back to the bundled asset when StringUtil.isEmpty treats DataKeyUtil's value as
      // empty.
      if(StringUtil.isEmpty(strKey) ) {
          strKey = AssetProperties.getConfigValue(appContext, "tas_channel_key");
      }
    } catch (Exception e) {
      e.printStackTrace();
      strKey = "";
    }
    return strKey;
  }
  
  public static String getImageName(Context appContext)
  {
    String strKey = "";
    try {
      strKey = AssetProperties.getConfigValue(appContext, "tas_image_name");
      if ((strKey == null) || (strKey.equals(""))) {
        strKey = "";
      }
    } catch (Exception e) {
      e.printStackTrace();
      strKey = "";
    }
    return strKey;
  }
  
  public static String getLocaleTag(Context appContext)
  {
    Resources res = appContext.getResources();
    Locale locale = res.getConfiguration().locale;
    String strCountry = locale.getCountry();
    String strLanguage = locale.getLanguage();
    // For example, language "ko" and country "KR" give "ko-KR"; an empty country leaves a trailing
    // dash.
    return strLanguage + "-" + strCountry;
  }
  
  public static String getNetworkOperatorName(Context appContext)
  {
    TelephonyManager manager = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
    String operatorName = manager.getNetworkOperatorName();
    if (operatorName == null) {
      operatorName = "Unknown";
    }
    return operatorName;
  }
  
  public static String getServerUrl(Context appContext)
  {
    String strUrl = "";
    try {
      strUrl = DataKeyUtil.getValue(appContext, "tas_server_url");
      if (TextUtils.isEmpty(strUrl)) {
          strUrl = AssetProperties.getConfigValue(appContext, "tas_server_url");
      }
    } catch (Exception e) {
      e.printStackTrace();
      strUrl = "";
    }
    return strUrl;
  }
  
  /**
   * Kept in a static field, so every caller in the process gets the same UUID until the process
   * restarts.
   */
  private static String cachedSessionId = null;
  public static String getSessionId()
  {
    if (cachedSessionId == null) {
      cachedSessionId = UUID.randomUUID().toString();
    }
    return cachedSessionId;
  }

}
