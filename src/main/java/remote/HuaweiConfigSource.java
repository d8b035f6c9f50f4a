package remote;

import androidx.annotation.Nullable;

import com.ixtafen.lib.config.IxtafenConfig;

/**
 * Remote config values from Huawei AGConnect Remote Config (source "huawei"). The library is not
 * packaged with this app, so it is reached by name; callers check that it is present first.
 */
public final class HuaweiConfigSource {
    private static final String CONFIG_CLASS = "com.huawei.agconnect.remoteconfig.AGConnectConfig";

    private HuaweiConfigSource() {
    }

    /** Applies the last fetched values; the listener hears whether that worked. */
    public static void init(boolean debug, @Nullable IxtafenConfig.ConfigListener listener) {
        boolean success;
        try {
            Object config = instance();
            // Applies what an earlier fetch stored, not a fresh fetch.
            Object last = config.getClass().getMethod("loadLastFetched").invoke(config);
            config.getClass().getMethod("apply", Class.forName("com.huawei.agconnect.remoteconfig.ConfigValues"))
                    .invoke(config, last);
            success = true;
        } catch (ReflectiveOperationException e) {
            // Any missing class or method, or a throwing call, ends as false instead of a crash.
            success = false;
        }
        // The listener hears once per call, success or not.
        if (listener != null) listener.onChange(success);
    }

    @Nullable
    public static String getString(String key) {
        try {
            Object config = instance();
            return (String) config.getClass().getMethod("getValueAsString", String.class).invoke(config, key);
        } catch (ReflectiveOperationException e) {
            // Null when the library is absent or the reflective lookup fails.
            return null;
        }
    }

    private static Object instance() throws ReflectiveOperationException {
        return Class.forName(CONFIG_CLASS).getMethod("getInstance").invoke(null);
    }
}
