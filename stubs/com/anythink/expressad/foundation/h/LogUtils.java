// Stand-in for TopOn/AnyThink's com.anythink.expressad.foundation.h.LogUtils (not served): the
// SDK's log.
package com.anythink.expressad.foundation.h;

import android.util.Log;

public class LogUtils {
    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
