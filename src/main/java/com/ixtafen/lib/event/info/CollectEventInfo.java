/*
 * addEvent merges one occurrence into the list. It finds the event by name with a linear scan,
 * creating it on first sight, and increments its count. Then, for each parameter, it finds or
 * appends a ParameterInfo and overwrites the value with String.valueOf, so a null value is stored
 * as "null".
 */
package com.ixtafen.lib.event.info;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The events collected in debug mode for the app version they were seen in: each event name once,
 * with every parameter name seen on it and its last value.
 */
public class CollectEventInfo {
    /**
     * Not set by addEvent; the caller fills it.
     */
    public int version;
    public List<EventInfo> eventInfoList = new ArrayList<>();

    public void addEvent(String eventName, Map<String, Object> valueMap) {
        EventInfo event = null;
        for (EventInfo info : eventInfoList) {
            if (info.name.equals(eventName)) event = info;
        }
        if (event == null) {
            event = new EventInfo();
            event.name = eventName;
            eventInfoList.add(event);
        }
        // Counts calls: three addEvent("level_end", ...) calls give count 3, while each parameter
        // key appears once in parameterInfoList.
        event.count++;
        for (Map.Entry<String, Object> entry : valueMap.entrySet()) {
            ParameterInfo parameter = null;
            for (ParameterInfo info : event.parameterInfoList) {
                if (info.name.equals(entry.getKey())) parameter = info;
            }
            if (parameter == null) {
                parameter = new ParameterInfo();
                parameter.name = entry.getKey();
                event.parameterInfoList.add(parameter);
            }
            parameter.value = String.valueOf(entry.getValue());
        }
    }

    public static class EventInfo {
        public String name;
        public int count;
        public List<ParameterInfo> parameterInfoList = new ArrayList<>();
    }

    public static class ParameterInfo {
        public String name;
        public String value;
    }
}
