/*
 * Registers a console switch that turns SDK logging on or off, and a static flag keeps the last
 * choice so the console can read it back through onGet.
 */
package support;

import android.app.Application;

import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.log.IxtafenLog;

/** The SDK's own console switch (SDK log), registered when the console is available. */
public final class FeatureInitializer {
    /**
     * Reported by onGet; it starts true without setting the logger's state here.
     */
    private static boolean sdkLog = true;

    private FeatureInitializer() {
    }

    public static void init(Application application) {
        IxtafenConsole.registerSwitch("SDK日志", new SwitchCallback() {
            @Override
            public void onChange(boolean isChecked) {
                sdkLog = isChecked;
                IxtafenLog.setSdkLog(isChecked);
            }

            @Override
            public boolean onGet() {
                return sdkLog;
            }
        });
    }
}
