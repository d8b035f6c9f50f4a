/*
 * Mutable, chainable holder: most setters return this. loadMetaData pulls SDK keys from the
 * manifest, and saveToAdmin/loadFromAdmin persist only logCatConfig as JSON in Prefs under one
 * key. PluginConfig turns a few stored switches into many per-feature answers.
 */
package com.ixtafen.lib.core.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import util.GsonFactory;
import util.Prefs;

/**
 * The SDK's local (app-side) configuration: region, channel, debug, keys read from the app's
 * manifest meta-data, plugin switches and log switches. The app sets it before IxtafenSdk.init.
 */
public class SdkLocalConfig {
    /**
     * Prefs key for the JSON that saveToAdmin writes; only the log switches are stored there, no
     * other field of this class.
     */
    private static final String ADMIN_STORE = "ixtafen_sdk_admin";

    private boolean inChina;
    private String channel;
    private boolean debug;
    private String ixtafenAppId;
    /**
     * These four flags start true; only canInitEvent has a setter here, so config loading,
     * autoEvent and autoCheckNetwork stay true.
     */
    private boolean canInitEvent = true;
    private boolean canInitConfig = true;
    private boolean autoEvent = true;
    private boolean autoCheckNetwork = true;
    private String umengKey;
    private String umengPushSecret;
    private String adjustKey;
    private String ltvAdjustToken;
    /**
     * Final, so getPluginConfig always returns this same object and callers change its switches in
     * place.
     */
    private final PluginConfig pluginConfig = new PluginConfig();
    /**
     * Not final because loadFromAdmin swaps in a new object; a LogCatConfig fetched earlier then
     * no longer reflects the current settings.
     */
    private LogCatConfig logCatConfig = new LogCatConfig();

    public SdkLocalConfig setInChina(boolean inChina) {
        this.inChina = inChina;
        return this;
    }

    public boolean isInChina() {
        return inChina;
    }

    public SdkLocalConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public SdkLocalConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public SdkLocalConfig setIxtafenAppId(String ixtafenAppId) {
        this.ixtafenAppId = ixtafenAppId;
        return this;
    }

    public String getIxtafenAppId() {
        return ixtafenAppId;
    }

    public boolean canInitEvent() {
        return canInitEvent;
    }

    /**
     * Setter overload without the set prefix; it returns void, so it can't be chained.
     */
    public void canInitEvent(boolean canInitEvent) {
        this.canInitEvent = canInitEvent;
    }

    public boolean canInitConfig() {
        return canInitConfig;
    }

    public boolean isAutoEvent() {
        return autoEvent;
    }

    public boolean isAutoCheckNetwork() {
        return autoCheckNetwork;
    }

    public String getUmengKey() {
        return umengKey;
    }

    public String getUmengPushSecret() {
        return umengPushSecret;
    }

    public String getAdjustKey() {
        return adjustKey;
    }

    public String getLtvAdjustToken() {
        return ltvAdjustToken;
    }

    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }

    public LogCatConfig getLogCatConfig() {
        return logCatConfig;
    }

    /** Keys the app declares as meta-data in its manifest; the app id only if none was set. */
    public void loadMetaData(Context context) {
        Bundle data = null;
        // If the package lookup throws NameNotFoundException, data stays null and the method
        // returns without changing any key.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            data = info.metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (data == null) return;
        // Bundle.getString gives null for a missing key, so any key absent from the manifest
        // replaces an earlier value with null.
        umengKey = data.getString("UMENG_APPKEY");
        umengPushSecret = data.getString("UMENG_MESSAGE_SECRET");
        adjustKey = data.getString("ADJUST_APP_TOKEN");
        ltvAdjustToken = data.getString("ADJUST_LTV_TOKEN");
        // A value set in code first wins: setIxtafenAppId("a") followed by loadMetaData keeps "a".
        if (ixtafenAppId == null) ixtafenAppId = data.getString("IXTAFEN_APP_ID");
    }

    /** Keeps the log switches the console changed, so they survive a restart. */
    public void saveToAdmin() {
        // Overwrites any earlier save with the current log switches.
        Prefs.putString(ADMIN_STORE, GsonFactory.getGson().toJson(logCatConfig));
    }

    /** Reads back what {@link #saveToAdmin} kept; true if there was anything. */
    public boolean loadFromAdmin() {
        // The null default tells "never saved" apart from a saved value.
        String json = Prefs.getString(ADMIN_STORE, null);
        if (json == null) return false;
        // Malformed stored JSON makes Gson throw, and logCatConfig keeps its previous object.
        logCatConfig = GsonFactory.getGson().fromJson(json, LogCatConfig.class);
        return true;
    }

    /**
     * Five stored switches, all off by default, fan out to the feature queries. Analytics drives
     * Umeng, Firebase and Fineboost together, attribution drives Adjust, ads drive revenue events,
     * impressions and totals, and billing drives purchases.
     */
    public static class PluginConfig {
        private boolean analyticsPluginEnabled;
        private boolean attributionPluginEnabled;
        private boolean adPluginEnabled;
        private boolean updateEnabled;
        private boolean billingEnabled;

        public PluginConfig setAnalyticsPluginEnabled(boolean enabled) {
            analyticsPluginEnabled = enabled;
            return this;
        }

        public PluginConfig setAttributionPluginEnabled(boolean enabled) {
            attributionPluginEnabled = enabled;
            return this;
        }

        public PluginConfig setAdPluginEnabled(boolean enabled) {
            adPluginEnabled = enabled;
            return this;
        }

        public PluginConfig setUpdateEnabled(boolean enabled) {
            updateEnabled = enabled;
            return this;
        }

        public boolean isUpdateEnabled() {
            return updateEnabled;
        }

        public boolean isUmengEnabled() {
            return analyticsPluginEnabled;
        }

        public boolean isFirebaseEnabled() {
            return analyticsPluginEnabled;
        }

        public boolean isFineboostEnabled() {
            return analyticsPluginEnabled;
        }

        public boolean isAdjustEnabled() {
            return attributionPluginEnabled;
        }

        /**
         * Needs both switches: attribution on with ads off gives false.
         */
        public boolean isAdjustRevenueEnabled() {
            return attributionPluginEnabled && adPluginEnabled;
        }

        public boolean isRevenueEventEnabled() {
            return adPluginEnabled;
        }

        public boolean isAdImpressionEnabled() {
            return adPluginEnabled;
        }

        public boolean isTotalRevenueEnabled() {
            return adPluginEnabled;
        }

        public boolean isBillingEnabled() {
            return billingEnabled;
        }

        public boolean isYifantsPurchaseEnabled() {
            return billingEnabled;
        }
    }

    /**
     * The only part that saveToAdmin persists; both switches start false.
     */
    public static class LogCatConfig {
        private boolean enabled;
        private boolean eventLogEnabled;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEventLogEnabled() {
            return eventLogEnabled;
        }

        public void setEventLogEnabled(boolean eventLogEnabled) {
            this.eventLogEnabled = eventLogEnabled;
        }
    }
}
