/*
 * Wraps one SharedPreferences file, "pref_pms", opened in multi-process mode, with typed getters
 * and setters that log and ignore null keys. Every put goes through the single shared editor and
 * commits synchronously. Getters return -1 or "" when a key is missing or the read fails, and
 * getDouble parses a stored string.
 */
package com.valtarel.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

	private SharedPreferences prefs;
	/**
	 * One editor is shared by every put, and each put commits it, so the change is written before
	 * the call returns.
	 */
	private SharedPreferences.Editor editor;

	@SuppressWarnings("deprecation")
	public PrefsStore(Context context)
	{
		prefs	= context.getSharedPreferences("pref_pms", Context.MODE_MULTI_PROCESS);
		editor	= prefs.edit();
	}

	public void putString(String istrKey, final String istrValue) {
		if (istrKey == null)
		{
		    ApmsLogger.error("[Prefs] key cannot be null");
			return;
		}
		else if (istrValue == null)
		{
		    ApmsLogger.error("[Prefs] value cannot be null");
			return;
		}
		try
		{
			editor.putString(istrKey, istrValue);
		}
		catch(Exception le)
		{
			le.printStackTrace();
		}
		// commit() writes synchronously and still runs if putString threw, saving whatever the
		// editor holds.
		editor.commit();
	}

	public void putInt(String istrKey, int intValue) {
		if (istrKey == null)
		{
		    ApmsLogger.error("[Prefs] key cannot be null");
			return;
		}

		try
		{
			editor.putInt(istrKey, intValue);
		}
		catch(Exception le)
		{
			le.printStackTrace();
		}
		editor.commit();
	}

	public Long getLong(String istrKey) {
		long llrv = -1;
		if (istrKey == null)
		{
		    ApmsLogger.error("[Prefs] key cannot be null");
			return llrv;
		}

		try
		{
			llrv = prefs.getLong(istrKey, -1);
		}
		catch(Exception le)
		{
			le.printStackTrace();
		}

		return llrv;
	}

	public String getString(String istrKey) {
		String lsrv = "";
		if (istrKey == null)
		{
		    ApmsLogger.error("[Prefs] key cannot be null");
			return lsrv;
		}

		try
		{
			lsrv = prefs.getString(istrKey, "");
		}
		catch(Exception le)
		{
			le.printStackTrace();
		}

		return lsrv;
	}

	public int getInt(String istrKey) {
		int liRetValue = -1;
		if (istrKey == null)
		{
		    ApmsLogger.error("[Prefs] key cannot be null");
			return liRetValue;
		}

		try
		{
			liRetValue = prefs.getInt(istrKey, -1);
		}
		catch(Exception le)
		{
			le.printStackTrace();
		}

		return liRetValue;
	}

	public int getIntWithDefault(String istrKey, int intValue) {
		// A null key returns -1, not the caller's default; the default applies only to a missing
		// key.
		int liRetValue = -1;
		if (istrKey == null)
		{
		    ApmsLogger.error("[Prefs] key cannot be null");
			return liRetValue;
		}

		try
		{
			liRetValue = prefs.getInt(istrKey, intValue);
		}
		catch(Exception le)
		{
			le.printStackTrace();
		}

		return liRetValue;
	}

	public void putLong(String istrKey, long llongValue) {
		if (istrKey == null)
		{
		    ApmsLogger.error("[Prefs] key cannot be null");
			return;
		}

		try
		{
			editor.putLong(istrKey, llongValue);
		}
		catch(Exception le)
		{
			le.printStackTrace();
		}
		editor.commit();
	}

	public double getDouble(String istrKey)
	{
		double ldresult = -1;
		if (istrKey == null)
		{
		    ApmsLogger.error("[Prefs] key cannot be null");
			return ldresult;
		}

		try
		{
			// A missing key reads as "0" and gives 0.0; a non-numeric stored string, or an entry
			// that is not a string, leaves -1.
			String lsd = prefs.getString(istrKey, "0");
			ldresult = Double.parseDouble(lsd);
		}
		catch(Exception le)
		{
			le.printStackTrace();
		}

		return ldresult;
	}
}
