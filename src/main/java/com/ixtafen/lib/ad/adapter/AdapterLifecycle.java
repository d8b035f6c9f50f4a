/*
 * Holds the default behaviour that AdAdapter's default methods call: the ad context is the
 * passed-in context unchanged, and resume and pause do nothing.
 */
package com.ixtafen.lib.ad.adapter;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 广告适配器生命周期的默认实现
 */
public final class AdapterLifecycle<T> {

    public static Context getAdContext(AdAdapter adAdapter, @NonNull Context context, @NonNull Activity activity) {
        return context;
    }

    public static void onResume(AdAdapter adAdapter, @NonNull Activity activity) {

    }

    public static void onPause(AdAdapter adAdapter, @NonNull Activity activity) {

    }
}
