// Stand-in for TopOn/AnyThink's com.anythink.core.api.ATSDK (not served): the ad SDK's entry
// point. init keeps the app context, ids and channel in CoreManager; ads load only after it.
package com.anythink.core.api;

import android.content.Context;

import com.anythink.core.common.b.CoreManager;

public class ATSDK {
    private ATSDK() {
    }

    public static void init(Context context, String appId, String appKey) {
        CoreManager.getInstance().init(context.getApplicationContext(), appId, appKey);
    }

    public static void setChannel(String channel) {
        CoreManager.getInstance().setChannel(channel);
    }

    public static void setNetworkLogDebug(boolean debug) {
        CoreManager.getInstance().setDebug(debug);
    }
}
