// Stand-in for Umeng's com.umeng.cconfig.UMRemoteConfig (not served): remote values in memory.
// There is no Umeng server, so a fetch (started when the listener is set, finishing on the main
// looper) brings an empty set; activeFetchConfig makes the fetched set the one getConfigValue
// reads, at once when auto-update mode is on.
package com.umeng.cconfig;

import android.os.Handler;
import android.os.Looper;

import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

import java.util.HashMap;
import java.util.Map;

public class UMRemoteConfig {
    private static final UMRemoteConfig INSTANCE = new UMRemoteConfig();

    private RemoteConfigSettings settings = new RemoteConfigSettings.Builder().build();
    private OnConfigStatusChangedListener listener;
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();

    public static UMRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void setConfigSettings(RemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setOnNewConfigfecthed(OnConfigStatusChangedListener listener) {
        synchronized (this) {
            this.listener = listener;
        }
        new Handler(Looper.getMainLooper()).post(this::fetchComplete);
    }

    private void fetchComplete() {
        OnConfigStatusChangedListener l;
        boolean auto;
        synchronized (this) {
            fetched = new HashMap<>();
            l = listener;
            auto = settings.isAutoUpdateModeEnabled();
        }
        if (auto) {
            activeFetchConfig();
        }
        if (l != null) {
            l.onFetchComplete();
        }
    }

    public void activeFetchConfig() {
        OnConfigStatusChangedListener l;
        synchronized (this) {
            if (fetched == null) {
                return;
            }
            active = fetched;
            fetched = null;
            l = listener;
        }
        if (l != null) {
            l.onActiveComplete();
        }
    }

    /** Null when the active set has no such key. */
    public synchronized String getConfigValue(String key) {
        return active.get(key);
    }
}
