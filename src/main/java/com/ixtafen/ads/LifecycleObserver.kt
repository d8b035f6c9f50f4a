/*
 * Sends a hot-launch counting event when a lifecycle owner starts again after being stopped. It
 * measures the gap with elapsed realtime, so wall-clock changes do not affect it.
 */
package com.ixtafen.ads

import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.ixtafen.sdkx.EventEndPoint

internal class LifecycleObserver : LifecycleEventObserver {
  /**
   * Long.MAX_VALUE makes the difference negative, so a first start, or a repeated start with no
   * stop in between, counts nothing.
   */
  private var lastStopTime = Long.MAX_VALUE
  override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    when (event) {
      Lifecycle.Event.ON_START -> {
        // Counts a hot launch when the app returns after at least three seconds in background
        if (SystemClock.elapsedRealtime() - lastStopTime >= 3000) {
          // Reset so one stop yields at most one hot launch.
          lastStopTime = Long.MAX_VALUE
          SdkX.trackEvent(EventEndPoint.YF, "counting", mapOf("target_key" to "hot_launch"))
        }
      }
      Lifecycle.Event.ON_STOP -> {
        lastStopTime = SystemClock.elapsedRealtime()
      }
      else -> {}
    }
  }
}
