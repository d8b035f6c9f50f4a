/*
 * Builds a texture-rendered FlutterFragment tied to the engine cached under the id "engine", which
 * must already be in FlutterEngineCache.
 */
package com.ixtafen.order.poly360.utils

import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode

object FragmentFactory {
    fun createFragment(): FlutterFragment = FlutterFragment.withCachedEngine("engine")
            .renderMode(RenderMode.texture)
            .build<FlutterFragment>()
}
