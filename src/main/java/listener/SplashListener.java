package listener;

import androidx.annotation.NonNull;

/**
 * Called on every close; adClose carries how the splash ended.
 */
public interface SplashListener<T> {
    /**
     * Called once the splash has closed.
     */
    void onAdClose(@NonNull T result, boolean adClose);
}
