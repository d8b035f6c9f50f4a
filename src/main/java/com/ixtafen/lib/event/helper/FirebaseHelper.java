/*
 * Thin wrappers that send events and user properties to the FirebaseAnalytics instance of the
 * given context, looking the instance up on every call.
 */
package com.ixtafen.lib.event.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseHelper {

    @SuppressLint("MissingPermission")
    public static void logEvent(Context context, String eventName, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
    }

    @SuppressLint("MissingPermission")
    public static void setUserProperty(Context context, String name, String value) {
        FirebaseAnalytics.getInstance(context).setUserProperty(name, value);
    }

}
