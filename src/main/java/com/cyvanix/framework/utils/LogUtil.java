/*
 * Sends messages and stack traces to Logcat under one tag; String.valueOf turns a null message
 * into "null" instead of failing.
 */
package com.cyvanix.framework.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtil {
    private static final String TAG = "TJLog";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void exception(Throwable e) {
        Log.e(TAG, getStackTrace(e));
    }

    /**
     * Renders the full trace, causes included, as text for a single log entry.
     */
    public static String getStackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
