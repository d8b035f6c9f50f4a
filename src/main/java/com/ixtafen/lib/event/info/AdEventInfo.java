/*
 * Collects common ad event fields through a Builder and turns them into a Bundle of ad_* keys.
 * Mediation defaults to the SDK-wide value at construction and can be overridden. toBundle leaves
 * out null or empty strings and non-positive revenue. The Builder mutates one instance, and build
 * returns that same instance, so setter calls made after build still change the built object.
 */
package com.ixtafen.lib.event.info;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sdk.EyewindSdk2;

/**
 * 广告事件常用参数字段
 */
public class AdEventInfo {
    /**
     * 广告事件名称
     */
    @NonNull
    public final String eventName;
    /**
     * 广告单元名称
     */
    @Nullable
    String adUnit;
    /**
     * 广告id
     */
    @Nullable
    String adId;
    /**
     * 广告来源渠道
     */
    @Nullable
    String adProvider;
    /**
     * 广告类型
     */
    @Nullable
    String adType;
    /**
     * 广告中介名称
     */
    @Nullable
    String adMediation;
    /**
     * 标识，一般用于标识是否有广告
     */
    @Nullable
    String flags;
    /**
     * 广告收益
     */
    double revenue;

    public AdEventInfo(@NonNull String eventName) {
        this.eventName = eventName;
        // Default taken from EyewindSdk2 when the info is created. setAdMediation can replace it,
        // including with null.
        this.adMediation = EyewindSdk2.getAdMediation();
    }

    public Bundle toBundle() {
        Bundle params = new Bundle();
        if (adId != null && !adId.isEmpty()) {
            params.putString("ad_id", adId);
        }
        if (adType != null && !adType.isEmpty()) {
            params.putString("ad_type", adType);
        }
        if (adProvider != null && !adProvider.isEmpty()) {
            params.putString("ad_provider", adProvider);
        }
        if (adUnit != null && !adUnit.isEmpty()) {
            params.putString("ad_unit", adUnit);
        }
        if (flags != null && !flags.isEmpty()) {
            params.putString("flags", flags);
        }
        if (adMediation != null && !adMediation.isEmpty()) {
            params.putString("ad_mediation", adMediation);
        }
        // Revenue starts at 0.0, so info built without a positive revenue has no revenue key at
        // all.
        if (revenue > 0) {
            params.putDouble("revenue", revenue);
        }
        return params;
    }

    public static class Builder {
        private final AdEventInfo adEventInfo;

        public Builder(@NonNull String eventName) {
            adEventInfo = new AdEventInfo(eventName);
        }

        public Builder setAdId(String adId) {
            adEventInfo.adId = adId;
            return this;
        }

        public Builder setAdUnit(String adUnit) {
            adEventInfo.adUnit = adUnit;
            return this;
        }

        public Builder setAdMediation(String adMediation) {
            adEventInfo.adMediation = adMediation;
            return this;
        }

        public Builder setAdProvider(String adProvider) {
            adEventInfo.adProvider = adProvider;
            return this;
        }

        public Builder setFlags(String flags) {
            // A null is ignored and the earlier flag is kept. An empty string is stored, but
            // toBundle drops it.
            if (flags != null) {
                adEventInfo.flags = flags;
            }
            return this;
        }

        public Builder setHasAd(boolean hasAd) {
            // Writes either has_ad or no_ad through setFlags, replacing any flag set earlier.
            if (hasAd) {
                setFlags("has_ad");
            } else {
                setFlags("no_ad");
            }
            return this;
        }

        public Builder setAdType(String adType) {
            adEventInfo.adType = adType;
            return this;
        }

        public Builder setRevenue(double revenue) {
            // Non-positive values keep the earlier amount, e.g. setRevenue(0.02) then
            // setRevenue(0) leaves 0.02.
            if (revenue > 0) {
                adEventInfo.revenue = revenue;
            }
            return this;
        }

        public AdEventInfo build() {
            // Hands out the builder's own instance, not a copy.
            return adEventInfo;
        }
    }
}
