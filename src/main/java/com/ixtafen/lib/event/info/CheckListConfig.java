package com.ixtafen.lib.event.info;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of assets/ixtafen_event_check_list.json: a titled check on an event, with a rule per
 * parameter (a fixed value, "#nonull#", "#null#", "#double#", "#int#" or a list of values that
 * must all be seen).
 */
public class CheckListConfig {
    public String title;
    public String eventName;
    /**
     * Each value is a String rule or a List of values that must all be seen.
     */
    public Map<String, Object> parameter = new HashMap<>();
}
