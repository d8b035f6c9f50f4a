// Stand-in for TopOn/AnyThink's internal com.anythink.core.common.b.CoreManager (not served): the
// SDK state that ATSDK.init fills (app context, ids, channel); getContext is null before init.
package com.anythink.core.common.b;

import android.content.Context;
import android.util.Log;

public class CoreManager {
    private static final CoreManager INSTANCE = new CoreManager();

    private volatile Context context;
    private volatile boolean debug;

    public static CoreManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void init(Context context, String appId, String appKey) {
        this.context = context;
        log("init appId=" + appId);
    }

    public void setChannel(String channel) {
        log("channel=" + channel);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void log(String message) {
        if (debug) {
            Log.d("anythink", message);
        }
    }
}
