/*
 * Wraps Umeng's remote config: init turns off automatic updates and registers a callback that
 * activates each fetch once it completes, then reports activation to the optional config listener;
 * getString reads the value held for a key.
 */
package remote;

import androidx.annotation.Nullable;

import com.ixtafen.lib.config.IxtafenConfig;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

/** Remote config values from Umeng's online config (source "umeng"). */
public final class UmengConfigSource {
    private UmengConfigSource() {
    }

    /** Fetched values are activated at once; the listener hears when they are active. */
    public static void init(@Nullable IxtafenConfig.ConfigListener listener) {
        UMRemoteConfig config = UMRemoteConfig.getInstance();
        config.setConfigSettings(new RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(false).build());
        config.setOnNewConfigfecthed(new OnConfigStatusChangedListener() {
            @Override
            public void onFetchComplete() {
                // Activates the fetched values as soon as the fetch completes.
                config.activeFetchConfig();
            }

            @Override
            public void onActiveComplete() {
                // The listener is told true once activation completes; a null listener is skipped.
                if (listener != null) listener.onChange(true);
            }
        });
    }

    @Nullable
    public static String getString(String key) {
        return UMRemoteConfig.getInstance().getConfigValue(key);
    }
}
