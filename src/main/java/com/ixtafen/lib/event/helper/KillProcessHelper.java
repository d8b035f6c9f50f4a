package com.ixtafen.lib.event.helper;

import android.app.Activity;
import android.os.Process;

import com.ixtafen.lib.core.manager.SdkPresenceChecker;

/** Ends the app: lets Umeng save its session, closes the task's activities, ends the process. */
public final class KillProcessHelper {
    private KillProcessHelper() {
    }

    public static void onKillProcess(Activity activity) {
        // Umeng saves its session first, because nothing in this process runs after killProcess.
        if (SdkPresenceChecker.isUmengEnabled()) UmengHelper.onKillProcess(activity);
        activity.finishAffinity();
        // The process ends immediately, so code after this call never runs.
        Process.killProcess(Process.myPid());
    }
}
