/*
 * Holds on/off flags for ad events, split by stage (load, load start, load fail, error) and by ad
 * format, with built-in defaults. get() overlays them once from a JSON string fetched through the
 * config's A/B-test lookup, then returns this same instance.
 */
package com.ixtafen.lib.ad.info;

import util.GsonFactory;

import com.ixtafen.lib.config.IxtafenConfig;
import com.google.gson.annotations.Expose;

import java.util.concurrent.atomic.AtomicBoolean;

public class EventOLConfig {
    public boolean onAdLoad = false;
    public boolean onAdLoadStart = false;
    public boolean onAdLoadFail = false;
    public boolean onAdError = false;

    public boolean onAdCallVideo = true;
    public boolean onAdCallInterstitial = true;
    public boolean onAdCallBanner = false;
    public boolean onAdCallSplash = true;

    @Expose(serialize = false, deserialize = false)
    private final AtomicBoolean isInit = new AtomicBoolean(false);

    public EventOLConfig get() {
        if (!isInit.get()) {
            String strConfigOffers = IxtafenConfig.getStringWithAbTest("IxtafenEventConfig", null);
            if (strConfigOffers != null && !strConfigOffers.isEmpty()) {
                try {
                    // The parsed copy is built through the no-argument constructor, so keys
                    // missing from the JSON keep the defaults above.
                    EventOLConfig data = GsonFactory.getGson().fromJson(strConfigOffers, EventOLConfig.class);
                    if (data != null) {
                        onAdLoad = data.onAdLoad;
                        onAdLoadStart = data.onAdLoadStart;
                        onAdLoadFail = data.onAdLoadFail;
                        onAdError = data.onAdError;
                        onAdCallVideo = data.onAdCallVideo;
                        onAdCallInterstitial = data.onAdCallInterstitial;
                        onAdCallBanner = data.onAdCallBanner;
                        onAdCallSplash = data.onAdCallSplash;
                        // Set only after a successful copy; a missing, empty, malformed or null
                        // result leaves the defaults in place, and the next get() retries.
                        isInit.set(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return this;
    }
}
