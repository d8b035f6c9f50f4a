/*
 * Picks a remote config value for a key based on the source that EyewindSdk2 reports, and asks the
 * matching SDK only when SdkPresenceChecker finds it present. A null or empty answer counts as no
 * value. The umeng and firebase cases return the default directly. The qixun, huawei and unknown
 * sources can drop to a chain that tries Firebase, Umeng, Yifants and then AGConnect, and returns
 * the first non-empty value.
 */
package com.ixtafen.lib.config;

import androidx.annotation.Nullable;

import com.ixtafen.lib.core.manager.SdkPresenceChecker;
import com.yifants.sdk.SDKAgent;

import remote.FirebaseConfigSource;
import remote.HuaweiConfigSource;
import remote.UmengConfigSource;
import sdk.EyewindSdk2;

class ConfigSourceResolver {
    @Nullable
    public static String resolve(String key, @Nullable String defaultValue) {
        String source = EyewindSdk2.getSource();
        String result;
        // Example: source "huawei" without AGConnect config breaks out to the chain, and if
        // Firebase then returns "5" the call gives "5"; source "umeng" without Umeng gives the
        // default at once.
        switch (source) {
            case "qixun":
                if (SdkPresenceChecker.isYifantsEnabled()) {
                    result = SDKAgent.getOnlineParam(key);
                    return result != null && !result.isEmpty() ? result : defaultValue;
                }
                // without the Yifants SDK the AGConnect config is tried next
            case "huawei":
                if (SdkPresenceChecker.hasAgConnectConfig()) {
                    result = HuaweiConfigSource.getString(key);
                    return result != null && !result.isEmpty() ? result : defaultValue;
                }
                break;
            case "umeng":
                if (SdkPresenceChecker.isUmengRemoteConfigEnabled()) {
                    result = UmengConfigSource.getString(key);
                    return result != null && !result.isEmpty() ? result : defaultValue;
                }
                // Unlike the huawei case, a missing Umeng SDK does not reach the fallback chain
                // below.
                return defaultValue;
            case "firebase":
                if (SdkPresenceChecker.isFirebaseRemoteConfigEnabled()) {
                    result = FirebaseConfigSource.getString(key);
                    return result.isEmpty() ? defaultValue : result;
                }
                return defaultValue;
            default:
                break;
        }
        // no value from the selected source: try every available one in turn
        String preferred;
        // Each step sets preferred to null when its SDK is absent, so the shared emptiness check
        // skips that step.
        if (SdkPresenceChecker.isFirebaseRemoteConfigEnabled()) {
            preferred = FirebaseConfigSource.getString(key);
        } else {
            preferred = null;
        }
        if (preferred != null && !preferred.isEmpty()) {
            return preferred;
        }
        if (SdkPresenceChecker.isUmengRemoteConfigEnabled()) {
            preferred = UmengConfigSource.getString(key);
        } else {
            preferred = null;
        }
        if (preferred != null && !preferred.isEmpty()) {
            return preferred;
        }
        if (SdkPresenceChecker.isYifantsEnabled()) {
            preferred = SDKAgent.getOnlineParam(key);
        } else {
            preferred = null;
        }
        if (preferred != null && !preferred.isEmpty()) {
            return preferred;
        }
        if (SdkPresenceChecker.hasAgConnectConfig()) {
            preferred = HuaweiConfigSource.getString(key);
        } else {
            preferred = null;
        }
        if (preferred != null && !preferred.isEmpty()) {
            return preferred;
        }
        // Reached when every source is absent or returned null or empty.
        return defaultValue;
    }
}
