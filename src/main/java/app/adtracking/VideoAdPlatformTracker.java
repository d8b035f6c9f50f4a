/*
 * Sends an event with the given token only for ads of type "video" whose platform code is one of
 * three known values; each value maps to a network name.
 */
package app.adtracking;

import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.event.helper.AdjustHelper;

import java.util.HashMap;
import java.util.Map;

public class VideoAdPlatformTracker {

    public static void reportVideoAd(String adjustToken, AdInfo adInfo) {
        if ("video".equals(adInfo.getType())) {
            String videoPlatform = null;
            if ("8".equals(adInfo.getPlatform())) {
                videoPlatform = "Tencent";
            } else if ("28".equals(adInfo.getPlatform())) {
                videoPlatform = "kuaishou";
            } else if ("15".equals(adInfo.getPlatform())) {
                videoPlatform = "Toutiao";
            }
            // Any other platform code leaves the name null, so nothing is sent.
            if (videoPlatform != null) {
                Map<String, String> properties = new HashMap<>();
                properties.put("ad_pid", adInfo.getCode());
                properties.put("ad_adtype", adInfo.getType());
                properties.put("ad_adnet", videoPlatform);
                properties.put("ad_event", "1");
                // The timestamp is in whole seconds: 12,345 ms becomes "12" after the integer
                // division.
                properties.put("ad_date", String.valueOf(System.currentTimeMillis() / 1000L));
                AdjustHelper.trackEventWithParams(adjustToken, properties);
            }
        }
    }
}
