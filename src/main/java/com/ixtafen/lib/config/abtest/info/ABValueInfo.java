package com.ixtafen.lib.config.abtest.info;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's result for one test: the plan position drawn (-1 when not drawn), whether it is a real
 * draw (valid) and the parameter values it gives.
 */
public class ABValueInfo {
    public String name;
    public String desc;
    /**
     * Stays -1 until a plan is drawn, so it is never a valid list index by default.
     */
    public int position = -1;
    public boolean isValid;
    public Map<String, String> parameterMap = new HashMap<>();

    public ABValueInfo(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    public boolean isValid() {
        return isValid;
    }

    /**
     * Gives one tab-indented line per parameter, for example "\tcolor=red\n". The order follows
     * the HashMap and is not stable. With no parameters it returns an empty string.
     */
    public String toParameterString() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : parameterMap.entrySet()) {
            builder.append("\t").append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
        }
        return builder.toString();
    }
}
