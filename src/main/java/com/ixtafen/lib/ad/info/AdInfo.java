package com.ixtafen.lib.ad.info;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad event's details as the adapters report them.
 */
public class AdInfo {
    /** One of the AdType names: banner, interstitial, video, ... */
    @NonNull
    private String type = "";
    /** The network's own ad object. */
    @Nullable
    private Object object;
    /** The network that served the ad. */
    @Nullable
    private String platform;
    /** The ad unit id. */
    @Nullable
    private String code;
    /**
     * The scene the ad was requested for, or null when none was given.
     */
    @Nullable
    private SceneInfo sceneInfo;
    /**
     * The revenue this one event reports, in revenueCurrencyCode units. It stays 0 when the
     * network gave no price.
     */
    private double revenuePrice;
    @Nullable
    private String revenueCurrencyCode;
    /**
     * Extra values keyed by name. It is never null, so getData only has to handle a missing key.
     */
    private final Map<String, String> data = new HashMap<>();

    @NonNull
    public String getType() {
        return type;
    }

    public void setType(@NonNull String type) {
        this.type = type;
    }

    @Nullable
    public Object getObject() {
        return object;
    }

    public void setObject(@Nullable Object object) {
        this.object = object;
    }

    @Nullable
    public String getPlatform() {
        return platform;
    }

    public void setPlatform(@Nullable String platform) {
        this.platform = platform;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    public void setCode(@Nullable String code) {
        this.code = code;
    }

    @Nullable
    public SceneInfo getSceneInfo() {
        return sceneInfo;
    }

    public void setSceneInfo(@Nullable SceneInfo sceneInfo) {
        this.sceneInfo = sceneInfo;
    }

    public double getRevenuePrice() {
        return revenuePrice;
    }

    public void setRevenuePrice(double revenuePrice) {
        this.revenuePrice = revenuePrice;
    }

    @Nullable
    public String getRevenueCurrencyCode() {
        return revenueCurrencyCode;
    }

    public void setRevenueCurrencyCode(@Nullable String revenueCurrencyCode) {
        this.revenueCurrencyCode = revenueCurrencyCode;
    }

    /**
     * A network-specific value (e.g. "networkName", "adUnitId"), or null when the network gave none.
     */
    @Nullable
    public String getData(@NonNull String key) {
        return data.get(key);
    }
}
