/*
 * Holds A/B test strings in the preferences store named "ab-test"; init must run first, because
 * get and put both use the static store it opens.
 */
package com.ixtafen.lib.config;

import util.Prefs;

import android.content.Context;

import androidx.annotation.Nullable;

class ABTestStore {
    private static Prefs.Store store;

    public static String get(String key, @Nullable String defValue) {
        return store.getString(key, defValue);
    }

    public static void init(Context context) {
        store = Prefs.open(context, "ab-test");
    }

    public static void put(String key, @Nullable String value) {
        store.putString(key, value);
    }
}
