/*
 * Routes analytics events and lifecycle calls to the libraries that SdkPresenceChecker reports as
 * enabled. initSdk(Application) runs once: it initialises EyewindSdk2, pre-initialises Umeng
 * analytics when events are allowed, and in debug mode loads the saved event record and registers
 * console entries. init(Activity) runs once and starts Fineboost, Umeng push and Adjust. logEvent,
 * logAdEvent and logPayEvent build a parameter map, add the global properties and send it
 * synchronously to Fineboost only, while logEventAsync and logAdjustEvent queue Firebase and
 * Adjust sends on ThreadUtil. In debug mode, events sent to Fineboost or Firebase are also
 * recorded in collectInfo and saved to Prefs.
 */
package com.ixtafen.lib.event;

import util.Prefs;
import util.ClassLoaderHelper;
import util.GsonFactory;
import util.ThreadUtil;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.CheckImp;
import com.ixtafen.lib.console.imp.LauncherCallback;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.console.info.CheckStatus;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.core.manager.SdkPresenceChecker;
import com.ixtafen.lib.event.helper.AdjustHelper;
import com.ixtafen.lib.event.helper.FirebaseHelper;
import com.ixtafen.lib.event.helper.UmengHelper;
import com.ixtafen.lib.event.helper.YfDataHelper;
import com.ixtafen.lib.event.info.AdEventInfo;
import com.ixtafen.lib.event.info.CollectEventInfo;
import com.ixtafen.lib.event.info.PayEventInfo;
import com.ixtafen.lib.event.utils.CheckListUtil;
import com.ixtafen.lib.event.utils.EventSpecUtil;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import sdk.EyewindSdk2;

/**
 * 事件统计入口：埋点分发、用户属性设置及调试控制台服务注册
 */
public class EventTracker {
    
    /**
     * 初始化Umeng分析SDK
     */
    private static void initUmengAnalytics(Context context) {
        // Only the pre-init step happens here; the full UmengHelper.init with the push secret is
        // done separately by initUmengPush from init(Activity). A null or empty key skips pre-init
        // and only logs an SDK error.
        if (SdkPresenceChecker.isUmengEnabled()) {
            String key = EyewindSdk2.getConfig().getUmengKey();
            if (key != null && !key.isEmpty()) {
                UmengHelper.preInit(context, EyewindSdk2.getConfig().getUmengKey(), EyewindSdk2.getConfig().getChannel());
            } else {
                IxtafenLog.logSdkError("Umeng初始化失败:umengKey不能为空");
            }
        }
    }

    /**
     * 交给ThreadUtil执行任务
     * @param runnable 要执行的任务
     */
    private static void runInBackground(Runnable runnable) {
        // logAdjustEvent and logEventAsync queue their sends through here; loadCollectInfoAsync
        // uses ThreadUtil.executeInBackground instead.
        ThreadUtil.execute(runnable);
    }

    /**
     * Global properties merged into each event that passes through logMapEvent. No value stored
     * here is null, because setGlobalProperty removes the key when given null.
     */
    private static final Map<String, Object> userProperties = new HashMap<>();

    /**
     * 设置/移除附加到每个事件上的全局属性，值为null时移除
     *
     * @param key 属性键
     * @param obj 属性值
     */
    public static synchronized void setGlobalProperty(String key, @Nullable Object obj) {
        // Writers here and the reader in logMapEvent both lock userProperties itself, in addition
        // to the class lock taken by the synchronized methods.
        synchronized (userProperties) {
            if (obj == null) {
                userProperties.remove(key);
            } else {
                userProperties.put(key, obj);
            }
        }
    }

    /**
     * 设置用户属性
     * @param key 属性名称
     * @param obj 属性的值
     */
    public static void setUserProperty(String key, @Nullable Object obj) {
        // Unlike setGlobalProperty, a null value does nothing here: no key is removed. Nothing is
        // sent either when Fineboost is disabled. The pair is wrapped in a one-entry map because
        // YfDataHelper.trackUserSet takes a map.
        if (obj != null) {
            if (SdkPresenceChecker.isFineboostEnabled()) {
                Map<String, Object> map = new HashMap<>();
                map.put(key, obj);
                YfDataHelper.trackUserSet(map);
                IxtafenLog.i("【设置用户属性】key=" + key + ",value=" + obj);
            }
        }
    }

    /**
     * 设置用户属性（once）
     * @param key 属性名称
     * @param obj 属性的值
     */
    public static void setUserPropertyOnce(String key, @Nullable Object obj) {
        // Same filtering as setUserProperty, but the pair is sent through trackUserSetOnce.
        if (obj != null) {
            if (SdkPresenceChecker.isFineboostEnabled()) {
                Map<String, Object> map = new HashMap<>();
                map.put(key, obj);
                YfDataHelper.trackUserSetOnce(map);
                IxtafenLog.i("【设置用户属性-once】key=" + key + ",value=" + obj);
            }
        }
    }

    /**
     * 将Bundle对象转换为Map
     * @param bundle 要转换的Bundle对象
     * @return 转换后的Map对象
     */
    private static Map<String, Object> bundleToMap(@Nullable Bundle bundle) {
        // A null bundle gives an empty map, and keys whose value is null are left out; for example
        // {a=1, b=null} becomes {a=1}.
        Map<String, Object> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object obj = bundle.get(key);
                if (obj != null) {
                    map.put(key, obj);
                }
            }
        }
        return map;
    }
    
    // 标记SDK是否已初始化
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Set by the first init(Activity) call that passes the canInitEvent check; it is separate from
     * the flag that initSdk consumes.
     */
    private static final AtomicBoolean activityInitialized = new AtomicBoolean(false);

    /**
     * 在Activity中初始化事件相关SDK
     */
    public static void init(Activity activity) {
        // canInitEvent is checked first, so the flag is consumed only when initialisation runs. A
        // later call after enabling events will still initialise.
        if (EyewindSdk2.getConfig().canInitEvent() && !activityInitialized.getAndSet(true)) {
            // Fineboost is initialised with the debug-mode flag. Umeng push and Adjust each check
            // their own enabled state inside their init methods.
            if (SdkPresenceChecker.isFineboostEnabled()) {
                YfDataHelper.init(activity, EyewindSdk2.isDebugMode());
            }
            initUmengPush(activity);
            initAdjust(activity);
        }
    }

    public static void setEventEnabled(boolean canInitEvent) {
        // Only changes the config flag read by init(Activity), onPause, onResume and the Umeng
        // pre-init in initSdk. logEvent and the other send paths do not check it.
        EyewindSdk2.getConfig().canInitEvent(canInitEvent);
    }

    /**
     * Debug-only record of dispatched events. loadCollectInfo replaces it with the saved copy when
     * the versions match; otherwise this instance is kept and restamped.
     */
    private static CollectEventInfo collectInfo = new CollectEventInfo();

    private static synchronized void recordCollectEvent(@NonNull String eventName, @NonNull Map<String, Object> valueMap) {
        // Outside debug mode nothing is recorded or validated. Each call rewrites the whole record
        // as JSON under the ixtafen_event_collect key. An event that fails
        // CheckListUtil.checkEvent is still recorded; the check only logs an error.
        if (EyewindSdk2.isDebugMode()) {
            collectInfo.addEvent(eventName, valueMap);
            Prefs.putString("ixtafen_event_collect", GsonFactory.getGson().toJson(collectInfo));
            if (!CheckListUtil.checkEvent(eventName, valueMap)) {
                IxtafenLog.e("【埋点】该埋点存在错误，请检查【" + eventName + "】");
            }
        }
    }

    /**
     * 根据事件名和参数记录事件
     * @param eventName         事件名
     * @param eventBundle       事件参数
     */
    public static synchronized void logEvent(@NonNull String eventName, @Nullable Bundle eventBundle) {
        // A null bundle is replaced with an empty one, so the rest of the chain can treat the
        // parameters as non-null.
        if  (eventBundle == null) {
            logBundleEvent(eventName, new Bundle(), true);
        } else {
            logBundleEvent(eventName, eventBundle, true);
        }
    }

    /**
     * 根据事件名和参数记录事件
     * @param eventName         事件名
     * @param eventMap          事件参数
     */
    public static synchronized void logEvent(@NonNull String eventName, @Nullable Map<String, Object> eventMap) {
        // A null map becomes an empty HashMap, so the event is still sent, carrying only the
        // global properties.
        if  (eventMap == null) {
            logMapEvent(eventName, new HashMap<>(), true);
        } else {
            logMapEvent(eventName, eventMap, true);
        }
    }

    /**
     * 记录广告事件
     * @param adEventInfo       广告实体
     */
    public static synchronized void logAdEvent(AdEventInfo adEventInfo) {
        // Ad events take the same Fineboost path as logEvent, with the name from
        // adEventInfo.eventName and the parameters from its toBundle.
        Bundle bundle = adEventInfo.toBundle();
        logBundleEvent(adEventInfo.eventName, bundle, true);
    }

    /**
     * 记录广告按钮展示事件
     * @param typeString        广告ID
     * @param hasCache          是否有广告
     */
    public static void logAdButtonShow(@NonNull String typeString, boolean hasCache) {
        // Always reported with the ad type video; typeString becomes the ad id and hasCache the
        // has-ad flag.
        logAdEvent(new AdEventInfo.Builder("ad_btnshow")
                .setAdType("video")
                .setAdId(typeString)
                .setHasAd(hasCache)
                .build());
    }

    /**
     * 记录Adjust事件
     * @param adjustToken 事件ID
     */
    public static synchronized void logAdjustEvent(@NonNull String adjustToken) {
        // The lock covers only the queuing step. sendAdjustEvent checks isAdjustEnabled later, on
        // the ThreadUtil thread, so the check reflects the state at send time.
        runInBackground(() -> sendAdjustEvent(adjustToken));
    }

    /**
     * 记录事件的实际逻辑
     */
    private static synchronized void dispatchEvent(@NonNull String eventName, @NonNull Map<String, Object> eventData) {
        // Single funnel between the map-building paths and the SDK forwarding in dispatchToSdks.
        dispatchToSdks(eventName, eventData);
    }

    /**
     * 记录事件
     * @param context           Context
     * @param eventName         事件名
     * @param eventBundle       事件参数
     */
    public static synchronized void logEventAsync(@NonNull Context context, @NonNull String eventName, @Nullable Bundle eventBundle) {
        // Firebase events skip logMapEvent, so global properties are not added. The bundle, which
        // may be null, is passed unchanged to sendEventToSdks on the ThreadUtil thread.
        runInBackground(() -> sendEventToSdks(eventName, eventBundle, context));
    }

    private static synchronized void logBundleEvent(@NonNull String eventName, @NonNull Bundle eventBundle, boolean isAsync) {
        // Converting first means null-valued bundle entries never reach the global-property merge
        // or the SDKs.
        logMapEvent(eventName, bundleToMap(eventBundle), isAsync);
    }

    private static synchronized void logMapEvent(@NonNull String eventName, @NonNull Map<String, Object> eventMap, boolean canLogEvent) {
        // 复制参数，再补上未被覆盖的全局属性
        Map<String, Object> data = new HashMap<>(eventMap);
        synchronized (userProperties) {
            for (String key : userProperties.keySet()) {
                Object value = userProperties.get(key);
                // Event parameters win over global properties with the same key: with eventMap
                // {level=3} and globals {level=1, ch=x}, data becomes {level=3, ch=x}. Because the
                // merge writes into a copy, the caller's map is left unchanged.
                if (value != null && !data.containsKey(key)) {
                    data.put(key, value);
                }
            }
        }
        dispatchEvent(eventName, data);
    }

    /**
     * 记录页面暂停，用于记录页面访问时长
     * @param activity 当前Activity
     */
    public static void onPause(Activity activity) {
        // Gated by the same canInitEvent flag as init(Activity), so pause and resume are not
        // forwarded while events are disabled. Adjust is paused before Umeng; on resume the order
        // is reversed.
        if (!EyewindSdk2.getConfig().canInitEvent()) return;
        if (SdkPresenceChecker.isAdjustEnabled()) {
            AdjustHelper.onPause();
        }
        if (SdkPresenceChecker.isUmengEnabled()) {
            UmengHelper.onPause(activity);
        }
    }

    /**
     * 记录页面恢复
     * @param activity 当前Activity
     */
    public static void onResume(Activity activity) {
        if (!EyewindSdk2.getConfig().canInitEvent()) return;
        if (SdkPresenceChecker.isUmengEnabled()) {
            UmengHelper.onResume(activity);
        }
        if (SdkPresenceChecker.isAdjustEnabled()) {
            AdjustHelper.onResume();
        }
    }

    /**
     * 记录购买事件
     * @param payEventInfo 购买事件实体
     */
    public static synchronized void logPayEvent(PayEventInfo payEventInfo) {
        // Pay events take the same Fineboost path as logEvent, with the name and parameters taken
        // from payEventInfo.
        Bundle bundle = payEventInfo.toBundle();
        logBundleEvent(payEventInfo.eventName, bundle, true);
    }

    /**
     * 留白接口
     * @param context Context
     * @param eventName 事件名称
     * @param objectMap  事件参数
     */
    public static synchronized void logPlaceholder(@NonNull Context context, @NonNull String eventName, @Nullable Map<String, Object> objectMap) {
        // 留白
    }

    private static synchronized void dispatchToSdks(@NonNull String eventName, @NonNull Map<String, Object> eventData) {
        // Fineboost is the only target on this path; when it is disabled the event is dropped and
        // not recorded, even in debug mode. recordCollectEvent runs after the send and does its
        // own debug-mode check.
        if (SdkPresenceChecker.isFineboostEnabled()) {
            IxtafenLog.logEvent("YF", eventName, eventData);
            YfDataHelper.trackEvents(eventName, eventData);
            recordCollectEvent(eventName, eventData);
        }
    }

    /**
     * Returns the shared instance itself. recordCollectEvent changes it under the class lock, and
     * loadCollectInfo may replace the field, so a reference kept by a caller can go stale.
     */
    public static CollectEventInfo getCollectInfo() {
        return collectInfo;
    }


    /**
     * Console status for three analytics libraries: the name list comes from whichever of Umeng,
     * Firebase analytics and Adjust are enabled, and count decides the state.
     */
    private static class AnalyticsServiceImp implements ServiceImp {

        @NonNull
        @Override
        public ServiceStatus onGetStatus() {
            ServiceStatus serviceStatus = new ServiceStatus();
            serviceStatus.setName("分析服务");
            StringBuilder contentBuilder = new StringBuilder();
            int count = 0;

            if (SdkPresenceChecker.isUmengEnabled()) {
                contentBuilder.append("友盟").append(" | ");
                count++;
            }
            if (SdkPresenceChecker.isFirebaseAnalyticsEnabled()) {
                contentBuilder.append("Firebase").append(" | ");
                count++;
            }
            if (SdkPresenceChecker.isAdjustEnabled()) {
                contentBuilder.append("Adjust").append(" | ");
                count++;
            }

            // The length exceeds 2 only after at least one name and its separator were appended,
            // and the substring trims the last two characters of the final separator. With no
            // names appended, a fixed text is shown instead.
            if (contentBuilder.length() > 2) {
                serviceStatus.setContent(contentBuilder.substring(0, contentBuilder.length()-2));
            } else {
                serviceStatus.setContent("未接入分析组件");
            }

            // With none enabled the state is 2 with a tip, and with all three it is 1. With one or
            // two, outside China the state is 4 with a tip, while in China two give 1 and one
            // gives 4. For example, in China with Umeng and Adjust enabled, count is 2 and the
            // state is 1.
            if (count == 0) {
                serviceStatus.setState(2);
                serviceStatus.setTip("不能不接入分析组件");
            } else if (count == 3) {
                serviceStatus.setState(1);
            } else {
                if (!EyewindSdk2.getConfig().isInChina()) {
                    serviceStatus.setState(4);
                    serviceStatus.setTip("分析组件不全，请根据实际情况判断");
                } else {
                    if (count == 2) {
                        serviceStatus.setState(1);
                    } else {
                        serviceStatus.setState(4);
                        serviceStatus.setTip("分析组件不全，请根据实际情况判断");
                    }
                }
            }
            return serviceStatus;
        }
    }

    /**
     * Console status for auto events: 1 when auto events are on and Fineboost is enabled, 2 with a
     * tip when they are on without Fineboost, and 0 when they are off, whatever Fineboost's state.
     */
    private static class DeepEventServiceImp implements ServiceImp {

        @NonNull
        @Override
        public ServiceStatus onGetStatus() {
            ServiceStatus serviceStatus = new ServiceStatus();
            serviceStatus.setName("深度埋点");
            SdkLocalConfig config = EyewindSdk2.getConfig();
            String autoStr = config.isAutoEvent() ? "(自动)" : "(非自动)";
            serviceStatus.setContent((SdkPresenceChecker.isFineboostEnabled() ? "一帆埋点" : "无") + autoStr);

            if (config.isAutoEvent()) {
                if (SdkPresenceChecker.isFineboostEnabled()) {
                    serviceStatus.setState(1);
                } else {
                    serviceStatus.setTip("没有导入一帆埋点库");
                    serviceStatus.setState(2);
                }
            } else {
                serviceStatus.setState(0);
            }
            return serviceStatus;
        }
    }

    /**
     * Registered only in debug mode by initSdk; hands the console's launcher activity to
     * EventSpecUtil.loadEventChecks when it is created.
     */
    private static class EventLauncherCallback implements LauncherCallback {

        @Override
        public void onCreate(Activity activity) {
            EventSpecUtil.loadEventChecks(activity);
        }
    }

    /**
     * Reports the current CheckListUtil status list to the console check list.
     */
    private static class EventCheckImp implements CheckImp {

        @NonNull
        @Override
        public List<CheckStatus> onGetStatus() {
            return CheckListUtil.getCheckStatusList();
        }
    }

    public static void initSdk(Application application) {
        // getAndSet lets only the first call proceed, even when calls are concurrent. Unlike
        // init(Activity), the flag is consumed before canInitEvent is checked, so a Umeng pre-init
        // skipped here is not retried by a later call.
        if (!initialized.getAndSet(true)) {
            EyewindSdk2.init(application);

            // In debug mode the saved event record is loaded in the background; loadCollectInfo
            // decides whether it replaces the in-memory record.
            loadCollectInfoAsync();

            if (EyewindSdk2.getConfig().canInitEvent()) {
                initUmengAnalytics(application);
            }
            if (SdkPresenceChecker.isFirebaseAnalyticsEnabled()) {
                // The SDK uuid is set as a Firebase user property whenever Firebase analytics is
                // enabled, regardless of canInitEvent.
                FirebaseHelper.setUserProperty(application, "ixtafen_sdk_uuid", EyewindSdk2.getAppInfo().getUuid());
            }
            if (EyewindSdk2.isDebugMode()) {
                IxtafenConsole.registerService("event", new DeepEventServiceImp());
                IxtafenConsole.registerService("analysis", new AnalyticsServiceImp());
                // The console UI classes are looked up by name, so each plugin entry is registered
                // only when its activity class is packaged. Both entries use the same icon.
                Class<?> eventClass = ClassLoaderHelper.loadClassOrNull("com.ixtafen.lib.ui.event.IIxtafenEventActivity");
                if (eventClass != null) {
                    IxtafenConsole.registerPlugin("埋点统计", R.drawable.ixtafen_event_plugin_icon, eventClass);
                }
                Class<?> eventCheckedClass = ClassLoaderHelper.loadClassOrNull("com.ixtafen.lib.ui.event.IIxtafenEventCheckedActivity");
                if (eventCheckedClass != null) {
                    IxtafenConsole.registerPlugin("埋点检查", R.drawable.ixtafen_event_plugin_icon, eventCheckedClass);
                }
                IxtafenConsole.registerSwitch("埋点日志", new SwitchCallback() {
                    @Override
                    public boolean onGet() {
                        return EyewindSdk2.getConfig().getLogCatConfig().isEventLogEnabled();
                    }

                    @Override
                    public void onChange(boolean open) {
                        IxtafenLog.setEventLog(open);
                        SdkLocalConfig config = EyewindSdk2.getConfig();
                        config.getLogCatConfig().setEventLogEnabled(open);
                        // The switch state is saved to config so it survives restarts. IxtafenLog
                        // is also updated right away for the current session.
                        config.saveToAdmin();
                    }
                });
                IxtafenConsole.registerLauncherCallback(new EventLauncherCallback());

                IxtafenConsole.registerCheckList(new EventCheckImp());
            } // end isDebug
        }
    }
 
    /**
     * The IMEI and OAID readers start before AdjustHelper.init, each only when its extension class
     * is present. The debug flag passed to init comes from config.isDebug, not isDebugMode.
     */
    private static void initAdjust(Context context) {
        if (SdkPresenceChecker.isAdjustEnabled()) {
            if (SdkPresenceChecker.isAdjustImeiEnabled()) {
                AdjustHelper.readImei();
            }
            if (SdkPresenceChecker.isAdjustOaidEnabled()) {
                AdjustHelper.readOaid();
            }
            String key = EyewindSdk2.getConfig().getAdjustKey();
            if (key != null && !key.isEmpty()) {
                AdjustHelper.init(context, key, EyewindSdk2.getConfig().isDebug());
            } else {
                IxtafenLog.logSdkError("Adjust初始化失败:adjustKey不能为空");
            }
        }
    }

    private static synchronized void loadCollectInfoAsync() {
        // Nothing is loaded outside debug mode, and recordCollectEvent skips recording there too,
        // so collectInfo stays as constructed.
        if (EyewindSdk2.isDebugMode()) {
            ThreadUtil.executeInBackground(EventTracker::loadCollectInfo);
        }
    }

    private static void initUmengPush(Context context) {
        if (SdkPresenceChecker.isUmengEnabled()) {
            String key = EyewindSdk2.getConfig().getUmengKey();
            if (key != null && !key.isEmpty()) {
                // Full Umeng init, including the push secret, with the same empty-key rule as
                // initUmengAnalytics.
                UmengHelper.init(context,
                        key,
                        EyewindSdk2.getConfig().getChannel(),
                        EyewindSdk2.getConfig().getUmengPushSecret()
                );
            } else {
                IxtafenLog.logSdkError("Umeng初始化失败:umengKey不能为空");
            }
        }
    }

    private static void sendAdjustEvent(String adjustToken) {
        if (SdkPresenceChecker.isAdjustEnabled()) {
            IxtafenLog.logEvent("Adjust", adjustToken);
            AdjustHelper.trackEvent(adjustToken);
        }
    }

    private static void sendEventToSdks(String eventToken, Bundle eventBundle, Context context) {
        if (SdkPresenceChecker.isFirebaseAnalyticsEnabled()) {
            // These names only choose the tag the event is logged under; every event that reaches
            // this point is sent to Firebase the same way.
            if ("Total_Ads_Revenue_01".equals(eventToken) || "purchase".equals(eventToken) || "Total_Ads_Revenue_02".equals(eventToken)) {
                IxtafenLog.logEvent("太极", eventToken, eventBundle);
            } else if ("ad_impression".equals(eventToken)) {
                IxtafenLog.logEvent("ARO", eventToken, eventBundle);
            } else {
                IxtafenLog.logEvent("Firebase", eventToken, eventBundle);
            }
            FirebaseHelper.logEvent(context, eventToken, eventBundle);
            if (EyewindSdk2.isDebugMode()) {
                // bundleToMap turns a null bundle into an empty map, so the record still gets an
                // entry for the event.
                recordCollectEvent(eventToken, bundleToMap(eventBundle));
            }
        }
    }

    private static void loadCollectInfo() {
        // A missing or empty saved string skips parsing and keeps the in-memory record.
        String json = Prefs.getString("ixtafen_event_collect", null);
        if (json != null && !json.isEmpty()) {
            CollectEventInfo info = GsonFactory.getGson().fromJson(json, CollectEventInfo.class);
            if (info != null) {
                // 对比版本,同版本才沿用已保存的记录
                if (EyewindSdk2.getAppInfo().getVersion() == info.version) {
                    collectInfo = info;
                }
            }
        }
        // Either way, the kept record is stamped with the current version and written back. A
        // stale record in Prefs is therefore overwritten on the first debug start of a new
        // version.
        collectInfo.version = EyewindSdk2.getAppInfo().getVersion();
        Prefs.putString("ixtafen_event_collect", GsonFactory.getGson().toJson(collectInfo));
    }

    public static void onCreate(Activity activity) {
    }

    public static void onDestroy(Activity activity) {

    }
}
