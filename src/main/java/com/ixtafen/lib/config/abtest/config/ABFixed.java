package com.ixtafen.lib.config.abtest.config;

import java.util.HashMap;
import java.util.Map;

/** Parameter values fixed for a test name instead of drawn; isOnlyNew limits them to new users. */
public class ABFixed {
    public String desc;
    public boolean isOnlyNew;
    /**
     * Starts empty, not null, when no values are set.
     */
    public Map<String, String> parameterMap = new HashMap<>();
}
