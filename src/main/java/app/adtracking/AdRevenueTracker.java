/*
 * Keeps three running totals of ad revenue in preferences and reports each as an event once it
 * passes its own threshold. trackAdRevenue runs only when the plugin's total-revenue switch is on,
 * and then gives each ad's price to all three accumulators. Each accumulator reads its stored
 * float and adds the price, then either stores the new sum or sends it and stores zero.
 * AppLovinImpressionTracker uses the same preference keys, so both classes add to shared totals.
 */
package app.adtracking;

import util.Prefs;

import android.content.Context;
import android.os.Bundle;

import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.event.EventTracker;
import com.ixtafen.lib.log.IxtafenLog;

import sdk.EyewindSdk2;

public class AdRevenueTracker {

    /**
     * Adds the price to the 0.01 total. Example: a stored 0.004 plus a price of 0.007 gives 0.011,
     * which exceeds 0.01, so 0.011 is sent with this ad's currency and the stored value becomes 0.
     * A price of 0.005 instead would store 0.009 and send nothing.
     */
    private static void reportAccumulatedRevenue001(Context context, AdInfo adInfo) {
        String prefsKey = "ixtafen_sdk_revenue_cache_001";
        float storedValuef = Prefs.getFloat(prefsKey, 0.0F);
        float adRevenue = (float) adInfo.getRevenuePrice();
        String currency = adInfo.getRevenueCurrencyCode();
        float totalRevenue = storedValuef + adRevenue;
        IxtafenLog.i("【广告价格-001】【" + adInfo.getType() + "】:当前价格=" + adRevenue + "，累计价格=" + totalRevenue);

        float newValue = totalRevenue;
        if (totalRevenue > 0.01f) {
            // 发送累计事件
            String event = "Total_Ads_Revenue_001";
            Bundle eventdata = new Bundle();
            eventdata.putString("currency", currency);
            // The float sum is widened to double here, so the sent value can carry float rounding
            // digits.
            eventdata.putDouble("value", totalRevenue);
            EventTracker.logEventAsync(context, event, eventdata);
            newValue = 0.0F;
        }
        Prefs.putFloat(prefsKey, newValue);
    }

    /**
     * Same steps with a 0.05 threshold and its own key. The comparison is strict, so a total of
     * exactly 0.05f is kept and not sent.
     */
    private static void reportAccumulatedRevenue005(Context context, AdInfo adInfo) {
        String prefsKey = "ixtafen_sdk_revenue_cache_005";
        float storedValuef = Prefs.getFloat(prefsKey, 0.0F);
        float adRevenue = (float) adInfo.getRevenuePrice();
        String currency = adInfo.getRevenueCurrencyCode();
        float totalRevenue = storedValuef + adRevenue;
        IxtafenLog.i("【广告价格-005】【" + adInfo.getType() + "】:当前价格=" + adRevenue + "，累计价格=" + totalRevenue);

        float newValue = totalRevenue;
        if (totalRevenue > 0.05f) {
            // 发送累计事件
            String event = "Total_Ads_Revenue_005";
            Bundle eventdata = new Bundle();
            eventdata.putString("currency", currency);
            eventdata.putDouble("value", totalRevenue);
            EventTracker.logEventAsync(context, event, eventdata);
            newValue = 0.0F;
        }
        Prefs.putFloat(prefsKey, newValue);
    }


    /**
     * This bucket uses the key with no suffix and a 0.1 threshold.
     */
    private static void reportAccumulatedRevenue01(Context context, AdInfo adInfo) {
        String prefsKey = "ixtafen_sdk_revenue_cache";
        float storedValuef = Prefs.getFloat(prefsKey, 0.0F);
        float adRevenue = (float) adInfo.getRevenuePrice();
        String currency = adInfo.getRevenueCurrencyCode();
        float totalRevenue = storedValuef + adRevenue;
        IxtafenLog.i("【广告价格-01】【" + adInfo.getType() + "】:当前价格=" + adRevenue + "，累计价格=" + totalRevenue);

        float newValue = totalRevenue;
        if (totalRevenue > 0.1f) {
            // 发送累计事件
            String event = "Total_Ads_Revenue_01";
            Bundle eventdata = new Bundle();
            eventdata.putString("currency", currency);
            eventdata.putDouble("value", totalRevenue);
            EventTracker.logEventAsync(context, event, eventdata);
            newValue = 0.0F;
        }
        Prefs.putFloat(prefsKey, newValue);
    }

    /**
     * Each accumulator uses its own key, so the call order does not change the stored values. When
     * the switch is off, nothing is read or written and earlier totals stay in place.
     */
    public static void trackAdRevenue(Context context, AdInfo adInfo) {
        if (!EyewindSdk2.getConfig().getPluginConfig().isTotalRevenueEnabled()) {
            return;
        }
        // 累计上报
        reportAccumulatedRevenue01(context, adInfo);
        reportAccumulatedRevenue001(context, adInfo);
        reportAccumulatedRevenue005(context, adInfo);
    }
}
