/*
 * Records foreground state in StatePool from lifecycle events. On resume and on pause it stores
 * the current time under "resumeTime" and sets "foreground". On pause it first flushes the
 * use-time and session-time values.
 */
package com.ixtafen.pool

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import state.SessionTimeValue
import state.UseTimeValue

internal class BindApplicationObserver : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                StatePool.setValue("resumeTime", System.currentTimeMillis())
                StatePool.setValue("foreground", true)
            }

            Lifecycle.Event.ON_PAUSE -> {
                UseTimeValue.flush()
                SessionTimeValue.flush()
                StatePool.setValue("resumeTime", System.currentTimeMillis())
                StatePool.setValue("foreground", false)
            }

            else -> {}
        }
    }
}
