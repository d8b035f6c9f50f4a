/*
 * Subclass of AnalyticsManager, built with no listener holder, that reacts to activity lifecycle
 * callbacks: every callback logs its name and the activity's simple class name to the debug
 * logger, and pause and resume are also passed to MobclickAgent.
 */
package com.ixtafen.event.analytics

import android.app.Activity
import com.umeng.analytics.MobclickAgent
import k0.DebugLogger

internal class ActivityAnalyticsTracker protected constructor() : AnalyticsManager(null) {
  companion object {
  }

  override fun onCreate(activity: Activity) {
    DebugLogger.getInstance()?.log("onCreate", activity.javaClass.simpleName)
  }

  override fun onDestroy(activity: Activity) {
    DebugLogger.getInstance()?.log("onDestroy", activity.javaClass.simpleName)
  }

  override fun onPause(activity: Activity) {
    DebugLogger.getInstance()?.log("onPause", activity.javaClass.simpleName)
    // This is the same gate logUmeng uses for direct MobclickAgent calls, so under sdkX routing no
    // Umeng pause or resume call is made.
    if (isUmengEnabled && !isSdkxRouting) {
      MobclickAgent.onPause(activity)
    }
  }

  override fun onResume(activity: Activity) {
    DebugLogger.getInstance()?.log("onResume", activity.javaClass.simpleName)
    if (isUmengEnabled && !isSdkxRouting) {
      MobclickAgent.onResume(activity)
    }
  }
}
