/*
 * String constants for event parameter keys; each value is its field name written in lowercase
 * snake_case, for example adSdkId is ad_sdk_id.
 */
package analytics;

/**
 * Parameter names of the ad events IxtafenAd logs.
 */
public final class EventKeys {
    public static final String sceneId = "scene_id";
    public static final String adId = "ad_id";
    public static final String adType = "ad_type";
    public static final String adResult = "ad_result";
    public static final String adSdkId = "ad_sdk_id";
    public static final String adCode = "ad_code";
    public static final String loadId = "load_id";
    public static final String adRevenue = "ad_revenue";
}
