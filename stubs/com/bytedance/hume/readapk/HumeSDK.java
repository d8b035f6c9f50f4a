// Stand-in for ByteDance's com.bytedance.hume.readapk.HumeSDK (not served): reads the channel
// that the ad platform writes into the installed package. This package carries none, so
// getChannel returns null and the callers' default channel applies.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static final String TAG = "HumeSDK";

    private HumeSDK() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
