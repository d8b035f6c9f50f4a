/*
 * Application whose getResources returns a ResourcesX over itself, created lazily on first use.
 */
package com.ixtafen.sdkx

import android.app.Application
import android.content.res.Resources

@InternalApi
open class AppX : Application() {

    private val resources by lazy {
        ResourcesX(this)
    }

    override fun getResources(): Resources = resources
}
