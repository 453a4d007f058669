package com.valtarel.sdk.common.util;

import java.util.regex.Pattern;

/**
 * String checks shared by the SDK and the app.
 */
public class StringUtil {

    /**
     * A tag must start with a letter, "/" or "!", so "a < b" and "<3" are not taken as HTML.
     */
    private static final Pattern HTML_TAG = Pattern.compile("<[a-zA-Z/!][^>]*>");

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for a null or zero-length array.
     */
    public static boolean isEmpty(String[] array) {
        return array == null || array.length == 0;
    }

    /**
     * True when any element is null or "".
     */
    public static boolean hasEmpty(String[] array) {
        // The array must not be null, or this throws; an empty array gives false.
        for (String str : array) {
            if (isEmpty(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the text holds an HTML tag, such as "<b>" or "</p>".
     */
    public static boolean containsHtml(String str) {
        return str != null && HTML_TAG.matcher(str).find();
    }

    /**
     * Two upper-case hex digits of the low byte, e.g. 255 gives "FF" and 10 gives "0A".
     */
    public static String toHex(int value) {
        return String.format("%02X", value & 0xFF);
    }
}
