/*
 * Answers two questions for the rest of the SDK: whether a library's entry class can be found at
 * run time, and whether a feature should run. Each has method passes one or two fully qualified
 * class names to ClassAvailability.isClassPresent and returns its answer without reading any
 * config. Most is...Enabled methods AND such a presence check with a flag from EyewindSdk2's
 * plugin config, so a feature runs only when its library is packaged and its flag is on.
 * isYifantsEnabled and isAutoEvent2 each use only one of the two. EventTracker calls these checks
 * before it initialises a library or forwards anything to it.
 */
package com.ixtafen.lib.core.manager;

import sdk.EyewindSdk2;

/**
 * 用于运行时检测各SDK是否存在于classpath中，以及是否应启用
 */
public class SdkPresenceChecker {

    // 固定的SDK存在性检查
    public static boolean hasUnityAdsAdapter() {
        return ClassAvailability.isClassPresent("com.applovin.mediation.adapters.UnityAdsMediationAdapter");
    }
    public static boolean hasMiitSdk() {
        // Passes if either of the two class names is found; the second lookup runs only when the
        // first misses.
        return ClassAvailability.isClassPresent("com.bun.miitmdid.core.MainMdidSdk")
                || ClassAvailability.isClassPresent("com.bun.miitmdid.core.MdidSdk");
    }
    public static boolean hasYifantsSdk() {
        return ClassAvailability.isClassPresent("com.yifants.sdk.SDKAgent");
    }
    public static boolean hasEasySdk() {
        return ClassAvailability.isClassPresent("com.ixtafen.easy.SDKEasy");
    }
    public static boolean hasSdkX() {
        return ClassAvailability.isClassPresent("com.ixtafen.sdkx.SdkXComponent");
    }
    public static boolean hasTopOn() {
        return ClassAvailability.isClassPresent("com.anythink.core.api.ATSDK");
    }

    public static boolean hasUmeng() {
        return ClassAvailability.isClassPresent("com.umeng.analytics.MobclickAgent");
    }
    public static boolean hasUmengCrash() {
        return ClassAvailability.isClassPresent("com.umeng.umcrash.UMCrashUtils");
    }
    public static boolean hasUmengRemoteConfig() {
        return ClassAvailability.isClassPresent("com.umeng.cconfig.RemoteConfigSettings");
    }
    public static boolean hasYifantsPurchase() {
        return ClassAvailability.isClassPresent("com.yifants.sdk.purchase.VerifyHelper");
    }
    public static boolean hasFineboost() {
        return ClassAvailability.isClassPresent("com.fineboost.sdk.dataacqu.YFDataAgent");
    }

    // 运行时配置检查
    public static boolean isAdjustEnabled() {
        // Presence is tested first, so when the class is missing the && short-circuits and
        // EyewindSdk2's config is not read at all.
        return hasAdjust() && EyewindSdk2.getConfig().getPluginConfig().isAdjustEnabled();
    }
    public static boolean isAdjustImeiEnabled() {
        // Uses the same plugin flag as isAdjustEnabled rather than one of its own, and tests the
        // IMEI class instead of the core class. EventTracker.initAdjust calls it only after
        // isAdjustEnabled has passed.
        return hasAdjustImei() && EyewindSdk2.getConfig().getPluginConfig().isAdjustEnabled();
    }
    public static boolean isAdjustOaidEnabled() {
        // Same pattern as isAdjustImeiEnabled, with the OAID class in place of the IMEI class.
        return hasAdjustOaid() && EyewindSdk2.getConfig().getPluginConfig().isAdjustEnabled();
    }
    public static boolean isAutoEvent2() {
        return EyewindSdk2.getConfig().isAutoEvent();
    }
    public static boolean isBillingEnabled() {
        // Here the config flag is read first, so the class lookups in hasBilling run only when
        // billing is switched on; isFineboostEnabled and isYifantsPurchaseEnabled use the same
        // order.
        return EyewindSdk2.getConfig().getPluginConfig().isBillingEnabled() && hasBilling();
    }
    public static boolean isFirebaseAnalyticsEnabled() {
        return hasFirebaseAnalytics() && EyewindSdk2.getConfig().getPluginConfig().isFirebaseEnabled();
    }
    public static boolean isFirebaseRemoteConfigEnabled() {
        // Remote config shares the isFirebaseEnabled flag with analytics, so one switch governs
        // both.
        return hasFirebaseRemoteConfig() && EyewindSdk2.getConfig().getPluginConfig().isFirebaseEnabled();
    }
    public static boolean isYifantsEnabled() {
        // Has no config flag: being packaged is enough to count as enabled.
        return hasYifantsSdk();
    }
    public static boolean isUmengEnabled() {
        return hasUmeng() && EyewindSdk2.getConfig().getPluginConfig().isUmengEnabled();
    }
    public static boolean isUmengCrashEnabled() {
        // Builds on isUmengEnabled, so it needs the core class, the Umeng flag and the crash
        // class. isUmengRemoteConfigEnabled instead pairs its own class with the flag and does not
        // test the core class.
        return isUmengEnabled() && hasUmengCrash();
    }
    public static boolean isUmengRemoteConfigEnabled() {
        return hasUmengRemoteConfig() && EyewindSdk2.getConfig().getPluginConfig().isUmengEnabled();
    }
    public static boolean isFineboostEnabled() {
        return EyewindSdk2.getConfig().getPluginConfig().isFineboostEnabled() && hasFineboost();
    }

    /** Ad revenue is not reported from debug builds. */
    public static boolean shouldSkipAdReport() {
        return EyewindSdk2.isDebug();
    }

    public static boolean isPurchaseVerifyEnabled() {
        // Purchase verification follows the Yifants purchase setting and has no separate flag of
        // its own.
        return isYifantsPurchaseEnabled();
    }

    public static boolean isYifantsPurchaseEnabled() {
        return EyewindSdk2.getConfig().getPluginConfig().isYifantsPurchaseEnabled() && hasYifantsPurchase();
    }

    public static boolean hasAdjust() {
        return ClassAvailability.isClassPresent("com.adjust.sdk.Adjust");
    }
    public static boolean hasAdjustImei() {
        return ClassAvailability.isClassPresent("com.adjust.sdk.imei.AdjustImei");
    }
    public static boolean hasAdjustOaid() {
        return ClassAvailability.isClassPresent("com.adjust.sdk.oaid.AdjustOaid");
    }
    public static boolean hasUnityAdapter() {
        return ClassAvailability.isClassPresent("com.google.ads.mediation.unity.UnityAdapter");
    }
    public static boolean hasBilling() {
        // Either billing client class satisfies the check, so a build carrying only one of the two
        // billing libraries still counts as having billing.
        return ClassAvailability.isClassPresent("com.android.billingclient.api.BillingClient")
                || ClassAvailability.isClassPresent("com.huawei.hms.iap.IapClient");
    }

    public static boolean hasPrivacyDialog() {
        return ClassAvailability.isClassPresent("com.ixtafen.policy.dialog.PrivatePolicyDialog");
    }
    public static boolean hasPolicySdk() {
        return ClassAvailability.isClassPresent("com.ixtafen.policy.EwPolicySDK");
    }

    public static boolean hasConsole() {
        return ClassAvailability.isClassPresent("com.ixtafen.lib.console.IxtafenConsole");
    }
    public static boolean hasFirebaseAnalytics() {
        return ClassAvailability.isClassPresent("com.google.firebase.analytics.FirebaseAnalytics");
    }
    public static boolean hasFirebaseRemoteConfig() {
        return ClassAvailability.isClassPresent("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
    }
    public static boolean hasFirebaseCrashlytics() {
        return ClassAvailability.isClassPresent("com.google.firebase.crashlytics.FirebaseCrashlytics");
    }
    public static boolean hasHuaweiAds() {
        return ClassAvailability.isClassPresent("com.huawei.hms.ads.HwAds");
    }
    public static boolean hasAgConnectConfig() {
        return ClassAvailability.isClassPresent("com.huawei.agconnect.remoteconfig.AGConnectConfig");
    }
}
