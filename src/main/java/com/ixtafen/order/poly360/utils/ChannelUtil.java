/*
 * Pass-through that asks HumeSDK for the channel of a context; ChannelHelper calls it only after
 * the SDK class loads.
 */
package com.ixtafen.order.poly360.utils;

import android.content.Context;

import com.bytedance.hume.readapk.HumeSDK;

public class ChannelUtil {
    public static String getChannel(Context context) {
        return HumeSDK.getChannel(context);
    }
}
