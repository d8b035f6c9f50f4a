/*
 * Entry point that starts the SDK once from Application.onCreate and then gates ad and event
 * tracking on the user's privacy consent. init runs a fixed chain of subsystem set-ups, registers
 * a message factory and an activity-lifecycle observer. Until privacy is agreed, the per-Activity
 * onCreate/onResume/onPause calls are queued in pendingLifecycles. agreePrivacy, reached from the
 * dialogs or from an ad-namespace message, then replays them in their original order. The helpers
 * for dialogs, the console screen and event logging all read app info and the app id from the core
 * state that init sets up.
 */
package com.ixtafen.lib.sdk;

import util.Prefs;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ixtafen.dialog.rate.IxtafenRateDialog;
import com.ixtafen.feedback.FeedbackDialog;
import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.config.IxtafenConfig;
import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.core.manager.FeatureManager;
import com.ixtafen.lib.event.EventTracker;
import com.ixtafen.lib.event.helper.KillProcessHelper;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.lib.sdk.helper.LifeTimeHelper;

import appinfo.AppInfo;

import callback.CrashHandler;
import callback.PrivacyListener;
import callback.PrivacyListenerDefaults;
import callback.SdkListener;

import lifecycle.ActivityTracker;

import message.Message;
import message.MessageCenter;
import message.MessageFactory;
import message.MessageKeys;

import sdk.EyewindSdk2;

import startup.StartupTask;

import support.ConsentDialog;
import support.EarlyInitializer;
import support.FeatureInitializer;
import support.PrivacyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SDK总管理类，请在需要初始化SDK的Application中直接在<code>onCreate</code>调用<code>init</code>进行初始化。
 */
@SuppressWarnings("unused")
public class IxtafenSdk {

    /**
     * Maps an Activity's identity hash to the lifecycle names queued for it in call order;
     * identityHashCode is used so an overridden hashCode cannot merge two activities.
     */
    private static final Map<Integer, List<String>> pendingLifecycles = new HashMap<>();
    /**
     * getAndSet makes the first init call win; later calls, even from other threads, return at
     * once.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Must be set before init, because reportLaunchDays runs only inside init and returns early
     * while this is null.
     */
    @Nullable
    private static SdkListener sdkListener;
    /**
     * Makes agreePrivacy do its work only once per process, whichever path triggers it first.
     */
    private static boolean agreePending = true;

    /**
     * SDK初始化，需要在主Application的<code>onCreate</code>方法中调用本方法
     */
    public static void init(Application application) {
        if (initialized.getAndSet(true)) return;

        // The core state must be initialized first; everything below reads app info and config from it.
        EyewindSdk2.init(application);
        if (EyewindSdk2.isDebug()) {
            AppInfo appInfo = EyewindSdk2.getAppInfo();
            IxtafenLog.logSdkInfo(
                    "【App启动信息】" +
                            "\n\t首次启动：" + appInfo.getFirstLaunchTime() +
                            "\n\t首个版本：" + appInfo.getFirstVersion() +
                            "\n\t当前版本：" + appInfo.getCurrentVersion() +
                            "\n\t首次渠道：" + appInfo.getFirstChannel() +
                            "\n\t当前渠道：" + appInfo.getCurrentChannel() +
                            "\n\t安装天数：" + appInfo.getInstallDays() +
                            "\n\t活跃天数：" + appInfo.getActiveDays()
            );
        }
        // The handler is given the previous default handler, so it wraps rather than replaces
        // existing crash handling.
        setupCrashHandler(); // 仅在Debug配置下安装崩溃处理
        MessageCenter.register(new SdkMessageFactory()); // 注册消息工厂

        EarlyInitializer.init(application);
        EyewindSdk2.postInit(application);
        StartupTask.run();
        IxtafenConfig.init(application, EyewindSdk2.isDebug());
        EventTracker.initSdk(application);
        IxtafenAd.init(application); // 初始化广告
        // Runs after the core state is set up, because it reads install days from its app info.
        reportLaunchDays();
        // Registered last, so ActivityTracker starts observing only after every subsystem above is
        // ready.
        registerLifecycle(application);
        if (FeatureManager.isFeatureInitEnabled()) {
            FeatureInitializer.init(application);
        }
    }

    /**
     * The stored value defaults to -1, so the first run fires even at 0 install days; with a
     * stored 3 and a current 5 the listener gets 5 and 5 is saved, while a second launch on the
     * same day sees 5 > 5 false and stays silent.
     */
    private static void reportLaunchDays() {
        if (sdkListener == null) return;
        int currentDays = EyewindSdk2.getAppInfo().getInstallDays();
        int lastDays = Prefs.getInt("ixtafen_sdk_last_days", -1);
        if (currentDays > lastDays) {
            sdkListener.onLaunchDays(currentDays);
            Prefs.putInt("ixtafen_sdk_last_days", currentDays);
        }
    }

    /**
     * With a non-debug config the platform default handler is left untouched.
     */
    private static void setupCrashHandler() {
        if (!EyewindSdk2.getConfig().isDebug()) return;
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(defaultHandler));
    }

    @NonNull
    public static Context attachBaseContext(Context context, Activity activity) {
        return IxtafenAd.attachBaseContext(context, activity);
    }

    /**
     * 同意隐私协议，并恢复该Activity在同意前被挂起的生命周期。
     */
    public static void agreePrivacy(Activity activity) {
        // Marks the core state as agreed before replaying, so the dispatch methods run with
        // privacy already on record.
        if (agreePending) {
            EyewindSdk2.setAgreePrivacy(true);
            onAgreePrivacy(activity);
            resumeLifecycles(activity); // 恢复该Activity挂起的生命周期
            agreePending = false;
        }
    }

    /**
     * Called for an Activity destroyed before consent; its queued events are dropped so a later
     * agreement cannot replay them on a dead Activity.
     */
    private static void clearLifecycle(Activity activity) {
        int hashCode = System.identityHashCode(activity);
        pendingLifecycles.remove(hashCode);
        IxtafenLog.logSdkInfo("清除生命周期:" + activity.getClass().getName());
    }

    /**
     * Replays only the given Activity's queue, in the order it was recorded; for example onCreate,
     * onResume, onPause become dispatchCreate, dispatchResume, dispatchPause. Names outside the
     * four cases are skipped, and the entry is removed afterward whether or not it existed.
     */
    private static void resumeLifecycles(Activity activity) {
        int hashCode = System.identityHashCode(activity);
        List<String> lifecycles;
        if (pendingLifecycles.containsKey(hashCode)) {
            lifecycles = pendingLifecycles.get(hashCode);
        } else {
            lifecycles = null;
        }
        if (lifecycles != null) {
            for (String lifecycle : lifecycles) {
                IxtafenLog.logSdkInfo("释放并恢复生命周期:" + activity.getClass().getName() + "." + lifecycle);
                switch (lifecycle) {
                    case "onCreate":
                        dispatchCreate(activity);
                        break;
                    case "onDestroy":
                        dispatchDestroy(activity);
                        break;
                    case "onPause":
                        dispatchPause(activity);
                        break;
                    case "onResume":
                        dispatchResume(activity);
                        break;
                }
            }
        }
        pendingLifecycles.remove(hashCode);
    }

    /**
     * Appends to this Activity's list, creating it on first use, so repeated pauses and resumes
     * are kept in their true order.
     */
    private static void pendLifecycle(Activity activity, String lifecycle) {
        int hashCode = System.identityHashCode(activity);
        List<String> lifecycles;
        if (pendingLifecycles.containsKey(hashCode)) {
            lifecycles = pendingLifecycles.get(hashCode);
        } else {
            lifecycles = null;
        }
        if (lifecycles == null) {
            lifecycles = new ArrayList<>();
        }
        lifecycles.add(lifecycle);
        pendingLifecycles.put(hashCode, lifecycles);
        IxtafenLog.logSdkInfo("挂起生命周期:" + lifecycle);
    }

    /**
     * Event tracking starts only here, after consent, and uses this Activity. first_channel is set
     * only on the first launch, while latest_channel is refreshed each time this runs.
     */
    private static void onAgreePrivacy(Activity activity) {
        IxtafenLog.logSdkInfo("同意隐私协议");
        EventTracker.init(activity);
        IxtafenAd.agreePrivacy(activity.getApplication());
        AppInfo appInfo = EyewindSdk2.getAppInfo();
        if (appInfo.isFirstLaunch())
            EventTracker.setUserProperty("first_channel", appInfo.getFirstChannel());
        EventTracker.setUserProperty("latest_channel", appInfo.getCurrentChannel());
        if (EyewindSdk2.isDebug())
            EventTracker.setUserProperty("is_debug", true);
    }

    /**
     * 退出应用时调用
     */
    public static void exit(Activity activity) {
        if (FeatureManager.isExitEnabled()) KillProcessHelper.onKillProcess(activity);
    }

    private static void dispatchCreate(Activity activity) {
        IxtafenAd.onCreate(activity);
        EventTracker.onCreate(activity);
    }

    private static void dispatchDestroy(Activity activity) {
        IxtafenAd.onDestroy(activity);
        EventTracker.onDestroy(activity);
    }

    public static SdkLocalConfig getSdkLocalConfig() {
        return EyewindSdk2.getConfig();
    }

    private static void dispatchPause(Activity activity) {
        IxtafenAd.onPause(activity);
        EventTracker.onPause(activity);
    }

    private static void dispatchResume(Activity activity) {
        IxtafenAd.onResume(activity);
        EventTracker.onResume(activity);
    }


    /**
     * 获取是否同意隐私政策。
     */
    public static boolean isAgreePrivacy() {
        return EyewindSdk2.isPrivacyAgreed();
    }

    /**
     * LifeTimeHelper is told about pause and resume whether or not consent was given, unlike the
     * ad and event trackers.
     */
    public static void onPause(Activity activity) {
        if (isAgreePrivacy())
            dispatchPause(activity);
        else
            pendLifecycle(activity, "onPause");
        LifeTimeHelper.onPause();
    }

    public static void onCreate(Activity activity) {
        if (isAgreePrivacy())
            dispatchCreate(activity);
        else
            pendLifecycle(activity, "onCreate");
    }

    public static void onResume(Activity activity) {
        if (isAgreePrivacy())
            dispatchResume(activity);
        else
            pendLifecycle(activity, "onResume");
        LifeTimeHelper.onResume();
    }

    /**
     * After consent the destroy is forwarded; before consent the Activity's queue is cleared
     * instead of being queued.
     */
    public static void onDestroy(Activity activity) {
        if (isAgreePrivacy())
            dispatchDestroy(activity);
        else
            clearLifecycle(activity);
    }

    /**
     * 是否为Debug环境。
     */
    public static boolean isDebug() {
        return EyewindSdk2.isDebug();
    }

    /**
     * 设置是否Debug环境，调试SDK时请设true。
     */
    public static void setDebug(boolean isDebug) {
        EyewindSdk2.setDebug(isDebug);
    }

    /**
     * 设置SDK业务类监听器
     */
    public static void setSdkListener(@Nullable SdkListener listener) {
        sdkListener = listener;
    }

    /**
     * 打开SDK控制台界面。
     */
    public static void showAdminActivity(Context context) {
        // Targets the console Activity by class name in the host package, so it works only if that
        // Activity is in the app's manifest.
        ComponentName name = new ComponentName(context.getPackageName(),
                "com.ixtafen.lib.console.activity.IxtafenSdkActivity");
        Intent intent = new Intent();
        intent.setData(Uri.parse("ew://sdk.example/main?token=CONSOLE_TOKEN_PLACEHOLDER"));
        intent.setComponent(name);
        // Needed because the given context may not be an Activity, and starting an Activity from a
        // non-Activity context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开反馈弹窗。
     */
    public static void showFeedbackDialog(FragmentActivity activity) {
        FeedbackDialog.show(activity, EyewindSdk2.getAppInfo().getCurrentVersion(), EyewindSdk2.getIxtafenAppId());
    }

    /**
     * 显示隐私弹窗。
     */
    public static void showPrivacyDialog(Activity activity, PrivacyListener listener) {
        // The privacy dialog takes precedence over the consent dialog; if neither feature is
        // enabled nothing is shown and the caller's listener is never called.
        if (FeatureManager.isPrivacyDialogEnabled()) {
            Map<String, Object> params = new HashMap<>();
            params.put("popup_id", "privacy");
            EventTracker.logEvent("popup_window", params);
            PrivacyDialog.show(activity, new PrivacyListener() {
                @Override
                public void onAccept() {
                    // agreePrivacy runs before the caller is told, so the caller's onAccept
                    // already sees isAgreePrivacy as true.
                    agreePrivacy(activity);
                    Map<String, Object> params = new HashMap<>();
                    params.put("button_id", "privacy_confirm");
                    EventTracker.logEvent("button_click", params);
                    listener.onAccept();
                }

                @Override
                public void onDisagree() {
                    listener.onDisagree();
                }

                @Override
                public void onBackPressed() {
                    listener.onBackPressed();
                }
            });
        } else if (FeatureManager.isConsentDialogEnabled()) {
            ConsentDialog.show(activity, new PrivacyListener() {
                @Override
                public void onAccept() {
                    IxtafenLog.i("【showPrivacyDialog】onAccept");
                    agreePrivacy(activity);
                    listener.onAccept();
                }

                @Override
                public void onDisagree() {
                    listener.onDisagree();
                }

                @Override
                public void onBackPressed() {
                    // Back presses in the consent dialog are handled by the shared default and are
                    // not forwarded to the caller's listener.
                    PrivacyListenerDefaults.onBackPressed(this);
                }
            });
        }
    }

    /**
     * 打开评级窗口。
     */
    public static void showRateDialog(FragmentActivity activity, boolean ignoreLearned) {
        Map<String, Object> params = new HashMap<>();
        params.put("popup_id", "rate");
        EventTracker.logEvent("popup_window", params);
        // The dialog uses a threshold of 3 and closes once a rating is given; each rating is
        // logged as a button_click with the rating as a string in flags.
        new IxtafenRateDialog.Builder()
                .setThreshold(3)
                .setDismissOnRate(true)
                .buildWithoutSecret(activity, EyewindSdk2.getIxtafenAppId(), true)
                .setListener(new IxtafenRateDialog.OnRateListener() {
                    @Override
                    public void onRate(int rate) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("button_id", "rate");
                        params.put("flags", String.valueOf(rate));
                        EventTracker.logEvent("button_click", params);
                    }
                })
                .show();
    }


    /**
     * Feeds every Activity's lifecycle to ActivityTracker, which SdkMessageFactory later uses to
     * find the current Activity.
     */
    private static void registerLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                ActivityTracker.onCreate(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                ActivityTracker.onResume(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                ActivityTracker.onPause(activity);
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                ActivityTracker.onStop(activity);
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                ActivityTracker.onDestroy(activity);
            }
        });
    }

    /**
     * Listens in the sys.ad namespace; an onInitSuccess message whose type is the privacy type
     * triggers agreePrivacy on the current Activity, and any other message name is ignored.
     */
    private static class SdkMessageFactory extends MessageFactory {
        @NonNull
        @Override
        public String onGetNameSpace() {
            return "sys.ad";
        }

        @Override
        public void onReceive(@NonNull Message message) {
            switch (message.getName()) {
                case "onInitSuccess":
                    String adType = message.getString(MessageKeys.TYPE);
                    if (MessageKeys.Types.PRIVACY.equals(adType)) {
                        Activity activity = ActivityTracker.getCurrentActivity();
                        // With no tracked Activity the message is dropped and consent is not
                        // recorded by this path.
                        if (activity != null)
                            IxtafenSdk.agreePrivacy(activity);
                    }
                    break;
            }
        }
    }
}
