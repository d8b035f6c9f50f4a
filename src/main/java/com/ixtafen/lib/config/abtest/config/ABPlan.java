package com.ixtafen.lib.config.abtest.config;

import java.util.HashMap;
import java.util.Map;

/** One plan of a test: its draw weight and the parameter values it hands out. */
public class ABPlan {
    /**
     * Only a positive weight lets ABConfig.check pass the test.
     */
    public int weight;
    public Map<String, String> parameter = new HashMap<>();
}
