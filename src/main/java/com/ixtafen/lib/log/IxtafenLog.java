/*
 * Central, flag-gated wrapper around Android's Log for one shared tag. The public e/w/i methods
 * write only while debug is on, and each category helper (ad, sdk, lib, billing, config, event)
 * checks its own flag, adds a bracketed prefix and then goes through e/w/i, so a categorized line
 * is written only when both its flag and debug are true. iMust is the one path that ignores every
 * flag. All switches are static, so one setter call affects every caller in the process.
 */
package com.ixtafen.lib.log;

import android.os.Bundle;
import android.util.Log;

import java.util.Map;

/**
 * <p>log处理辅助工具类.</p>
 */
@SuppressWarnings("unused")
public class IxtafenLog {
    /**
     * Public and mutable, so reassigning it changes the tag of every later line.
     */
    public static String TAG = "IxtafenLog";

    /**
     * Only debug starts off; every category flag starts on, so turning debug on alone shows all
     * categories.
     */
    private static boolean
            debug = false,
            adLog = true,
            sdkLog = true,
            libLog = true,
            billingLog = true,
            eventLog = true,
            configLog = true;

    /**
     * Returns an empty string without reading the bundle when debug or eventLog is off, so the key
     * walk is done only for lines that can actually be printed.
     */
    private static String formatBundle(Bundle bundle) {
        if (!debug || !eventLog) return "";
        StringBuilder builder = new StringBuilder();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            builder.append("\n【参数】").append(key).append("======>").append(value);
        }
        return builder.toString();
    }

    /**
     * Same gating and output shape as formatBundle; each entry becomes its own new line in the
     * form prefix, key, arrow, value.
     */
    private static String formatMap(Map<String, Object> map) {
        if (!debug || !eventLog) return "";
        StringBuilder builder = new StringBuilder();
        for (String key : map.keySet()) {
            Object value = map.get(key);
            builder.append("\n【参数】").append(key).append("======>").append(value);
        }
        return builder.toString();
    }

    /**
     * Writes even with debug off, for lines that must appear in release builds.
     */
    public static void iMust(String logText) {
        Log.i(TAG, logText);
    }

    public static void e(String logText) {
        if (debug) Log.e(TAG, logText);
    }

    public static void w(String logText) {
        if (debug) Log.w(TAG, logText);
    }

    public static void i(String logText) {
        if (debug) Log.i(TAG, logText);
    }

    /**
     * LogMessage is evaluated lazily, so log() runs, and its string is built, only when debug is
     * on.
     */
    public static void e(Throwable e, LogMessage message) {
        if (debug) e(message.log(), e);
    }

    public static void e(LogMessage message) {
        if (debug) e(message.log());
    }

    public static void i(LogMessage message) {
        if (debug) i(message.log());
    }

    public static void e(String logText, Throwable e) {
        if (debug) Log.e(TAG, logText, e);
    }

    public static void logAdError(String logText) {
        if (adLog) e("【广告】" + logText);
    }

    public static void logAdInfo(String logText) {
        if (adLog) i("【广告】" + logText);
    }

    public static void logSdkError(String logText) {
        if (sdkLog) e("【sdk】" + logText);
    }

    public static void logSdkInfo(String logText) {
        if (sdkLog) i("【sdk】" + logText);
    }

    /**
     * The id is put in its own brackets after the Lib prefix so lines from different library parts
     * can be told apart.
     */
    public static void logLibError(String id, String logText) {
        if (libLog) e("【Lib】【" + id + "】" + logText);
    }

    public static void logLibInfo(String id, String logText) {
        if (libLog) i("【Lib】【" + id + "】" + logText);
    }

    public static void logLibWarn(String id, String logText) {
        if (libLog) w("【Lib】【" + id + "】" + logText);
    }

    public static void logLibError(String id, String logText, Throwable e) {
        if (libLog) e("【Lib】【" + id + "】" + logText, e);
    }

    public static void logBilling(String logText) {
        if (billingLog) i("【内购】" + logText);
    }

    public static void logConfig(String id, String logText) {
        if (configLog) i("【在线配置-" + id + "】" + logText);
    }

    /**
     * logText must be non-null because isEmpty is called on it; an empty event name is reported at
     * error level instead of as a normal event line.
     */
    public static void logEvent(String id, String logText) {
        if (eventLog) {
            if (logText.isEmpty())
                e("【埋点-" + id + "】错误！事件名为空！");
            else
                i("【埋点-" + id + "】" + logText);
        }
    }

    /**
     * The parameter block comes from formatMap, so with debug off the map is never walked and the
     * line itself is dropped by i/e.
     */
    public static void logEvent(String id, String logText, Map<String, Object> params) {
        if (eventLog) {
            if (logText.isEmpty())
                e("【埋点-" + id + "】错误！事件名为空！" + formatMap(params));
            else
                i("【埋点-" + id + "】" + logText + formatMap(params));
        }
    }

    public static void logEvent(String id, String logText, Bundle bundle) {
        if (eventLog) {
            if (logText.isEmpty())
                e("【埋点-" + id + "】错误！事件名为空！" + formatBundle(bundle));
            else
                i("【埋点-" + id + "】" + logText + formatBundle(bundle));
        }
    }

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void setLibLog(boolean enable) {
        libLog = enable;
    }

    public static void setAdLog(boolean enable) {
        adLog = enable;
    }

    public static void setBillingLog(boolean enable) {
        billingLog = enable;
    }

    public static void setConfigLog(boolean enable) {
        configLog = enable;
    }

    public static void setEventLog(boolean enable) {
        eventLog = enable;
    }

    public static void setSdkLog(boolean enable) {
        sdkLog = enable;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * Lets callers defer building a costly message until the debug check has passed.
     */
    public interface LogMessage {
        String log();
    }
}
