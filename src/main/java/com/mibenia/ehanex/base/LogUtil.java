/*
 * Logging helpers: info and verbose print nothing, error logs as is, and debug prefixes the tag to
 * the message.
 */
package com.mibenia.ehanex.base;

import android.util.Log;

public final class LogUtil {

    // 출력하지 않음
    public static void info(String tag, String msg) {
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    // 출력하지 않음
    public static void verbose(String tag, String msg) {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, "[ " + tag + " ] => " + msg);
    }

    public static void debugLong(String tag, String msg) {
        int maxLogSize = 2048;
        // Runs length/2048 + 1 times: a 5000-character message logs 0–2048, 2048–4096 and
        // 4096–5000, and a 4096-character one ends with an empty chunk.
        for (int i = 0; i <= msg.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            debug(tag, msg.substring(start, (end > msg.length() ? msg.length() : end)));
        }
    }
}
