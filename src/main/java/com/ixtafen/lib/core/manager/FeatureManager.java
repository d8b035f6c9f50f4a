package com.ixtafen.lib.core.manager;

import sdk.EyewindSdk2;

/** Which SDK features run, from the local config and the libraries packaged with the app. */
public final class FeatureManager {
    private FeatureManager() {
    }

    /**
     * Comes from the app's local config, not from the packaged libraries.
     */
    public static boolean isAutoEvent() {
        return EyewindSdk2.getConfig().isAutoEvent();
    }

    /** The policy SDK brings the network error dialog the check shows. */
    public static boolean isCheckNetwork() {
        return SdkPresenceChecker.hasPolicySdk();
    }

    /** The policy SDK's privacy dialog, when it is packaged. */
    public static boolean isPrivacyDialogEnabled() {
        return SdkPresenceChecker.hasPrivacyDialog();
    }

    /** Otherwise the SDK's own consent dialog, where consent is required. */
    public static boolean isConsentDialogEnabled() {
        return EyewindSdk2.isPrivacyRequired();
    }

    /** Exit goes through the SDK so Umeng can save its session first. */
    public static boolean isExitEnabled() {
        return SdkPresenceChecker.isUmengEnabled();
    }

    /** The console's SDK switches, in debug with the console packaged. */
    public static boolean isFeatureInitEnabled() {
        return EyewindSdk2.isConsoleEnabled();
    }

    /** Ad revenue to Adjust as LTV events. */
    public static boolean isLtvEnabled() {
        return SdkPresenceChecker.isAdjustEnabled();
    }

    /** Ad revenue reports to Firebase. */
    public static boolean isRevenueReporterEnabled() {
        return SdkPresenceChecker.isFirebaseAnalyticsEnabled();
    }

    /** Total ad revenue buckets. */
    public static boolean isRevenueTrackerEnabled() {
        // Read from the local plugin switch, not from which libraries are packaged.
        return EyewindSdk2.getConfig().getPluginConfig().isTotalRevenueEnabled();
    }

    /** Revenue events go to the Fineboost analytics. */
    public static boolean isRevenueEventSupported() {
        return SdkPresenceChecker.isFineboostEnabled();
    }

    /**
     * True means the ad revenue report is skipped. This is the opposite sense to the other checks
     * here.
     */
    public static boolean isRevenueEventDisabled() {
        return SdkPresenceChecker.shouldSkipAdReport();
    }
}
