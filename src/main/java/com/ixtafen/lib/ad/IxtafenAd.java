/*
 * A static facade that sends every ad request from the app to one AdAdapter, checks show requests
 * against an optional IAdController policy, and emits analytics and revenue events. init must run
 * once; an atomic flag guards it. It loads the ad config, swaps the default EmptyAdAdapter for an
 * adapter created by reflection when the config names a class, initializes that adapter and
 * attaches AdEventListener as its global listener. The show methods wrap the caller's listener in
 * an AdListener2 that passes close events to the caller and all other callbacks to
 * AdCallbackHelper. The host must forward activity lifecycle calls so ActivityManager and the
 * adapter see them, and debug builds register a console service that reports adapter, init and
 * policy state.
 */
package com.ixtafen.lib.ad;

import util.Prefs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.ad.adapter.EmptyAdAdapter;
import com.ixtafen.lib.ad.adapter.AdAdapter;
import com.ixtafen.lib.ad.anno.AdType;
import com.ixtafen.lib.ad.controller.IAdController;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.EventOLConfig;
import com.ixtafen.lib.ad.info.SceneInfo;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.core.manager.FeatureManager;
import com.ixtafen.lib.event.EventTracker;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.concurrent.atomic.AtomicBoolean;

import analytics.EventKeys;
import analytics.EventLogger;
import analytics.EventParams;

import listener.AdCallbackHelper;
import listener.AdListener2;
import listener.AdLoadCallback;
import listener.InterstitialListener;
import listener.SplashListener;
import listener.VideoListener;

import sdk.EyewindSdk2;

import app.ad.ActivityManager;
import app.adtracking.AdRevenueTracker;
import app.adtracking.AppLovinImpressionTracker;
import app.adtracking.VideoAdPlatformTracker;

import tracker.NetworkCheckHelper;

public class IxtafenAd {

  /**
   * Starts as an EmptyAdAdapter placeholder so every delegating method has a target before init.
   * initAdapter only replaces it while it is still that placeholder, so an adapter passed to
   * setAdAdapter before init is kept.
   */
  private static AdAdapter<AdInfo> adAdapter = new EmptyAdAdapter();
  private static final EventOLConfig eventConfig = new EventOLConfig();
  /**
   * Optional policy. While it is null, show requests skip every policy check and go straight to
   * the adapter.
   */
  private static @Nullable IAdController adController;
  /**
   * Set through getAndSet in init so that later init calls return at once. The debug console
   * status also reads it.
   */
  private static final AtomicBoolean initialized = new AtomicBoolean(false);
  /**
   * getConfig always returns this same instance, so callers change its public fields in place.
   */
  private static final AdConfig config = new AdConfig();

  public static AdConfig getConfig() {
    return config;
  }

  /**
   * Set by init. onAdLoadStart reports the seconds elapsed since this value. It stays 0 until init
   * runs.
   */
  private static long initTime = 0L;
  /**
   * Instantiates the named class through its no-arg constructor. A missing class, an inaccessible
   * constructor or an instantiation failure prints the stack trace and returns null, and the
   * caller then keeps its current adapter.
   */
  private static @Nullable
  AdAdapter<AdInfo> createAdapter(String className) {
    try {
      Class<?> clazz = Class.forName(className);
      //noinspection unchecked
      return (AdAdapter<AdInfo>) clazz.newInstance();
    } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Each type string maps to a different adapter readiness query, so the literals must match the
   * AdType values callers pass. "native" and any unlisted type are never checked and stay true;
   * for example, hasAd(ctx, "native") logs and returns true without asking the adapter.
   */
  public static boolean hasAd(Context context, @AdType String adType) {
    boolean ret = true;
    switch (adType) {
      case "interstitial":
        ret = adAdapter.isLoaded(context);
        break;
      case "interstitial_video":
        ret = adAdapter.isCached(context);
        break;
      case "video":
        ret = adAdapter.isEnabled(context);
        break;
      case "banner":
        ret = adAdapter.checkReady(context);
        break;
      case "splash":
        ret = adAdapter.canShowAd(context);
        break;
      case "native":
        break;
    }
    IxtafenLog.logAdInfo("【has" + adType + "】" + adAdapter.getName() + ":" + ret);
    return ret;
  }

  /**
   * Same query that hasAd uses for "interstitial" (isLoaded), logged under its own tag.
   */
  public static boolean hasInterstitial(Context context) {
    boolean ret = adAdapter.isLoaded(context);
    IxtafenLog.logAdInfo("【hasInterstitial】" + adAdapter.getName() + ":" + ret);
    return ret;
  }

  public static boolean hasVideo(Context context) {
    boolean ret = adAdapter.isEnabled(context);
    IxtafenLog.logAdInfo("【hasVideo】" + adAdapter.getName() + ":" + ret);
    return ret;
  }

  public static boolean hasBanner(Context context) {
    boolean ret = adAdapter.checkReady(context);
    IxtafenLog.logAdInfo("【hasBanner】" + adAdapter.getName() + ":" + ret);
    return ret;
  }

  /**
   * Reports the adapter's isSupported result, not the initialized flag, so it can differ from
   * whether init has run.
   */
  public static boolean isInit() {
    return adAdapter.isSupported();
  }

  /**
   * Takes effect for init only when called before it, because initAdapter replaces only an
   * EmptyAdAdapter. An adapter set after init is neither initialized nor given AdEventListener by
   * this method.
   */
  public static void setAdAdapter(@NonNull AdAdapter<AdInfo> adAdapter) {
    IxtafenAd.adAdapter = adAdapter;
  }

  /**
   * Loads the config first, then looks up a class name only if loading succeeded and the
   * placeholder is still in place. A null name or a failed creation leaves the placeholder.
   */
  private static void initAdapter(Application context) {
    app.ad.AdConfig.load(context);
    if (app.ad.AdConfig.isLoaded() && IxtafenAd.adAdapter instanceof EmptyAdAdapter) {
      String adapterName = app.ad.AdConfig.findAdClass();
      if (adapterName != null) {
        AdAdapter<AdInfo> created = createAdapter(adapterName);
        if (created != null) {
          IxtafenAd.adAdapter = created;
        }
      }
    }
  }

  /**
   * Passed straight through to the adapter with no policy check.
   */
  public static void loadAd(Context context, @AdType String adType, AdLoadCallback callback) {
    adAdapter.loadAdOfType(context, adType, callback);
  }

  /**
   * Uses the same adapter call that init uses for AdEventListener, so whether a listener is added
   * or replaced is up to the adapter.
   */
  public static void addAdListener(@NonNull AdListener2<AdInfo> adListener) {
    adAdapter.setAdListener2(adListener);
  }

  public static void removeAdListener(@NonNull AdListener2<AdInfo> adListener) {
    adAdapter.removeAdListener(adListener);
  }

  /**
   * Order matters. The SDK core is initialized before anything reads its debug flag or config. The
   * adapter is chosen before it is logged, initialized and given the global listener.
   */
  public static void init(Application context) {
    // The flag is set before any work, so a repeated or concurrent call returns here. If a later
    // step throws, the flag is still true and init will not retry.
    if (initialized.getAndSet(true)) return;
    initTime = System.currentTimeMillis();

    EyewindSdk2.init(context);

    initAdapter(context);

    // When no adapter class was configured, this logs the EmptyAdAdapter's name.
    IxtafenLog.logSdkInfo("【广告】初始化成功:" + adAdapter.getName());
    adAdapter.init(context);
    // AdEventListener receives every adapter event, which drives analytics, policy feedback and
    // revenue tracking.
    adAdapter.setAdListener2(new AdEventListener());

    if (EyewindSdk2.isDebug()) {
      IxtafenConsole.registerService("ad", new AdServiceImp());
    }
  }

  public static void agreePrivacy(Application application) {

  }

  /**
   * This and the other lifecycle hooks update ActivityManager first and then the adapter. Each
   * host activity must call them.
   */
  public static void onCreate(Activity activity) {
    ActivityManager.onCreate(activity);
    adAdapter.onCreate(activity);
  }

  public static void onPause(Activity activity) {
    ActivityManager.onPause(activity);
    adAdapter.onPause(activity);
  }

  public static void onResume(Activity activity) {
    ActivityManager.onResume(activity);
    adAdapter.onResume(activity);
  }

  public static void onDestroy(Activity activity) {
    ActivityManager.onDestroy(activity);
    adAdapter.onDestroy(activity);
  }

  /**
   * One-shot flag set by skipInterstitialOnce. Only an interstitial request that reaches the
   * policy branch clears it: the scene must not be mustBe and a controller must be set. Otherwise
   * it stays pending.
   */
  private static boolean skipInterstitial = false;

  /**
   * Returns whatever the adapter's getPriority gives for this context.
   */
  public static int getBannerHeight(Context context) {
    return adAdapter.getPriority(context);
  }

  /**
   * Lets the adapter wrap the activity's base context. The host should return this from its own
   * attachBaseContext.
   */
  public static Context attachBaseContext(Context base, Activity activity) {
    return adAdapter.getAdContext(base, activity);
  }

  public static void setAdController(@Nullable IAdController adController) {
    IxtafenAd.adController = adController;
  }

  /**
   * Uses a default SceneInfo, which goes through the policy branch unless its mustBe flag is set.
   */
  public static boolean canShowAd(Context context, @AdType String adType) {
    return canShowAd(context, adType, new SceneInfo());
  }

  private static void handleInterstitialResult(AdInfo result) {
  }

  private static void handleInterstitialClose(AdInfo result){

  }

  /**
   * Works in two stages: the policy gate, then adapter readiness through hasAd. A mustBe scene
   * skips the policy. For example, if the controller denies "video", this returns false without
   * asking the adapter; with a mustBe scene, the result is the adapter's isEnabled. Unknown types
   * pass the policy and then hit hasAd's default of true.
   */
  public static boolean canShowAd(Context context, @AdType String adType, @NonNull SceneInfo sceneInfo) {
    // Reads the field once so that every check in this call uses the same controller, even if
    // setAdController runs at the same time.
    final IAdController ad = adController;
    if (!sceneInfo.isMustBe() && ad != null) {
      boolean suc;
      switch (adType) {
        case "banner":
          suc = ad.canShowBanner(sceneInfo);
          break;
        case "video":
          suc = ad.canShowVideo(sceneInfo);
          break;
        case "interstitial_video":
          suc = ad.canShowInterstitialVideo(sceneInfo);
          break;
        case "interstitial":
          suc = ad.canShowInterstitial(sceneInfo);
          break;
        case "native":
          suc = ad.canShowNative(sceneInfo);
          break;
        case "splash":
          suc = ad.canShowSplash(sceneInfo);
          break;
        default:
          suc = true;
      }
      if (!suc) {
        return false;
      }
    }

    return hasAd(context, adType);
  }

  public static void hideBanner(Context context) {
    hideBanner(context, new SceneInfo());
  }

  /**
   * Hiding is done by calling the adapter's preload with the scene. There is no policy check.
   */
  public static void hideBanner(Context context, @NonNull SceneInfo sceneInfo) {
    adAdapter.preload(context, sceneInfo);
    IxtafenLog.logAdInfo("【hideBanner】" + adAdapter.getName());
  }

  public static boolean showBanner(Context context, ViewGroup bannerContainer) {
    return showBanner(context, new SceneInfo(), bannerContainer);
  }

  /**
   * Unlike canShowAd, this does not consult mustBe: a denying controller always blocks the call.
   * The banner is rendered into the container through the adapter's showNative2.
   */
  public static boolean showBanner(Context context, @NonNull SceneInfo sceneInfo, ViewGroup bannerContainer) {
    final IAdController ad = adController;
    if (ad != null && !ad.canShowBanner(sceneInfo)) {
      IxtafenLog.logAdInfo("【showBanner】" + adAdapter.getName() + ":false:不满足广告策略控制器条件");
      return false;
    }

    boolean ret = adAdapter.showNative2(context, bannerContainer, sceneInfo);
    IxtafenLog.logAdInfo("【showBanner】" + adAdapter.getName() + ":" + ret);
    return ret;
  }

  /**
   * Passed to the adapter's loadAd with the scene. There is no policy check.
   */
  public static void hideNative(Context context, @NonNull SceneInfo sceneInfo) {
    adAdapter.loadAd(context, sceneInfo);
  }

  public static boolean showNative(Context context, ViewGroup nativeContainer, String nativeId) {
    // Only the ad id is set. All other scene fields keep the builder's defaults.
    SceneInfo sceneInfo = new SceneInfo.Builder().setAdId(nativeId).build();
    return showNative(context, sceneInfo, nativeContainer);
  }

  /**
   * After the policy check, the container is filled through the adapter's showSplash2.
   */
  public static boolean showNative(Context context, @NonNull SceneInfo sceneInfo, ViewGroup nativeContainer) {
    final IAdController ad = adController;
    if (ad != null && !ad.canShowNative(sceneInfo)) {
      IxtafenLog.logAdInfo("【showNative】" + adAdapter.getName() + ":false:不满足广告策略控制器条件");
      return false;
    }

    boolean ret = adAdapter.showSplash2(context, nativeContainer, sceneInfo);
    IxtafenLog.logAdInfo("【showNative】" + adAdapter.getName() + ":" + ret);

    return ret;
  }

  public static boolean showSplash(Context context, ViewGroup splashContainer, SplashListener<AdInfo> listener) {
    return showSplash(context, new SceneInfo(), splashContainer, listener);
  }

  /**
   * Readiness (canShowAd) is sampled before the show call, so the ad_call event reports whether
   * the adapter was ready at request time, not whether the show succeeded.
   */
  public static boolean showSplash(Context context, @NonNull SceneInfo sceneInfo, ViewGroup splashContainer, SplashListener<AdInfo> listener) {
    final IAdController ad = adController;
    if (ad != null && !ad.canShowSplash(sceneInfo)) {
      IxtafenLog.logAdInfo("【showSplash】" + adAdapter.getName() + ":false:不满足广告策略控制器条件");
      return false;
    }
    boolean canShowAd = adAdapter.canShowAd(context);
    // The event is sent only when automatic events are on and the online config enables splash
    // calls.
    if (FeatureManager.isAutoEvent() && eventConfig.get().onAdCallSplash) {
      EventParams params = new EventParams.Builder()
          .put(EventKeys.sceneId, sceneInfo.getSceneId())
          .put(EventKeys.adId, sceneInfo.getAdId())
          .put(EventKeys.adType, "splash")
          .put(EventKeys.adResult, canShowAd)
          .build();
      EventLogger.logEvent("ad_call", params);
    }
    // Shown through the adapter's showBanner3. In the wrapper, only onAdClose reaches the caller's
    // SplashListener; every other callback goes to AdCallbackHelper, with the wrapper as source.
    boolean ret = adAdapter.showBanner3(context, splashContainer, sceneInfo, new AdListener2<AdInfo>() {
      @Override
      public void onAdLoad(@NonNull AdInfo result) {
        AdCallbackHelper.onAdLoad(this, result);
      }

      @Override
      public void onAdLoadStart(@NonNull AdInfo result) {
        AdCallbackHelper.onAdLoadStart(this, result);
      }

      @Override
      public void onAdClose(@NonNull AdInfo result, boolean adClose) {
        listener.onAdClose(result, adClose);
      }

      @Override
      public void onAdLoadFail(@NonNull AdInfo result, @Nullable String msg) {
        AdCallbackHelper.onAdLoadFail(this, result, msg);
      }

      @Override
      public void onAdShow(@NonNull AdInfo result) {
        AdCallbackHelper.onAdShow(this, result);
      }

      @Override
      public void onAdClick(@NonNull AdInfo result) {
        AdCallbackHelper.onAdClick(this, result);
      }

      @Override
      public void onAdRevenuePaid(@NonNull AdInfo result) {
        AdCallbackHelper.onAdRevenuePaid(this, result);
      }

      @Override
      public void onAdMessage(AdInfo result, String type) {
        AdCallbackHelper.onAdMessage(this, result, type);
      }

      @Override
      public void onAdReward(@NonNull AdInfo result) {
        AdCallbackHelper.onAdReward(this, result);
      }
    });
    IxtafenLog.logAdInfo("【showSplash】" + adAdapter.getName() + ":" + ret);

    return ret;
  }

  /**
   * Uses a default scene, and close results go to handleInterstitialClose.
   */
  public static boolean showInterstitial(Context context) {
    return showInterstitial(
        context,
        new SceneInfo(),
        IxtafenAd::handleInterstitialClose
    );
  }

  /**
   * Close results go to handleInterstitialResult.
   */
  public static boolean showInterstitial(Context context, @NonNull SceneInfo sceneInfo) {
    return showInterstitial(context, sceneInfo, result -> {
      handleInterstitialResult(result);
    });
  }

  public static boolean showInterstitial(Context context, InterstitialListener<AdInfo> listener) {
    return showInterstitial(context, new SceneInfo(), listener);
  }

  /**
   * A request is blocked only when the scene is not mustBe, a controller is set, and either the
   * policy denies or a skip is pending. The log names the skip if one was pending, and the skip
   * flag is cleared either way. For example, after skipInterstitialOnce with a permissive
   * controller, the next call returns false and the one after proceeds.
   */
  public static boolean showInterstitial(Context context, @NonNull SceneInfo sceneInfo, InterstitialListener<AdInfo> listener) {
    final IAdController ad = adController;
    if (!sceneInfo.isMustBe() && ad != null && (!ad.canShowInterstitial(sceneInfo) || skipInterstitial)) {
      if (skipInterstitial) {
        IxtafenLog.logAdInfo("【showInterstitial】" + adAdapter.getName() + ":false:跳过一次插屏");
      } else {
        IxtafenLog.logAdInfo("【showInterstitial】" + adAdapter.getName() + ":false:不满足广告策略控制器条件");
      }

      skipInterstitial = false;
      return false;
    }
    // isLoaded is sampled for the ad_call event before the show attempt.
    boolean canShowAd = adAdapter.isLoaded(context);
    if (FeatureManager.isAutoEvent() && eventConfig.get().onAdCallInterstitial) {
      EventParams params = new EventParams.Builder()
          .put(EventKeys.sceneId, sceneInfo.getSceneId())
          .put(EventKeys.adId, sceneInfo.getAdId())
          .put(EventKeys.adType, "interstitial")
          .put(EventKeys.adResult, canShowAd)
          .build();
      EventLogger.logEvent("ad_call", params);
    }
    // On close, the wrapper passes only the result to the caller's
    // InterstitialListener.onCallback; the adClose flag is not passed on.
    boolean ret = adAdapter.showInterstitial(context, sceneInfo, new AdListener2<AdInfo>() {
      @Override
      public void onAdShow(@NonNull AdInfo result) {
        AdCallbackHelper.onAdShow(this, result);
      }

      @Override
      public void onAdClick(@NonNull AdInfo result) {
        AdCallbackHelper.onAdClick(this, result);
      }

      @Override
      public void onAdLoadStart(@NonNull AdInfo result) {
        AdCallbackHelper.onAdLoadStart(this, result);
      }

      @Override
      public void onAdLoad(@NonNull AdInfo result) {
        AdCallbackHelper.onAdLoad(this, result);
      }

      @Override
      public void onAdClose(@NonNull AdInfo result, boolean adClose) {
        listener.onCallback(result);
      }

      @Override
      public void onAdLoadFail(@NonNull AdInfo result, @Nullable String msg) {
        AdCallbackHelper.onAdLoadFail(this, result, msg);
      }

      @Override
      public void onAdRevenuePaid(@NonNull AdInfo result) {
        AdCallbackHelper.onAdRevenuePaid(this, result);
      }

      @Override
      public void onAdMessage(AdInfo result, String type) {
        AdCallbackHelper.onAdMessage(this, result, type);
      }

      @Override
      public void onAdReward(@NonNull AdInfo result) {
        AdCallbackHelper.onAdReward(this, result);
      }
    });
    IxtafenLog.logAdInfo("【showInterstitial】" + adAdapter.getName() + ":" + ret);
    return ret;
  }

  /**
   * Consumed by the next interstitial request that reaches the policy check; see skipInterstitial.
   */
  public static void skipInterstitialOnce() {
    skipInterstitial = true;
  }

  /**
   * Builds a scene carrying only the given ad id, which may be null, and adapts the VideoListener
   * into an AdListener2 that passes close events to it.
   */
  public static boolean showVideo(Context context, @Nullable String videoId, VideoListener<AdInfo> listener) {
    SceneInfo sceneInfo = new SceneInfo.Builder().setAdId(videoId).build();
    return showVideo(context, sceneInfo, new AdListener2<AdInfo>() {
      @Override
      public void onAdShow(@NonNull AdInfo result) {
        AdCallbackHelper.onAdShow(this, result);
      }

      @Override
      public void onAdClick(@NonNull AdInfo result) {
        AdCallbackHelper.onAdClick(this, result);
      }

      @Override
      public void onAdLoadStart(@NonNull AdInfo result) {
        AdCallbackHelper.onAdLoadStart(this, result);
      }

      @Override
      public void onAdLoad(@NonNull AdInfo result) {
        AdCallbackHelper.onAdLoad(this, result);
      }

      @Override
      public void onAdClose(@NonNull AdInfo result, boolean adClose) {
        listener.onAdClose(result, adClose);
      }

      @Override
      public void onAdLoadFail(@NonNull AdInfo result, @Nullable String msg) {
        AdCallbackHelper.onAdLoadFail(this, result, msg);
      }

      @Override
      public void onAdRevenuePaid(@NonNull AdInfo result) {
        AdCallbackHelper.onAdRevenuePaid(this, result);
      }

      @Override
      public void onAdMessage(AdInfo result, String type) {
        AdCallbackHelper.onAdMessage(this, result, type);
      }

      @Override
      public void onAdReward(@NonNull AdInfo result) {
        AdCallbackHelper.onAdReward(this, result);
      }
    });
  }

  /**
   * Same adaptation as the overload above, but with the caller's scene.
   */
  public static boolean showVideo(Context context, @NonNull SceneInfo sceneInfo, VideoListener<AdInfo> listener) {
    return showVideo(context, sceneInfo, new AdListener2<AdInfo>() {
      @Override
      public void onAdClose(@NonNull AdInfo result, boolean adClose) {
        listener.onAdClose(result, adClose);
      }

      @Override
      public void onAdLoadFail(@NonNull AdInfo result, @Nullable String msg) {
        AdCallbackHelper.onAdLoadFail(this, result, msg);
      }

      @Override
      public void onAdShow(@NonNull AdInfo result) {
        AdCallbackHelper.onAdShow(this, result);
      }

      @Override
      public void onAdClick(@NonNull AdInfo result) {
        AdCallbackHelper.onAdClick(this, result);
      }

      @Override
      public void onAdMessage(AdInfo result, String type) {
        AdCallbackHelper.onAdMessage(this, result, type);
      }

      @Override
      public void onAdLoadStart(@NonNull AdInfo result) {
        AdCallbackHelper.onAdLoadStart(this, result);
      }

      @Override
      public void onAdLoad(@NonNull AdInfo result) {
        AdCallbackHelper.onAdLoad(this, result);
      }

      @Override
      public void onAdRevenuePaid(@NonNull AdInfo result) {
        AdCallbackHelper.onAdRevenuePaid(this, result);
      }

      @Override
      public void onAdReward(@NonNull AdInfo result) {
        AdCallbackHelper.onAdReward(this, result);
      }
    });
  }

  /**
   * All video paths end here: the policy check, a readiness sample for ad_call, then the adapter
   * show.
   */
  public static boolean showVideo(Context context, @NonNull SceneInfo sceneInfo, AdListener2<AdInfo> listener) {
    final IAdController ad = adController;
    if (ad != null && !ad.canShowVideo(sceneInfo)) {
      IxtafenLog.logAdInfo("【showVideo】" + adAdapter.getName() + ":false:不满足广告策略控制器条件");
      return false;
    }
    boolean canShowAd = adAdapter.isEnabled(context);
    if (FeatureManager.isAutoEvent() && eventConfig.get().onAdCallVideo) {
      EventParams params = new EventParams.Builder()
          .put(EventKeys.sceneId, sceneInfo.getSceneId())
          .put(EventKeys.adId, sceneInfo.getAdId())
          .put(EventKeys.adType, "video")
          .put(EventKeys.adResult, canShowAd)
          .build();
      EventLogger.logEvent("ad_call", params);
    }
    boolean ret = adAdapter.showVideo(context, sceneInfo, listener);
    IxtafenLog.logAdInfo("【showVideo】" + adAdapter.getName() + ":" + ret);

    // A network check runs only when the show fails and both the SDK config's auto-check setting
    // and the feature flag allow it.
    if (!ret) {
      if (EyewindSdk2.getConfig().isAutoCheckNetwork() && FeatureManager.isCheckNetwork()) {
        NetworkCheckHelper.check(context);
      }
    }
    return ret;
  }

  /**
   * The global adapter listener installed by init. It logs in debug builds, sends analytics events
   * gated by FeatureManager and the online event config, feeds shows and closes back to the policy
   * controller, and routes impressions and revenue to the trackers.
   */
  private static class AdEventListener implements AdListener2<AdInfo> {
    /**
     * Scene id and ad id are added only when the result carries a scene. Type, platform, code,
     * revenue and the SDK's current load id are always added.
     */
    private void logEvent(String event, AdInfo result) {
      EventParams.Builder builder = new EventParams.Builder();
      SceneInfo sceneInfo = result.getSceneInfo();
      if (sceneInfo != null) {
        builder.put(EventKeys.sceneId, sceneInfo.getSceneId());
        builder.put(EventKeys.adId, sceneInfo.getAdId());
      }
      builder.put(EventKeys.adType, result.getType());
      builder.put(EventKeys.adSdkId, result.getPlatform());
      builder.put(EventKeys.adCode, result.getCode());
      builder.put(EventKeys.loadId, EyewindSdk2.getLoadId());
      builder.put(EventKeys.adRevenue, result.getRevenuePrice());

      EventLogger.logEvent(event, builder.build());
    }

    @Override
    public void onAdLoad(@NonNull AdInfo result) {
      if (EyewindSdk2.isDebug()) {
        IxtafenLog.logAdInfo(
            "【onAdLoad】" +
                adAdapter.getName() +
                ":type=" +
                result.getType() +
                ",platform=" +
                result.getPlatform()
        );
      }
      if (FeatureManager.isAutoEvent()) {
        if (eventConfig.get().onAdLoad) {
          logEvent("ad_load", result);
        }

        // Persisted once-per-type flag. A missing key reads as true, so the first load of each ad
        // type sends ad_fill and then stores false. For example, the first "video" load writes
        // ixtafen_sdk_event_onAdLoad_video=false, and later video loads skip this block.
        if (Prefs.getBoolean("ixtafen_sdk_event_onAdLoad_" + result.getType(), true)) {
          Prefs.putBoolean("ixtafen_sdk_event_onAdLoad_" + result.getType(), false);
          Bundle bundle = new Bundle();
          bundle.putString("target_key", "ad_fill");
          bundle.putString("ad_type", result.getType());
          // The waterfall latency is attached as amount only when the revenue reporter is on. A
          // missing or empty value is skipped, and a parse error is logged while the event is
          // still sent without amount.
          if (FeatureManager.isRevenueReporterEnabled()) {
            String value = result.getData("waterfall.latencyMillis");
            if (value != null && !value.isEmpty()) {
              try {
                bundle.putLong("amount", Long.parseLong(value));
              } catch (Exception e) {
                IxtafenLog.e("解析waterfall.latencyMillis出错", e);
              }
            }
          }
          EventTracker.logEvent("ad_counting", bundle);
        }
      }
    }

    @Override
    public void onAdLoadStart(@NonNull AdInfo result) {
      if (EyewindSdk2.isDebug()) {
        IxtafenLog.logAdInfo(
            "【onAdLoadStart】" +
                adAdapter.getName() +
                ":type=" +
                result.getType() +
                ",platform=" +
                result.getPlatform()
        );
      }
      if (FeatureManager.isAutoEvent()) {
        if (eventConfig.get().onAdLoadStart) {
          logEvent("ad_load_start", result);
        }

        // Same once-per-type scheme, with its own key prefix, for ad_request.
        if (Prefs.getBoolean("ixtafen_sdk_event_onAdStartLoad_" + result.getType(), true)) {
          Prefs.putBoolean("ixtafen_sdk_event_onAdStartLoad_" + result.getType(), false);
          Bundle bundle = new Bundle();
          bundle.putString("target_key", "ad_request");
          bundle.putString("ad_type", result.getType());
          // Whole seconds since init, using integer division; for example, 2500 ms gives 2. If
          // init never ran, initTime is 0 and this is the full epoch time in seconds.
          bundle.putLong("amount", (System.currentTimeMillis() - initTime) / 1000);
          EventTracker.logEvent("ad_counting", bundle);
        }
      }
    }

    @Override
    public void onAdLoadFail(@NonNull AdInfo result, @Nullable String msg) {
      if (EyewindSdk2.isDebug()) {
        IxtafenLog.logAdError(
            "【onAdLoadFail】" +
                adAdapter.getName() +
                ":type=" +
                result.getType() +
                ",platform=" +
                result.getPlatform() +
                "\n" +
                msg
        );
      }
      // Load failures send an event only when the online config enables it. Click and revenue
      // events need only automatic events to be on.
      if (FeatureManager.isAutoEvent() && eventConfig.get().onAdLoadFail) {
        logEvent("ad_load_fail", result);
      }
    }

    @Override
    public void onAdShow(@NonNull AdInfo result) {
      if (EyewindSdk2.isDebug()) {
        IxtafenLog.logAdInfo(
            "【onAdShow】" +
                adAdapter.getName() +
                ":type=" +
                result.getType() +
                ",platform=" +
                result.getPlatform() +
                ",code=" + result.getCode()
        );
      }
      // Lets the policy controller record each show.
      if (adController != null) {
        adController.onAdShow(result);
      }

      // The revenue reporter takes precedence. The LTV report runs only when the reporter is off,
      // LTV is enabled and a token is configured.
      if (FeatureManager.isRevenueReporterEnabled()) {
        AppLovinImpressionTracker.trackImpression(EyewindSdk2.getContext(), result);
      } else if (FeatureManager.isLtvEnabled()) {
        String ltvAdjustToken = EyewindSdk2.getConfig().getLtvAdjustToken();
        if (ltvAdjustToken != null) {
          VideoAdPlatformTracker.reportVideoAd(ltvAdjustToken, result);
        }
      }

    }

    @Override
    public void onAdClick(@NonNull AdInfo result) {
      if (EyewindSdk2.isDebug()) {
        IxtafenLog.logAdInfo(
            "【onAdClick】" +
                adAdapter.getName() +
                ":type=" +
                result.getType() +
                ",platform=" +
                result.getPlatform()
        );
      }
      if (FeatureManager.isAutoEvent()) {
        logEvent("ad_click", result);
      }
    }

    @Override
    public void onAdRevenuePaid(@NonNull AdInfo result) {
      if (EyewindSdk2.isDebug()) {
        IxtafenLog.logAdInfo(
            "【onAdRevenuePaid】" +
                adAdapter.getName() +
                ":type=" +
                result.getType() +
                ",platform=" +
                result.getPlatform() +
                ",price=" +
                result.getRevenuePrice()
        );
      }
      if (FeatureManager.isAutoEvent()) {
        logEvent("ad_revenue", result);
      }

      // All three conditions must hold: the revenue event is not disabled, it is supported, and
      // the plugin config enables it.
      if (!FeatureManager.isRevenueEventDisabled() && FeatureManager.isRevenueEventSupported()
          && EyewindSdk2.getConfig().getPluginConfig().isRevenueEventEnabled()) {
        AppLovinImpressionTracker.trackMaxRevenue(result);
      }

      // Checked separately from the reporter below, so both trackers may run for the same payment.
      if (FeatureManager.isRevenueTrackerEnabled()) {
        AdRevenueTracker.trackAdRevenue(EyewindSdk2.getContext(), result);
      }

      if (FeatureManager.isRevenueReporterEnabled()) {
        AppLovinImpressionTracker.trackAdRevenue(EyewindSdk2.getContext(), result);
      }
    }

    @Override
    public void onAdClose(@NonNull AdInfo result, boolean adClose) {
      if (EyewindSdk2.isDebug()) {
        IxtafenLog.logAdInfo("【onAdClose】" + adAdapter.getName() + ":" + adClose + ",type=" + result.getType() + ",platform=" + result.getPlatform());
      }
      // Close feedback goes to the policy. For a banner close, the policy then decides whether
      // hideBanner runs, with the SDK context and a default scene.
      if (adController != null) {
        adController.onAdClose(result);
        if ("banner".equals(result.getType())) {
          if (adController.canCloseBanner()) {
            hideBanner(EyewindSdk2.getContext());
          }
        }
      }
    }

    /**
     * Message and reward callbacks are passed to AdCallbackHelper with this listener as source, as
     * the wrapper listeners do.
     */
    @Override
    public void onAdMessage(AdInfo result, String type) {
      AdCallbackHelper.onAdMessage(this, result, type);
    }

    @Override
    public void onAdReward(@NonNull AdInfo result) {
      AdCallbackHelper.onAdReward(this, result);
    }
  }

  /**
   * Builds the debug console status. It checks, in order, for a missing or placeholder adapter,
   * then the init state, then the policy controller, and sets content, tip and state for the first
   * case that applies.
   */
  private static class AdServiceImp implements ServiceImp {
    @NonNull
    @Override
    public ServiceStatus onGetStatus() {
      ServiceStatus status = new ServiceStatus();
      status.setName("广告服务");
      if (adAdapter == null || adAdapter instanceof EmptyAdAdapter) {
        status.setContent("无广告");
        status.setTip("没有设置广告适配器，请检查");
        status.setState(2);
      } else if (!initialized.get()) {
        if (EyewindSdk2.isPrivacyAgreed()) {
          status.setTip("没有初始化广告");
          status.setState(2);
        } else if (!EyewindSdk2.isPrivacyRequired()) {
          status.setTip("没有初始化广告");
          status.setState(4);
        } else {
          status.setTip("没有同意隐私协议");
          status.setState(4);
        }
      } else {
        // The controller's onCheck decides between its two branches. Its explanation is shown as
        // content in both, and when onCheck passes a null explanation gets its own tip.
        if (adController != null) {
          if (adController.onCheck()) {
            String explain = adController.onGetExplain();
            if (explain != null) {
              status.setContent(explain);
              status.setState(1);
            } else {
              status.setTip("广告策略为空");
              status.setState(4);
            }
          } else {
            // 部分状态信息可以获取
            String explain = adController.onGetExplain();
            if (explain != null) {
              status.setContent(explain);
            }

            status.setTip("有的广告被关闭了，请检查");
            status.setState(2);
          }
        } else {
          status.setTip("没有设置广告策略");
          status.setState(4);
        }

      }

      return status;
    }
  }

  /**
   * Public mutable defaults reached through getConfig. None of its fields is read in this class.
   */
  public static class AdConfig {
    public boolean enabled = true;
    public int cacheLimit = 8;
    /**
     * Seconds an ad load may take before the adapter reports it failed.
     */
    public int timeoutSeconds = 15;
  }
}
