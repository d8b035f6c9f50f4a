/*
 * Sends Adjust events, ad revenue and session lifecycle calls, with attribution changes copied
 * into user properties through EventTracker. When SdkPresenceChecker reports SdkX, trackEvent
 * hands the token to SdkxHelper. Otherwise, events raised before init are queued while the config
 * allows event init, and init replays them once Adjust.onCreate has run. Ad revenue is sent only
 * when the plugin config enables it. In debug builds a copy of the revenue data is logged.
 */
package com.ixtafen.lib.event.helper;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.imei.AdjustImei;
import com.adjust.sdk.oaid.AdjustOaid;
import com.ixtafen.lib.core.manager.SdkPresenceChecker;
import com.ixtafen.lib.event.EventTracker;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.EyewindSdk2;

public class AdjustHelper {

    /**
     * Set only by init, after Adjust.onCreate. While it is false and canInitEvent is true,
     * trackEvent queues instead of sending.
     */
    private static boolean initialized;
    /**
     * Event tokens raised before init, in call order. The list is emptied after init replays it
     * and is not synchronized.
     */
    private static List<String> pendingEvents = new ArrayList<>();

    public static void trackEvent(String eventTag) {
        // SdkX is checked first, so with SdkX present no event is ever queued here, even before
        // init.
        if (SdkPresenceChecker.hasSdkX()) {
            SdkxHelper.trackAdjustEvent(eventTag);
        } else if (!initialized && EyewindSdk2.getConfig().canInitEvent()) {
            pendingEvents.add(eventTag);
        } else {
            Adjust.trackEvent(new AdjustEvent(eventTag));
        }
    }

    public static void init(Context context, String appToken, boolean isDebug) {
        IxtafenLog.logSdkInfo("【Adjust】初始化成功");
        String environment = isDebug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        if (isDebug) {
            config.setLogLevel(LogLevel.VERBOSE);
        }
        // The served Adjust 4.32.0 has no Facebook app id setting (AdjustConfig.setFbAppId came later).
        config.setOnAttributionChangedListener(attribution -> {
            onAttributionChanged(attribution);
        });
        Adjust.onCreate(config);
        // Must be set before the replay loop. Otherwise trackEvent would add each replayed token
        // back into the list being iterated, and the ArrayList iterator would throw
        // ConcurrentModificationException.
        initialized = true;
        for (String event : pendingEvents) {
            trackEvent(event);
        }
        // Cleared only after the loop, since removing entries inside a for-each would throw.
        pendingEvents.clear();
    }

    private static void onAttributionChanged(AdjustAttribution attribution) {
        // Each attribution change overwrites both properties. The Adjust id is read at callback
        // time, not cached.
        EventTracker.setUserProperty("adjust_tracker_name", attribution.trackerName);
        EventTracker.setUserProperty("adjust_id", Adjust.getAdid());
    }

    public static void onPause() {
        Adjust.onPause();
    }

    public static void onResume() {
        Adjust.onResume();
    }

    public static void readImei() {
        AdjustImei.readImei();
    }

    public static void readOaid() {
        AdjustOaid.readOaid();
    }

    public static void trackAdRevenue(String source, double revenue, String adNetwork, String adUnit, String placement) {
        // When the plugin flag is off, nothing is sent or logged. The amount is always labelled
        // USD.
        if (EyewindSdk2.getConfig().getPluginConfig().isAdjustRevenueEnabled()) {
            AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue(source);
            adjustAdRevenue.setRevenue(revenue, "USD");
            adjustAdRevenue.setAdRevenueNetwork(adNetwork);
            adjustAdRevenue.setAdRevenueUnit(adUnit);
            adjustAdRevenue.setAdRevenuePlacement(placement);
            Adjust.trackAdRevenue(adjustAdRevenue);
            if (EyewindSdk2.isDebug()) {
                Map<String, Object> params = new HashMap<>();
                params.put("source", source);
                params.put("revenue", revenue);
                params.put("currency", "USD");
                params.put("networkName", adNetwork);
                params.put("adUnitId", adUnit);
                // Placement is only optional in the debug map. It is still passed to
                // setAdRevenuePlacement when null.
                if (placement != null) {
                    params.put("placement", placement);
                }
                IxtafenLog.logEvent("LTV(Max)", "AdRevenue", params);
            }
        }
    }

    public static void trackEventWithParams(String eId, Map<String, String> params) {
        // Entries with null values are dropped from the callback parameters, e.g.
        // {"level":"3","mode":null} sends only level=3. This path bypasses both SdkX and the
        // pre-init queue.
        AdjustEvent event = new AdjustEvent(eId);
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (value != null) {
                event.addCallbackParameter(key, value);
            }
        }
        // Debug builds only log the event and never send it to Adjust. Release builds send and do
        // not log.
        if (!EyewindSdk2.isDebug()) {
            Adjust.trackEvent(event);
        }
        if (EyewindSdk2.isDebug()) {
            // The logged copy still holds null-valued keys that were left off the event.
            IxtafenLog.logEvent("LTV", eId, new HashMap<>(params));
        }
    }
}
