/*
 * Wraps Umeng setup and reporting through UMConfigure and MobclickAgent. preInit turns Umeng
 * logging on only in debug builds, then pre-initializes with the key and platform. init completes
 * setup for the phone device type with an optional msgKey. Error reports run off the calling
 * thread, and pause, resume and kill-process notices are forwarded to MobclickAgent.
 */
package com.ixtafen.lib.event.helper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.log.IxtafenLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import util.ThreadUtil;
import sdk.EyewindSdk2;

public class UmengHelper {

    public static void init(Context context, @NonNull String umengKey, String platform, @Nullable String msgKey) {
        IxtafenLog.logSdkInfo("【友盟】初始化成功");
        // The success line is logged before UMConfigure.init runs, so it reflects only that the
        // call was reached.
        UMConfigure.init(context, umengKey, platform, UMConfigure.DEVICE_TYPE_PHONE, msgKey);
    }

    private static void reportError(Context context, String message) {
        MobclickAgent.reportError(context, message);
    }

    public static void preInit(Context context, String umengKey, String platform) {
        IxtafenLog.logSdkInfo("【友盟】预初始化成功");
        UMConfigure.setLogEnabled(EyewindSdk2.isDebug());
        UMConfigure.preInit(context, umengKey, platform);
    }

    public static void reportErrorAsync(Context context, String message) {
        // Runs on ThreadUtil's executor so the caller does not wait on MobclickAgent.reportError.
        ThreadUtil.execute(() -> reportError(context, message));
    }

    public static void onKillProcess(Context context) {
        MobclickAgent.onKillProcess(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }
}
