package com.valtarel.sdk.common.util;

/**
 * The SDK's string checks (the app calls this class also under its shrunk name j).
 */
public class StringUtil {

	/**
	 * @return true when s is null or ""
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
