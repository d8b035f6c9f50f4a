// Stand-in for Umeng's com.umeng.cconfig.UMRemoteConfig (not served): remote values in memory.
// There is no Umeng server, so a fetch (started when the listener is set, finishing on the main
// looper) brings an empty set; activeFetchConfig makes the fetched set the one getConfigValue
// reads, at once when auto-update mode is on. Defaults set from an XML resource (a <defaultsMap> of
// <entry><key/><value/></entry>, read through Umeng's global context, which UMConfigure sets) answer
// for keys the active set lacks.
package com.umeng.cconfig;

import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;

import com.umeng.cconfig.listener.OnConfigStatusChangedListener;
import com.umeng.commonsdk.service.UMGlobalContext;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class UMRemoteConfig {
    private static final UMRemoteConfig INSTANCE = new UMRemoteConfig();

    private RemoteConfigSettings settings = new RemoteConfigSettings.Builder().build();
    private OnConfigStatusChangedListener listener;
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();
    private final Map<String, String> defaults = new HashMap<>();

    public static UMRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void setConfigSettings(RemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setDefaults(int xmlResId) {
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser parser = UMGlobalContext.getAppContext().getResources().getXml(xmlResId)) {
            String tag = null;
            String key = null;
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (e == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (e == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (e == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    read.put(key, parser.getText());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot read remote config defaults " + xmlResId, e);
        }
        synchronized (this) {
            defaults.putAll(read);
        }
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

    /** Null when neither the active set nor the defaults have such a key. */
    public synchronized String getConfigValue(String key) {
        String value = active.get(key);
        return value != null ? value : defaults.get(key);
    }
}
