/*
 * Forwards Adjust and YF event tracking and YF user properties to the SdkX singleton, tagging each
 * call with its EventEndPoint. Adjust events carry a null value map, so they have no parameters.
 */
package com.ixtafen.lib.event.helper;

import com.ixtafen.sdkx.EventEndPoint;
import com.ixtafen.sdkx.SdkxKt;

import java.util.Map;

public class SdkxHelper {

    public static void trackAdjustEvent(String eventTag) {
        SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, eventTag, null);
    }

    public static void trackYfEvent(String eventName, Map<String, Object> values) {
        SdkxKt.getSdkX().trackEvent(EventEndPoint.YF, eventName, values);
    }

    public static void setYfUserProperty(String key, Object value) {
        SdkxKt.getSdkX().setUserProperty(EventEndPoint.YF, key, value);
    }

}
