/*
 * Tracks the foreground activity through lifecycle hooks the caller forwards; the weak reference
 * lets a finished activity be collected, and pause and stop leave the tracked one unchanged.
 */
package lifecycle;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/** Keeps the activity in front (the last one created or resumed and not yet gone). */
public final class ActivityTracker {
    private static WeakReference<Activity> current = new WeakReference<>(null);

    private ActivityTracker() {
    }

    public static void onCreate(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public static void onResume(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        // Clears only when the destroyed activity is the tracked one, so an older activity's
        // destroy after a newer resume keeps the newer.
        if (current.get() == activity) current = new WeakReference<>(null);
    }

    @Nullable
    public static Activity getCurrentActivity() {
        return current.get();
    }
}
