package com.ixtafen.lib.sdk.helper;

import android.os.SystemClock;

import util.Prefs;

/** Adds up the seconds the app's screens were in front, over all launches. */
public final class LifeTimeHelper {
    private static long resumedAt;

    private LifeTimeHelper() {
    }

    public static void onResume() {
        resumedAt = SystemClock.elapsedRealtime();
    }

    public static void onPause() {
        // A pause without a matching resume adds nothing. This also stops a double pause from
        // counting twice.
        if (resumedAt == 0) return;
        // For example, resuming at 10000 ms and pausing at 75500 ms adds 65 seconds. The fraction
        // is dropped.
        int seconds = (int) ((SystemClock.elapsedRealtime() - resumedAt) / 1000);
        resumedAt = 0;
        Prefs.putInt("ixtafen_sdk_life_time", Prefs.getInt("ixtafen_sdk_life_time", 0) + seconds);
    }
}
