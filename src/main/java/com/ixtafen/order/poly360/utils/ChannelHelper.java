package com.ixtafen.order.poly360.utils;

import android.content.Context;

import androidx.annotation.Nullable;

import com.bytedance.hume.readapk.HumeSDK;

public class ChannelHelper {

    /**
     * Checked once when the class loads.
     */
    private static final boolean hasHumeSdk = checkHumeSdk();

    @Nullable
    public static String getChannelSafe(Context context) {
        if (hasHumeSdk) {
            return ChannelUtil.getChannel(context);
        }
        return null;
    }

    // Touches HumeSDK to find out whether the SDK is present.
    private static boolean checkHumeSdk() {
        try {
            String value = HumeSDK.TAG;
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
