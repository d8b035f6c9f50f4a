/*
 * Buffers YF data calls until YFDataAgent reports a successful init. While initialized is false
 * and canInitEvent is true, events and user-set, set-once and user-add properties are queued.
 * onInitSuccess sets the flag and replays the queues through the same public methods, which now
 * pass through to YFDataAgent, or to SdkX when present. Events and set or set-once properties take
 * the SdkX path when SdkX exists; user-add has no SdkX path. All queues are shared static state
 * without locking.
 */
package com.ixtafen.lib.event.helper;

import android.app.Activity;

import com.ixtafen.lib.core.manager.SdkPresenceChecker;
import com.ixtafen.lib.log.IxtafenLog;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.EyewindSdk2;

public class YfDataHelper {

    private static List<PendingEvent> pendingEvents = new ArrayList<>();
    /**
     * putAll merges the maps, so a later value for the same key replaces the earlier one before
     * replay, e.g. {"vip":1} then {"vip":2} replays only vip=2. The same holds for the other two
     * maps.
     */
    private static Map<String, Object> pendingUserSet = new HashMap<>();
    private static Map<String, Object> pendingUserSetOnce = new HashMap<>();
    private static Map<String, Object> pendingUserAdd = new HashMap<>();
    private static boolean initialized = false;

    public static void trackUserAdd(Map<String, Object> map) {
        // No SdkX branch here, so user-add data always goes to YFDataAgent or to the queue.
        if (!initialized && EyewindSdk2.getConfig().canInitEvent()) {
            pendingUserAdd.putAll(map);
        } else {
            YFDataAgent.trackUserAdd(map);
        }
    }

    public static void trackEvents(String eventName, Map<String, Object> eventParam) {
        if (SdkPresenceChecker.hasSdkX()) {
            SdkxHelper.trackYfEvent(eventName, eventParam);
        } else if (!initialized && EyewindSdk2.getConfig().canInitEvent()) {
            pendingEvents.add(new PendingEvent(eventName, eventParam));
        } else {
            YFDataAgent.trackEvents(eventName, eventParam);
        }
    }

    public static void init(Activity context, boolean showLog) {
        YFDataAgent.setLogSwitch(showLog);
        YFDataAgent.init(context, new AcquInitCallBack() {
            @Override
            public void onInitSuccess() {
                // Set before replay so the public methods send rather than re-queue into the
                // collections being iterated.
                initialized = true;
                IxtafenLog.logSdkInfo("【一帆埋点】初始化成功");
                for (PendingEvent event : pendingEvents) {
                    trackEvents(event.eventName, event.parameters);
                }
                // Called even when a map is empty, so YFDataAgent can receive empty-map calls.
                trackUserSet(pendingUserSet);
                trackUserAdd(pendingUserAdd);
                trackUserSetOnce(pendingUserSetOnce);
                // Cleared only after every replay has finished, because clearing during the loop
                // would break iteration.
                pendingEvents.clear();
                pendingUserSet.clear();
                pendingUserAdd.clear();
                pendingUserSetOnce.clear();
            }

            @Override
            public void onInitFailed(String message) {
                // After a failure initialized stays false, so items keep queuing for as long as
                // canInitEvent holds.
                IxtafenLog.logSdkError("【一帆埋点】初始化失败");
            }
        });
    }

    public static void trackUserSet(Map<String, Object> map) {
        if (SdkPresenceChecker.hasSdkX()) {
            // Under SdkX each key is sent as its own property call. trackUserSetOnce uses this
            // same setter.
            for (String key : map.keySet()) {
                SdkxHelper.setYfUserProperty(key, map.get(key));
            }
        }
        else if (!initialized && EyewindSdk2.getConfig().canInitEvent()) {
            pendingUserSet.putAll(map);
        } else {
            YFDataAgent.trackUserSet(map);
        }
    }

    public static void trackUserSetOnce(Map<String, Object> map) {
        if (SdkPresenceChecker.hasSdkX()) {
            for (String key : map.keySet()) {
                SdkxHelper.setYfUserProperty(key, map.get(key));
            }
        }
        else if (!initialized && EyewindSdk2.getConfig().canInitEvent()) {
            pendingUserSetOnce.putAll(map);
        } else {
            YFDataAgent.trackUserSetOnce(map);
        }
    }

    /**
     * Stores the caller's map reference, not a copy, so changes the caller makes before replay are
     * what get sent.
     */
    private static class PendingEvent {
        public String eventName;
        public Map<String, Object> parameters;

        PendingEvent(String eventName, Map<String, Object> parameters) {
            this.eventName = eventName;
            this.parameters = parameters;
        }
    }
}
