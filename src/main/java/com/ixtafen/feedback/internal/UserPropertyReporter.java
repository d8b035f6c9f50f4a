/*
 * Reports one key and value as a single-entry user-property map to an analytics agent, after
 * checking by reflection that the agent class can be loaded.
 */
package com.ixtafen.feedback.internal;

import com.fineboost.sdk.dataacqu.YFDataAgent;

import java.util.HashMap;
import java.util.Map;

public class UserPropertyReporter {

    public static void setUserProperty(String key, Object value) {
        // Skip reporting when the analytics SDK is not available.
        try {
            Class.forName("com.fineboost.sdk.dataacqu.YFDataAgent");
        } catch (ClassNotFoundException e) {
            return;
        }
        final Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        YFDataAgent.trackUserSet(map);
    }
}
