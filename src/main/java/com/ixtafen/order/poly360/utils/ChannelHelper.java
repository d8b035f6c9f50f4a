/*
 * Returns the install channel from HumeSDK through ChannelUtil only when that SDK class loads, and
 * null otherwise. The check runs once, when the class initializes.
 */
package com.ixtafen.order.poly360.utils;

import android.content.Context;

import androidx.annotation.Nullable;

public class ChannelHelper {

    private static final boolean hasHumeSdk = checkHumeSdk();

    @Nullable
    public static String getChannelSafe(Context context) {
        if (hasHumeSdk) {
            return ChannelUtil.getChannel(context);
        }
        return null;
    }

    // Loads HumeSDK by name to find out whether the SDK is present.
    private static boolean checkHumeSdk() {
        try {
            Class.forName("com.bytedance.hume.readapk.HumeSDK");
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
