/*
 * Reports ad revenue through three separate entry points. trackImpression sends an ad_impression
 * event for each impression. trackAdRevenue feeds the same three threshold accumulators as
 * AdRevenueTracker, using its preference keys, so the totals combine. trackMaxRevenue passes
 * revenue to AdjustHelper. Every entry point first asks SdkPresenceChecker whether to skip
 * reporting, and the impression and accumulated paths also check a plugin switch. Unlike
 * AdRevenueTracker, every event here carries the fixed currency "USD" instead of the ad's own
 * code.
 */
package app.adtracking;

import util.Prefs;

import android.content.Context;
import android.os.Bundle;

import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.core.manager.SdkPresenceChecker;
import com.ixtafen.lib.event.EventTracker;
import com.ixtafen.lib.event.helper.AdjustHelper;
import com.ixtafen.lib.log.IxtafenLog;

import sdk.EyewindSdk2;

/**
 * Forwards AppLovin revenue data to the analytics helpers.
 */
public class AppLovinImpressionTracker {

    /**
     * Reads the network, format label and ad unit id from the ad's data map. The config switch is
     * checked before the skip check, so a disabled switch returns without consulting
     * SdkPresenceChecker.
     */
    public static void trackImpression(Context context, AdInfo adInfo) {

        if (!EyewindSdk2.getConfig().getPluginConfig().isAdImpressionEnabled()) {
            return;
        }

        if (SdkPresenceChecker.shouldSkipAdReport()) {
            return;
        }

        String networkName = adInfo.getData("networkName");
        String adFormat = adInfo.getData("format.label");
        String adUnitId = adInfo.getData("adUnitId");

        String event = "ad_impression";
        Bundle eventdata = new Bundle();
        eventdata.putString("ad_platform", "appLovin");
        eventdata.putString("ad_unit_name", adUnitId);
        eventdata.putString("ad_format", adFormat);
        eventdata.putString("ad_source", networkName);
        // Revenue goes out as the full double, not rounded to float as in the accumulators below.
        eventdata.putDouble("value", adInfo.getRevenuePrice());
        eventdata.putString("currency", "USD");
        EventTracker.logEventAsync(context, event, eventdata);
    }

    /**
     * Adds this price to the 0.01 total. For example, a stored 0.008 plus 0.003 gives 0.011, which
     * is sent and reset to 0, while a price of 0.001 would store 0.009 instead.
     */
    private static void reportAccumulatedRevenue001(Context context, AdInfo adInfo) {
        String prefsKey = "ixtafen_sdk_revenue_cache_001";
        float storedValuef = Prefs.getFloat(prefsKey, 0.0F);
        float adRevenue = (float) adInfo.getRevenuePrice();
        float totalRevenue = storedValuef + adRevenue;
        IxtafenLog.i("【广告价格-001】【" + adInfo.getType() + "】:当前价格=" + adRevenue + "，累计价格=" + totalRevenue);

        float newValue = totalRevenue;
        if (totalRevenue > 0.01f) {
            // 发送累计事件
            String event = "Total_Ads_Revenue_001";
            Bundle eventdata = new Bundle();
            eventdata.putString("currency", "USD");
            eventdata.putDouble("value", totalRevenue);
            EventTracker.logEventAsync(context, event, eventdata);
            newValue = 0.0F;
        }
        Prefs.putFloat(prefsKey, newValue);
    }

    /**
     * Same steps with the 0.05 threshold and the _005 key.
     */
    private static void reportAccumulatedRevenue005(Context context, AdInfo adInfo) {
        String prefsKey = "ixtafen_sdk_revenue_cache_005";
        float storedValuef = Prefs.getFloat(prefsKey, 0.0F);
        float adRevenue = (float) adInfo.getRevenuePrice();
        float totalRevenue = storedValuef + adRevenue;
        IxtafenLog.i("【广告价格-005】【" + adInfo.getType() + "】:当前价格=" + adRevenue + "，累计价格=" + totalRevenue);

        float newValue = totalRevenue;
        if (totalRevenue > 0.05f) {
            // 发送累计事件
            String event = "Total_Ads_Revenue_005";
            Bundle eventdata = new Bundle();
            eventdata.putString("currency", "USD");
            eventdata.putDouble("value", totalRevenue);
            EventTracker.logEventAsync(context, event, eventdata);
            newValue = 0.0F;
        }
        Prefs.putFloat(prefsKey, newValue);
    }

    /**
     * Same steps with the 0.1 threshold and the unsuffixed key.
     */
    private static void reportAccumulatedRevenue01(Context context, AdInfo adInfo) {
        String prefsKey = "ixtafen_sdk_revenue_cache";
        float storedValuef = Prefs.getFloat(prefsKey, 0.0F);
        float adRevenue = (float) adInfo.getRevenuePrice();
        float totalRevenue = storedValuef + adRevenue;
        IxtafenLog.i("【广告价格-01】【" + adInfo.getType() + "】:当前价格=" + adRevenue + "，累计价格=" + totalRevenue);

        float newValue = totalRevenue;
        if (totalRevenue > 0.1f) {
            // 发送累计事件
            String event = "Total_Ads_Revenue_01";
            Bundle eventdata = new Bundle();
            eventdata.putString("currency", "USD");
            eventdata.putDouble("value", totalRevenue);
            EventTracker.logEventAsync(context, event, eventdata);
            newValue = 0.0F;
        }
        Prefs.putFloat(prefsKey, newValue);
    }

    /**
     * Here the skip check runs before the config switch, the reverse of trackImpression. All three
     * totals are updated on every call that passes both checks.
     */
    public static void trackAdRevenue(Context context, AdInfo adInfo) {

        if (SdkPresenceChecker.shouldSkipAdReport()) {
            return;
        }

        if (!EyewindSdk2.getConfig().getPluginConfig().isTotalRevenueEnabled()) {
            return;
        }
        // 累计上报
        reportAccumulatedRevenue01(context, adInfo);
        reportAccumulatedRevenue001(context, adInfo);
        reportAccumulatedRevenue005(context, adInfo);
    }

    /**
     * Needs no Context, and sends only when SdkPresenceChecker reports the helper enabled. The ad
     * unit id is passed in the placement-name position, and the ad's placement value comes last.
     */
    public static void trackMaxRevenue(AdInfo adInfo) {

        if (SdkPresenceChecker.shouldSkipAdReport()) {
            return;
        }

        if (SdkPresenceChecker.isAdjustEnabled()) {
            String networkName = adInfo.getData("networkName");
            String placement = adInfo.getData("placement");
            String placementName = adInfo.getData("adUnitId");

            // 上报max收益
            AdjustHelper.trackAdRevenue("applovin_max_sdk", adInfo.getRevenuePrice(), networkName, placementName, placement);
        }
    }
}
