// Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics (not served): the event
// logger. There is no Firebase backend: each event goes to the log with the default parameters
// merged under its own, and user properties are kept in memory.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Bundle defaultParameters = new Bundle();
    private final Map<String, String> userProperties = new HashMap<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        Bundle event = new Bundle(defaultParameters);
        if (params != null) {
            event.putAll(params);
        }
        Log.d("FA", "Logging event: " + name + " " + event + " user " + userProperties);
    }

    /** Replaces the defaults; null clears them. */
    public synchronized void setDefaultEventParameters(Bundle params) {
        defaultParameters.clear();
        if (params != null) {
            defaultParameters.putAll(params);
        }
    }

    /** A null value removes the property. */
    public synchronized void setUserProperty(String name, String value) {
        // Firebase caps property names at 24 characters and values at 36; this stub stores a name
        // and value of any length.
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }
}
