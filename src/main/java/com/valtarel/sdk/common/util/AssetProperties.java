/*
 * Reads string settings from the bundled apms.properties asset and reloads the file on every
 * lookup. A key that is missing, empty or unreadable comes back as "".
 */
package com.valtarel.sdk.common.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AssetProperties {
	
	private static Properties properties;
	
	/**
	 * The shared table is replaced before the asset is opened, so a failed read leaves it empty
	 * and lookups fall back to "".
	 */
	private static void loadProperties(Context context){
		try{
			properties = new Properties();
			AssetManager assetManager = context.getAssets();
			InputStream inputStream = assetManager.open("apms.properties");
			properties.load(inputStream);
			inputStream.close();
		} catch(IOException e){
			ApmsLogger.info(e.toString());
		}
	}
	
	public static synchronized String getConfigValue(Context context, String name){
		loadProperties(context);
		String ret = properties.getProperty(name);
		if(StringUtil.isEmpty(ret))
			return "";
		else 
			return ret;
	}
}
