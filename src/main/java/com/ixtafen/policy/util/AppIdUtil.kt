package com.ixtafen.policy.util

import android.content.Context
import android.content.pm.PackageManager

internal object AppIdUtil {
    /** The app id from the manifest meta-data sdkX_ixtafen_app_id, null when absent. */
    fun getAppId(context: Context): String? = try {
        // toString keeps numeric meta-data values, which the manifest stores as numbers, usable as
        // an id.
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get("sdkX_ixtafen_app_id")?.toString()
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
