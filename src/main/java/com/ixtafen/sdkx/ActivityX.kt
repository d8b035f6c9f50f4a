/*
 * Activity whose getResources returns a ResourcesX built over itself and created lazily.
 */
package com.ixtafen.sdkx

import android.app.Activity
import android.content.res.Resources

@InternalApi
open class ActivityX : Activity() {

    private val resources by lazy {
        ResourcesX(this)
    }

    override fun getResources(): Resources = resources
}
