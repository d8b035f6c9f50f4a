/*
 * Reads screen size, app identity and device build facts. Screen and app values come from the
 * application context held by BaseApplication, and the rest from android.os.Build.
 */
package com.cyvanix.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cyvanix.framework.base.BaseApplication;

public class DeviceUtil {
    public static int getScreenWidth() {
        return BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return BaseApplication.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /** The app's version name, "" when unknown. */
    public static String getAppVersion() {
        Context context = BaseApplication.getContext();
        try {
            // Flags 0 asks only for basic package info; versionName can be null when the manifest
            // sets none, hence the check.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName() {
        Context context = BaseApplication.getContext();
        // loadLabel falls back to the package name when no label is set.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
