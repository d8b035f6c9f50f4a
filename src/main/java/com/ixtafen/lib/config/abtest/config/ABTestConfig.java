package com.ixtafen.lib.config.abtest.config;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "ABTest" remote value: the tests, values fixed per test name, how many tests a user may
 * join, and the events that get the user's plans attached.
 */
public class ABTestConfig {
    public List<ABConfig> abList = new ArrayList<>();
    public Map<String, ABFixed> fixed = new HashMap<>();
    /**
     * By default a user joins at most one test.
     */
    public int maxABSize = 1;
    public List<String> listenEvent;

    /**
     * If names repeat, the first matching test wins. name must not be null.
     */
    @Nullable
    public ABConfig findTest(String name) {
        for (ABConfig config : abList) {
            if (config != null && name.equals(config.name)) return config;
        }
        return null;
    }

    @Nullable
    public ABFixed getFixed(String name) {
        // Null when nothing is fixed for this test name.
        return fixed.get(name);
    }
}
