/*
 * Reports activity resume and pause to Umeng's MobclickAgent so its analytics follow which
 * activity is in front.
 */
package com.ixtafen.ads

import android.app.Activity
import com.umeng.analytics.MobclickAgent

class UmengLifecycleCallbacks : EmptyActivityLifecycleCallbacks() {
  override fun onActivityResumed(activity: Activity) {
    MobclickAgent.onResume(activity)
  }

  override fun onActivityPaused(activity: Activity) {
    MobclickAgent.onPause(activity)
  }
}
