/*
 * Tracks the app's activities from lifecycle hooks that callers must forward. onCreate pushes an
 * activity onto a stack and makes it current. onResume and onPause move a resumed counter that
 * defines foreground. onStop either treats a finishing activity as destroyed or, once nothing is
 * resumed, clears the ad load queue, and onDestroy removes the activity from the stack. Both
 * accessors discard a stored activity that is finishing or destroyed instead of returning it.
 */
package app.ad

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.ixtafen.lib.log.IxtafenLog
import java.util.Stack

@SuppressLint("StaticFieldLeak")
object ActivityManager {
  private const val TAG = "ActivityManager"

  private val activityStack = Stack<Activity>()
  private val mainHandler = Handler(Looper.getMainLooper())
  private var currentActivity: Activity? = null
  /**
   * onResume increments this and onPause decrements it, and isForeground is true only while it is
   * above zero, so the two hooks must arrive in pairs.
   */
  private var resumedCount = 0
  @JvmStatic
  val isForeground get() = resumedCount > 0

  @JvmStatic
  val handler get() = mainHandler

  @JvmStatic
  val homeActivity: Activity?
    get() = if (activityStack.isEmpty()) {
      IxtafenLog.logLibError(TAG, "getHomeActivity:null")
      null
    } else {
      // Stack.last() is the most recently pushed entry. A finishing or destroyed entry is removed
      // and null is returned, without falling back to the entry below it.
      activityStack.last().takeIf { !it.isFinishing && !it.isDestroyed } ?: run {
        activityStack.remove(activityStack.last())
        IxtafenLog.logLibError(TAG, "getHomeActivity:isDestroyed")
        null
      }
    }

  @JvmStatic
  val nowActivity: Activity?
    get() = currentActivity?.takeIf { !it.isFinishing && !it.isDestroyed } ?: run {
      if (currentActivity != null) {
        currentActivity = null
        IxtafenLog.logLibError(TAG, "getNowActivity:isDestroyed")
      } else {
        IxtafenLog.logLibError(TAG, "getNowActivity:null")
      }
      null
    }

  private fun Activity.getTag(): String {
    return javaClass.simpleName + "(" + hashCode() + ")"
  }

  @JvmStatic
  fun onCreate(activity: Activity) {
    IxtafenLog.logLibInfo(TAG, "onCreate:${activity.getTag()}")
    currentActivity = activity
    activityStack.push(activity)
    when {
      activityStack.size > 1 -> {
        val homeActivity = activityStack.last()
        if (homeActivity.isFinishing || homeActivity.isDestroyed) {
          onDestroy(homeActivity)
        }
      }
    }
  }

  @JvmStatic
  fun onDestroy(activity: Activity) {
    // An unknown or already removed activity is ignored, so a second call for the same activity
    // (as from onStop and then a real destroy) does nothing.
    if (!activityStack.contains(activity)) return
    IxtafenLog.logLibInfo(TAG, "onDestroy:${activity.getTag()}")
    activityStack.remove(activity)
    if (activityStack.isEmpty()) {
      IxtafenLog.logLibInfo(TAG, "exit")
      currentActivity = null
      // Once the stack is empty, pending main-thread messages with code 0 are dropped.
      mainHandler.removeMessages(0)
    }
  }

  @JvmStatic
  fun onPause(activity: Activity) {
    IxtafenLog.logLibInfo(TAG, "onPause:${activity.getTag()}")
    resumedCount--
  }

  @JvmStatic
  fun onResume(activity: Activity) {
    IxtafenLog.logLibInfo(TAG, "onResume:${activity.getTag()}")
    currentActivity = activity
    resumedCount++
  }

  @JvmStatic
  fun onStop(activity: Activity) {
    IxtafenLog.logLibInfo(TAG, "onStop:${activity.getTag()}===isFinishing:${activity.isFinishing}")
    when {
      activity.isFinishing -> onDestroy(activity)
      !isForeground -> {
        IxtafenLog.logLibInfo("ActivityManager", "to background!")
        mainHandler.removeMessages(0)
        AdLoadQueue.clearQueue()
      }
    }
  }

  fun Activity.toHashKey(): String = hashCode().toString()
}
