/*
 * Logs a startup line, only in debug or admin mode, with the channel and whether the Umeng,
 * Firebase Analytics, Fineboost and Adjust plugins are enabled.
 */
package startup;

import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.core.manager.SdkPresenceChecker;
import com.ixtafen.lib.log.IxtafenLog;

import sdk.EyewindSdk2;

/** Startup report: in debug, which analytics and attribution plugins this launch runs with. */
public final class StartupTask {
    private StartupTask() {
    }

    public static void run() {
        if (!EyewindSdk2.isDebugMode()) return;
        SdkLocalConfig config = EyewindSdk2.getConfig();
        // The labels are Chinese, with one plugin per tab-indented line after the channel.
        IxtafenLog.logSdkInfo("【SDK启动】渠道:" + config.getChannel()
                + "\n\t友盟:" + SdkPresenceChecker.isUmengEnabled()
                + "\n\tFirebase:" + SdkPresenceChecker.isFirebaseAnalyticsEnabled()
                + "\n\t一帆:" + SdkPresenceChecker.isFineboostEnabled()
                + "\n\tAdjust:" + SdkPresenceChecker.isAdjustEnabled());
    }
}
