/*
 * Keeps one Store per file name in a map, so repeated opens share a single wrapper, and the static
 * shortcuts all go through the default file, opened lazily from the SDK context. A released name
 * is opened anew on its next call.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import sdk.EyewindSdk2;

/**
 * SharedPreferences shortcuts: static getters/putters work on the SDK's default file; {@link #open}
 * and {@link #getInstance} hand out a {@link Store} for one named file (cached until released).
 */
public final class Prefs {
    private static final String DEFAULT_NAME = "ixtafen_sdk";
    /**
     * Guarded by the class lock: open and release are synchronized, and getInstance and the
     * shortcuts reach the map only through open.
     */
    private static final Map<String, Store> stores = new HashMap<>();

    private Prefs() {
    }

    public static synchronized Store open(Context context, String name) {
        Store store = stores.get(name);
        if (store == null) {
            // The file is opened from the application context; a later call with the same name
            // reuses this Store whatever context it passes.
            store = new Store(context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE));
            stores.put(name, store);
        }
        return store;
    }

    public static Store getInstance(Context context, String name) {
        return open(context, name);
    }

    public static Store getInstance(Context context) {
        return open(context, DEFAULT_NAME);
    }

    /**
     * Only drops the cache entry; the file's contents stay, and Store objects already handed out
     * keep their SharedPreferences.
     */
    public static synchronized void release(String name) {
        stores.remove(name);
    }

    /**
     * Opens on first use, so EyewindSdk2.getContext() must supply a context before any static
     * getter or putter runs.
     */
    private static Store defaults() {
        return open(EyewindSdk2.getContext(), DEFAULT_NAME);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return defaults().sp.getBoolean(key, defValue);
    }

    /**
     * apply() writes to disk asynchronously, but a get right after still sees the new value
     * through the in-memory SharedPreferences.
     */
    public static void putBoolean(String key, boolean value) {
        defaults().sp.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return defaults().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        defaults().putInt(key, value);
    }

    public static float getFloat(String key, float defValue) {
        return defaults().sp.getFloat(key, defValue);
    }

    public static void putFloat(String key, float value) {
        defaults().sp.edit().putFloat(key, value).apply();
    }

    public static String getString(String key, @Nullable String defValue) {
        return defaults().getString(key, defValue);
    }

    public static void putString(String key, @Nullable String value) {
        defaults().putString(key, value);
    }

    /** One preferences file. */
    public static final class Store {
        private final SharedPreferences sp;

        Store(SharedPreferences sp) {
            this.sp = sp;
        }

        public String getString(String key, @Nullable String defValue) {
            return sp.getString(key, defValue);
        }

        public void putString(String key, @Nullable String value) {
            sp.edit().putString(key, value).apply();
        }

        public int getInt(String key, int defValue) {
            return sp.getInt(key, defValue);
        }

        public void putInt(String key, int value) {
            sp.edit().putInt(key, value).apply();
        }

        public void clear() {
            sp.edit().clear().apply();
        }
    }
}
