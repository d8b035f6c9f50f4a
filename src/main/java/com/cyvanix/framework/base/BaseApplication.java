package com.cyvanix.framework.base;

import android.content.Context;

import com.cyvanix.framework.utils.SharedPreferencesHelper;

/**
 * Holds the application context for the framework's helpers; the app calls init once in its
 * Application.onCreate.
 */
public class BaseApplication {
    public static Context context;

    public static void init(Context context) {
        // Keeps the application context, not the caller's, so no activity is held. The preferences
        // helper is set up from that same context.
        BaseApplication.context = context.getApplicationContext();
        SharedPreferencesHelper.init(BaseApplication.context);
    }

    public static Context getContext() {
        return context;
    }
}
