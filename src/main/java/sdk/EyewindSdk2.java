package sdk;

import android.app.Application;
import android.content.Context;

import androidx.annotation.Nullable;

import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.UUID;

import appinfo.AppInfo;
import util.ClassLoaderHelper;
import util.Prefs;

/**
 * The SDK's core state: the application context, the local config, app info, the remote config
 * source, debug/admin mode and privacy consent. Every SDK module reads it; {@link #init} is called
 * by whichever module starts first and runs once.
 */
public final class EyewindSdk2 {
    private static final String KEY_AGREE_PRIVACY = "ixtafen_sdk_agree_privacy";
    private static final SdkLocalConfig localConfig = new SdkLocalConfig();
    private static final AppInfo appInfo = new AppInfo();
    /** One id per process, sent with ad load events so the loads of one run can be grouped. */
    private static final String loadId = UUID.randomUUID().toString();
    private static Context context;
    @Nullable
    private static String source = "";
    private static boolean adminMode;
    private static boolean privacyAgreed;

    private EyewindSdk2() {
    }

    public static synchronized void init(Context ctx) {
        if (context != null) return;
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        localConfig.loadMetaData(context);
        adminMode = localConfig.loadFromAdmin();
        privacyAgreed = Prefs.getBoolean(KEY_AGREE_PRIVACY, false);
        appInfo.init(context, localConfig.getChannel());
    }

    /** Applies the log switches the SDK console saved, once the SDK modules' early setup ran. */
    public static void postInit(Application application) {
        if (!adminMode) return;
        IxtafenLog.setConfigLog(localConfig.getLogCatConfig().isEnabled());
        IxtafenLog.setEventLog(localConfig.getLogCatConfig().isEventLogEnabled());
    }

    public static Context getContext() {
        return context;
    }

    public static SdkLocalConfig getLocalConfig() {
        return localConfig;
    }

    public static SdkLocalConfig getConfig() {
        return localConfig;
    }

    public static String getChannel() {
        return localConfig.getChannel();
    }

    public static String getIxtafenAppId() {
        return localConfig.getIxtafenAppId();
    }

    public static AppInfo getAppInfo() {
        return appInfo;
    }

    public static AppInfo getDayCounter() {
        return appInfo;
    }

    @Nullable
    public static String getSource() {
        return source;
    }

    public static void setSource(@Nullable String source) {
        EyewindSdk2.source = source;
    }

    public static boolean isDebug() {
        return localConfig.isDebug();
    }

    /** Debug build config or the admin console's saved settings. */
    public static void setDebug(boolean debug) {
        localConfig.setDebug(debug);
    }

    public static boolean isDebugMode() {
        return isDebug() || adminMode;
    }

    public static boolean isAdminMode() {
        return adminMode;
    }

    public static boolean isConsoleEnabled() {
        return isDebugMode() && ClassLoaderHelper.hasClass("com.ixtafen.lib.console.IxtafenConsole");
    }

    public static boolean isPrivacyAgreed() {
        return privacyAgreed;
    }

    /** Kept across launches: consent is asked for once. */
    public static void setAgreePrivacy(boolean agreed) {
        privacyAgreed = agreed;
        Prefs.putBoolean(KEY_AGREE_PRIVACY, agreed);
    }

    /** Consent is asked for in China only. */
    public static boolean isPrivacyRequired() {
        return localConfig.isInChina();
    }

    public static String getLoadId() {
        return loadId;
    }

    /** The ad mediation packaged with the app: TopOn or AppLovin MAX, else none. */
    @Nullable
    public static String getAdMediation() {
        if (ClassLoaderHelper.hasClass("com.anythink.core.api.ATSDK")) return "topon";
        if (ClassLoaderHelper.hasClass("com.applovin.mediation.MaxAd")) return "max";
        return null;
    }
}
