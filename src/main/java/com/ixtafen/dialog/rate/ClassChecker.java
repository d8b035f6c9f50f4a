package com.ixtafen.dialog.rate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

/**
 * Helpers of the rate dialog: a double-click guard, a class-presence check for optional
 * libraries, and opening the app's store page.
 */
final class ClassChecker {

    /** Clicks closer together than this count as one. */
    private static final long MIN_CLICK_INTERVAL = 500L;
    /**
     * -1 means no click yet, so the first click is never fast.
     */
    private static long lastClickTime = -1L;

    private ClassChecker() {
    }

    /**
     * True when the previous click was less than MIN_CLICK_INTERVAL ago; the click is recorded
     * either way.
     */
    static boolean isFastClick() {
        // elapsedRealtime does not move when the wall clock is changed.
        long now = SystemClock.elapsedRealtime();
        // e.g. clicks at 1000 and 1300 ms: the second is fast. Every click is recorded, so 1700
        // after 1300 is fast too.
        boolean fast = lastClickTime >= 0 && now >= lastClickTime && now - lastClickTime < MIN_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    static boolean isClassPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    static boolean hasClass(String className) {
        return isClassPresent(className);
    }

    /**
     * Opens the app's page in the store app; without a store app, in the browser.
     */
    static void openStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // With no browser either, this exception reaches the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
