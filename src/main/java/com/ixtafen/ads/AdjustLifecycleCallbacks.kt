/*
 * Forwards activity resume and pause to Adjust so its session tracking follows the foreground
 * activity.
 */
package com.ixtafen.ads

import android.app.Activity
import com.adjust.sdk.Adjust

class AdjustLifecycleCallbacks : EmptyActivityLifecycleCallbacks() {
  override fun onActivityResumed(activity: Activity) {
    Adjust.onResume()
  }

  override fun onActivityPaused(activity: Activity) {
    Adjust.onPause()
  }
}
