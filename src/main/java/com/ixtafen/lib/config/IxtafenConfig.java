/*
 * Serves remote config strings and ints to the app, and sets up the remote sources and the debug
 * console tooling. Reads go through ConfigSourceResolver and are logged under a source tag; when
 * the console is enabled they are also stored in a shared ConfigCache. The value for
 * IxtafenConsolePassword is masked in both the log and the cache. The A/B variant first loads the
 * "ABTest" config into IxtafenABTest and then reads the key from it. init runs its body only on
 * the first call and gives each remote source a listener that forwards change events to the static
 * listener field.
 */
package com.ixtafen.lib.config;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.core.manager.SdkPresenceChecker;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import cache.ConfigCache;
import remote.FirebaseConfigSource;
import remote.HuaweiConfigSource;
import remote.UmengConfigSource;
import sdk.EyewindSdk2;
import util.ClassLoaderHelper;

public class IxtafenConfig {
    /**
     * Written by saveToCache only when the console is enabled.
     */
    private static final ConfigCache configCache = new ConfigCache();
    private static final Map<String, String> values = new HashMap<>();
    @Nullable
    private static ConfigListener listener;
    /**
     * Guards init so that a second call, from any thread, does nothing.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    @Nullable
    private static final ConfigListener defaultListener = new ForwardingListener();

    private static String resolveWithAbTest(@NonNull String key, @Nullable String defaultValue) {
        // When A/B testing is not initialised, this goes through readRemote, which has already
        // logged and cached the value before the steps below write it again.
        String result = IxtafenABTest.isInit() ? resolveWithEnabledABTest(key, defaultValue) : readRemote(key, defaultValue);
        if(!key.equals("IxtafenConsolePassword")){
            IxtafenLog.logConfig(getLogTag(), key+"====="+">"+result);
            saveToCache(key, defaultValue, result);
        }else {
            // the console password is never logged or cached in plain text
            String log = result == null ? null:"";
            IxtafenLog.logConfig(getLogTag(), key+"====="+">"+log);
            saveToCache(key, defaultValue, log);
        }
        return result;
    }

    /**
     * Makes sure the ABTest payload is loaded before IxtafenABTest looks up the key, so the first
     * A/B read also triggers the config fetch.
     */
    private static String resolveWithEnabledABTest(@NonNull String key, @Nullable String defaultValue) {
        syncAbTestConfig();
        return IxtafenABTest.getString(key, defaultValue);
    }

    public static ConfigCache getConfigCache() {
        return configCache;
    }

    public static Map<String, String> getValues() {
        return values;
    }

    public static int getInt(@NonNull String key, int defaultValue) {
        // The default goes in as text, so with no remote value 7 becomes "7" and parses back to 7;
        // a value such as "abc" fails parsing, prints the stack trace and returns the default.
        String value = getString(key, "" + defaultValue);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }

        try {
            return Integer.parseInt(value);
        } catch (Exception throwable) {
            throwable.printStackTrace();
            return defaultValue;
        }
    }
    private static String getLogTag(){
        // Only the firebase source gives a non-empty tag; every other source, including unknown
        // ones, gives an empty string.
        String source = EyewindSdk2.getSource();
        if (Objects.equals(source, "foreach")){

            return "";
        }else if (Objects.equals(source, "firebase")){
            return "Firebase";
        }else if (Objects.equals(source, "umeng")){
            return "";
        }else if (source.equals("")){
            return "";
        }else if (source.equals("")){
            return "";
        }
        return "";
    }
    @Nullable
    public static String getString(@NonNull String key, @Nullable String defaultValue) {
        // Plain reads skip A/B testing entirely.
        return readRemote(key, defaultValue);
    }

    @Nullable
    public static String getStringWithAbTest(@NonNull String key, @Nullable String defaultValue) {
        return resolveWithAbTest(key, defaultValue);
    }

    private static String readRemote(@NonNull String key, @Nullable String defaultValue) {
        // The resolver already applies the default, so value is the default when no source
        // answers.
        String value = ConfigSourceResolver.resolve(key, defaultValue);
        if(!key.equals("IxtafenConsolePassword")){
            IxtafenLog.logConfig(getLogTag(), key+"====="+">"+value);
            saveToCache(key, defaultValue, value);
        }else {
            // the console password is never logged or cached in plain text
            String log = value == null ? null:"***********";
            IxtafenLog.logConfig(getLogTag(), key+"====="+">"+log);
            saveToCache(key, defaultValue, log);
        }
        return value;

    }

    public static void init(Context context, boolean debug) {
        if(!initialized.getAndSet(true)){
            // EyewindSdk2 is set up first because the checks below read its config and console
            // flag.
            EyewindSdk2.init(context);
            // Umeng needs both the SDK config permission and the SDK itself; Firebase and
            // AGConnect need only their presence.
            if (EyewindSdk2.getConfig().canInitConfig() && SdkPresenceChecker.isUmengRemoteConfigEnabled()){
                UmengConfigSource.init(defaultListener);
            }
            if(SdkPresenceChecker.isFirebaseRemoteConfigEnabled()){
                FirebaseConfigSource.init(EyewindSdk2.isConsoleEnabled(),defaultListener);
            }
            if (SdkPresenceChecker.hasAgConnectConfig()){
                HuaweiConfigSource.init(EyewindSdk2.isConsoleEnabled(),defaultListener);
            }
            IxtafenABTest.init(context, debug);
            if (EyewindSdk2.isConsoleEnabled()) {
                IxtafenConsole.registerService("config", new ConfigServiceImp());

                // UI plugins are looked up by class name and registered only if the class is
                // present in the app.
                Class<?> clazz = ClassLoaderHelper.findClass("com.ixtafen.lib.ui.config.IIxtafenConfigActivity");
                if (clazz != null) {
                    IxtafenConsole.registerPlugin("", R.drawable.ixtafen_config_plugin_icon, clazz);
                }

                clazz = ClassLoaderHelper.findClass("com.ixtafen.lib.ui.config.IABTestActivity");
                if (clazz != null) {
                    IxtafenConsole.registerPlugin("ABTest", 0, clazz);
                }

                // The switch turns config logging on or off, mirrors the setting into the logcat
                // config and persists it with saveToAdmin; onGet reports the saved logcat flag, so
                // the two stay in step.
                IxtafenConsole.registerSwitch("在线配置日志", new SwitchCallback() {
                    @Override
                    public void onChange(boolean isChecked) {
                        IxtafenLog.setConfigLog(isChecked);
                        SdkLocalConfig config = EyewindSdk2.getConfig();
                        config.getLogCatConfig().setEnabled(isChecked);
                        config.saveToAdmin();
                    }

                    @Override
                    public boolean onGet() {
                        return EyewindSdk2.getConfig().getLogCatConfig().isEnabled();
                    }
                });
            }
        }
    }

    private static void syncAbTestConfig() {
        // Retries on every A/B read until IxtafenABTest reports a successful config load; the null
        // default means a missing ABTest key passes null to initConfig.
        if (!IxtafenABTest.isInitConfigSuccess()) {
            String value = ConfigSourceResolver.resolve("ABTest", null);
            IxtafenABTest.initConfig(value);
            saveToCache("ABTest", null, value);
        }
    }

    public static void setSource(String source) {
        EyewindSdk2.setSource(source);
    }

    private static void saveToCache(@NonNull String key, @Nullable String defaultValue, @Nullable String currentValue) {
        // Nothing is cached when the console is disabled.
        if (EyewindSdk2.isConsoleEnabled()) {
            configCache.put(key, currentValue);
        }
    }


    /**
     * Reports to the console whether the SDK behind the current source is present: state 1 when it
     * is, 2 with a tip when it is not, and for foreach 0 only when Yifants, Umeng and Firebase are
     * all absent. Sources matching no branch, such as huawei, get a status with only its name set.
     */
    private static class ConfigServiceImp implements ServiceImp {
        @NonNull
        @Override
        public ServiceStatus onGetStatus() {
            ServiceStatus serviceStatus = new ServiceStatus();
            String source = EyewindSdk2.getSource();
            serviceStatus.setName("");
            if (Objects.equals(source, "foreach")){
                serviceStatus.setContent("");
                if (!SdkPresenceChecker.isYifantsEnabled() && !SdkPresenceChecker.isUmengRemoteConfigEnabled()
                        && !SdkPresenceChecker.isFirebaseRemoteConfigEnabled()) {
                    serviceStatus.setState(0);
                }else {
                    serviceStatus.setState(1);
                }

            }else if (Objects.equals(source, "")){
                serviceStatus.setContent("");
                if (SdkPresenceChecker.isYifantsEnabled()) {
                    serviceStatus.setState(1);
                }else {
                    serviceStatus.setState(2);
                    serviceStatus.setTip("");
                }
            }else if (Objects.equals(source, "umeng")){
                serviceStatus.setContent("");
                if (SdkPresenceChecker.isUmengRemoteConfigEnabled()) {
                    serviceStatus.setState(1);
                }else {
                    serviceStatus.setState(2);
                    serviceStatus.setTip("");
                }
            }else if (Objects.equals(source, "firebase")){
                serviceStatus.setContent("Firebase");
                if (SdkPresenceChecker.isFirebaseRemoteConfigEnabled()) {
                    serviceStatus.setState(1);
                }else {
                    serviceStatus.setState(2);
                    serviceStatus.setTip("");
                }
            }else if (Objects.equals(source, "")){
                serviceStatus.setContent("");
                if (SdkPresenceChecker.hasAgConnectConfig()) {
                    serviceStatus.setState(1);
                }else {
                    serviceStatus.setState(2);
                    serviceStatus.setTip("");
                }
            }

            return serviceStatus;
        }

    }

    public interface ConfigListener {
        void onChange(boolean success);
    }

    /**
     * Passed to each remote source at init; it reads the static listener when an event arrives and
     * drops the event when that field is null.
     */
    public static class ForwardingListener implements ConfigListener {
        private final long createdAt = System.currentTimeMillis();

        @Override
        public void onChange(boolean success) {
            if (listener != null) {
                listener.onChange(success);
            }
        }
    }
}
