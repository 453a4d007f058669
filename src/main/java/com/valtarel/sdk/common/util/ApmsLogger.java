/*
 * Writes tagged messages to the Android log at four levels, each prefixed with the file name and
 * line number of the code that called the public method. The public methods build that prefix from
 * a fixed stack depth and pass the text to print. Print drops every message while the static
 * enabled switch is off.
 */
package com.valtarel.sdk.common.util;

import android.util.Log;

public class ApmsLogger {
	
    private static final int LOG_LEVEL_DEBUG 		= 0;
    private static final int LOG_LEVEL_INFORMATION 	= 1;
    private static final int LOG_LEVEL_WARNING 		= 2;
    private static final int LOG_LEVEL_ERROR 		= 3;

    static {
        new ThreadLocal<Object>() {};
    }
    
    private static String tag = "APMS";
    private static Boolean enabled = true;
    
    /**
     * Maps the level constant to the matching android.util.Log call. A level outside 0 to 3
     * matches no branch and logs nothing.
     */
    private static void print(int level, String msg) {
        if(!enabled) { return; }

        if(level == LOG_LEVEL_DEBUG) {
            Log.d(tag, msg);
        }

        if(level == LOG_LEVEL_INFORMATION) {
            Log.i(tag, msg);
        }

        if(level == LOG_LEVEL_WARNING) {
            Log.w(tag, msg);
        }

        if(level == LOG_LEVEL_ERROR) {
            Log.e(tag, msg);
        }
	        
    }

    /**
     * Reads one frame of the current thread's stack. An index past the end, or any other
     * Throwable, yields "FFF" instead of throwing, so building the prefix never makes a log call
     * fail.
     */
    private static final String getCallerFileName(int stackLevel) {
        try {
            Thread t = Thread.currentThread();
            StackTraceElement st = t.getStackTrace()[stackLevel];
            return st.getFileName();
        } catch(Throwable t) {
            return "FFF";
        }
    }

    private static final String getCallerLineNumber(int stackLevel) {
        try {
            Thread t = Thread.currentThread();
            StackTraceElement st = t.getStackTrace()[stackLevel];
            return String.valueOf(st.getLineNumber());
        } catch(Throwable t) {
            return "LLL";
        }
    }

    /**
     * Adds one to the depth because this method is itself a frame between the two helpers and the
     * public method. The result looks like "Foo.java:42".
     */
    private static final String getCallerLocation(int stackLevel) {
        StringBuilder sb = new StringBuilder();
        sb.append(getCallerFileName(stackLevel+1));
        sb.append(":");
        sb.append(getCallerLineNumber(stackLevel+1));
        return sb.toString();
    }

	public static final void debug(String msg) {
        // Depth 4 counts the frames between getStackTrace and whoever called debug. Calling these
        // methods through another wrapper, or adding a helper layer in between, makes the prefix
        // name the wrong frame.
        print(LOG_LEVEL_DEBUG, getCallerLocation(4) + "> " + msg);
    }

    public static final void info(String msg) {
        print(LOG_LEVEL_INFORMATION, getCallerLocation(4) + "> " +msg);
    }

    public static final void warn(String msg) {
        print(LOG_LEVEL_WARNING, getCallerLocation(4) + "> " +msg);
    }

    public static final void error(String msg) {
        print(LOG_LEVEL_ERROR, getCallerLocation(4) + "> " +msg);
    }
}
