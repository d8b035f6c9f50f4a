// Stand-in for Fineboost's com.fineboost.sdk.dataacqu.YFDataAgent (not served): the YF event and
// user-property tracker. There is no YF server: events go to the log (when the log switch is on)
// and user properties are kept in memory with their set / set-once / add rules.
package com.fineboost.sdk.dataacqu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;

import java.util.HashMap;
import java.util.Map;

public class YFDataAgent {
    private static final String TAG = "YFDataAgent";
    private static final Map<String, Object> userProperties = new HashMap<>();
    private static volatile boolean logSwitch;

    private YFDataAgent() {
    }

    public static void setLogSwitch(boolean on) {
        logSwitch = on;
    }

    /** Nothing to connect to, so init succeeds; the callback comes on the main looper. */
    public static void init(Context context, AcquInitCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(callBack::onInitSuccess);
    }

    public static void trackEvents(String eventName, Map<String, Object> params) {
        log("event " + eventName + " " + params);
    }

    public static synchronized void trackUserSet(Map<String, Object> properties) {
        userProperties.putAll(properties);
        log("user set " + properties);
    }

    public static synchronized void trackUserSetOnce(Map<String, Object> properties) {
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            userProperties.putIfAbsent(e.getKey(), e.getValue());
        }
        log("user set once " + properties);
    }

    /** Adds numbers to numeric properties; a property that is not yet a number starts at 0. */
    public static synchronized void trackUserAdd(Map<String, Object> properties) {
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            if (e.getValue() instanceof Number) {
                Object old = userProperties.get(e.getKey());
                double base = old instanceof Number ? ((Number) old).doubleValue() : 0;
                userProperties.put(e.getKey(), base + ((Number) e.getValue()).doubleValue());
            }
        }
        log("user add " + properties);
    }

    private static void log(String message) {
        if (logSwitch) {
            Log.d(TAG, message);
        }
    }
}
