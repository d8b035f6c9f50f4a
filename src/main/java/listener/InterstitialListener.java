package listener;

import androidx.annotation.NonNull;

/**
 * Carries no success flag: every close arrives the same way.
 */
public interface InterstitialListener<T> {
    /**
     * Called once the interstitial has closed.
     */
    void onCallback(@NonNull T result);
}
