/*
 * AppCompatActivity whose getResources returns a ResourcesX wrapper over itself, created lazily on
 * first call.
 */
package com.ixtafen.sdkx

import android.content.res.Resources
import androidx.appcompat.app.AppCompatActivity

@InternalApi
open class ActivityXCompat : AppCompatActivity() {

    private val resources by lazy {
        ResourcesX(this)
    }

    override fun getResources(): Resources = resources
}
