/*
 * Screen queries used for layout: orientation, large screen size class and status-bar height.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.content.res.Configuration

internal object PolicyUtils {
    /**
     * Any orientation except landscape counts as portrait, an undefined one included.
     */
    fun isPortrait(context: Context): Boolean =
        context.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE

    /**
     * Large and extra-large size classes count as tablets.
     */
    fun isTablet(context: Context): Boolean =
        context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE

    fun getStatusBarHeight(context: Context): Int {
        // Looks the platform dimension up by name and falls back to 0 when the id is not found.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
