package com.ixtafen.lib.event.info;

import java.util.ArrayList;
import java.util.List;

/** An event of the event spec with the parameters it must carry; isPass once it was seen so. */
public class EventCheckInfo {
    public String eventName;
    /**
     * Holds parameter names only. Their values are not checked here.
     */
    public List<String> parameters = new ArrayList<>();
    public boolean isPass;
}
