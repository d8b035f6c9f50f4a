package support;

import android.app.Application;

import com.ixtafen.lib.log.IxtafenLog;

import sdk.EyewindSdk2;

/** Runs before the SDK modules start: their logging follows debug mode from here on. */
public final class EarlyInitializer {
    private EarlyInitializer() {
    }

    public static void init(Application application) {
        // The application is unused; only the SDK's debug mode is read.
        IxtafenLog.setDebug(EyewindSdk2.isDebugMode());
    }
}
