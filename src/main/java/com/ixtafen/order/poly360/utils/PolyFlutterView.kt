/*
 * Embeds a texture-rendered FlutterFragment in the given container and opens a method channel on
 * the same cached engine. Calls coming from Dart pass their method name to the current
 * MethodHandler. startGradient sends one "init" call that carries the SVG data, the colors and the
 * layout values worked out here. The handler can be swapped or cleared at any time.
 */
package com.ixtafen.order.poly360.utils

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import com.cyvanix.framework.utils.Tools
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView

class PolyFlutterView(activity: AppCompatActivity, @IdRes containerId: Int, private val rotation: Double, engineName: String = "engine") {
    private var handler: MethodHandler? = null
    private val fragment: FlutterFragment = FlutterFragment.withCachedEngine(engineName)
            .renderMode(RenderMode.texture)
            .build<FlutterFragment>()
    /**
     * Vertical anchor sent to Dart: 0.42 on tablets, otherwise 0.52.
     */
    private val centerAnchor = if (Tools.isPad()) 0.42f else 0.52f
    private val channel: MethodChannel

    init {
        // The engine must already be cached under engineName, or the !! throws here.
        val engine = FlutterEngineCache.getInstance().get(engineName)!!
        channel = MethodChannel(engine.dartExecutor, "com.ixtafen/poly360")
        activity.supportFragmentManager.beginTransaction().add(containerId, fragment).commit()
        // Replies success(null) when the handler returns true. It replies notImplemented when the
        // handler returns false or none is set.
        channel.setMethodCallHandler { call, result ->
            handler?.let { h -> if (h.handle(call.method)) return@setMethodCallHandler result.success(null) }
            result.notImplemented()
        }
        fragment.view?.isFocusable = true
    }

    fun setHandler(handler: MethodHandler?) {
        this.handler = handler
    }

    fun startGradient(data: String, colorList: List<Int>, gradientType: String = "linear", translateEnabled: Boolean = true) {
        // Both branches of the inner check call Tools.isPad(), so rotation has no effect here.
        // Example: a phone with translateEnabled sends 0.1, while a tablet or translateEnabled
        // false sends 0.0.
        val translateXRatio = if (!translateEnabled || (if (rotation > 0) Tools.isPad() else Tools.isPad())) 0.0 else 0.1
        Tools.printLog("init")
        channel.invokeMethod("init", mapOf(
                "svg" to data,
                "complete" to false,
                "completeFactor" to 0.98,
                "deviationAngle" to 3.0,
                "gradientType" to gradientType,
                "bgColors" to colorList,
                "singleAngleComplete" to false,
                "centerAnchor" to centerAnchor,
                "rotation" to rotation,
                "hideCompleteOutline" to true,
                "translateXRatio" to translateXRatio
        ))
    }

    fun setFirstFrameListener(listener: FlutterView.FirstFrameListener) {
        // no-op: the listener is not registered anywhere
    }

    fun interface MethodHandler {
        fun handle(method: String): Boolean
    }
}
