package debug;

import sdk.EyewindSdk2;

/**
 * Whether the ad layer's debug logging is on: it follows the SDK's debug mode.
 */
public final class DebugState {
    /**
     * Read on every call, so a later setDebug takes effect at once.
     */
    public static boolean isEnabled() {
        return EyewindSdk2.isDebug();
    }
}
