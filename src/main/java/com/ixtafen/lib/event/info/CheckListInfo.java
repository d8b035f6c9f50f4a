package com.ixtafen.lib.event.info;

import java.util.HashMap;
import java.util.Map;

/**
 * The result of one check-list entry: whether its event was seen, passed or failed, and for list
 * rules which of the expected values have been seen.
 */
public class CheckListInfo {
    public String title;
    public boolean isContains;
    public boolean isPass;
    public boolean isError;
    public Map<String, Map<String, Boolean>> values = new HashMap<>();

    /** Registers an expected value of a list rule, not yet seen. */
    public void add(String key, Object value) {
        Map<String, Boolean> seen = values.get(key);
        if (seen == null) {
            seen = new HashMap<>();
            values.put(key, seen);
        }
        // Values are keyed by their string form, so 1 and "1" match. Re-adding a value keeps a
        // tick it already has.
        if (!seen.containsKey(String.valueOf(value))) seen.put(String.valueOf(value), false);
    }

    /** Ticks off a value seen for a list rule. */
    public void refresh(String key, Object value) {
        Map<String, Boolean> seen = values.get(key);
        // Keys or values never registered through add are ignored.
        if (seen != null && seen.containsKey(String.valueOf(value))) seen.put(String.valueOf(value), true);
    }

    /** Passed, and every expected list value seen. */
    public boolean check() {
        // A rule with no list values passes on isPass alone.
        if (!isPass) return false;
        for (Map<String, Boolean> seen : values.values()) {
            if (seen.containsValue(false)) return false;
        }
        return true;
    }
}
