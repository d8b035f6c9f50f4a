/*
 * Runs ad load functions per key with growing retry delays on the main handler. enqueue skips when
 * no network is available or the key is already waiting. Otherwise the key's LoadTask runs the
 * function at once on its first schedule and posts later calls after a delay, marking the key
 * queued until the post fires.
 */
package app.ad

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import com.ixtafen.lib.log.IxtafenLog
import sdk.EyewindSdk2

object AdLoadQueue {
  private val loaderMap = mutableMapOf<String, LoadTask>()
  private val queuedKeys = mutableListOf<String>()

  @JvmStatic
  internal val queueKeys get() = queuedKeys

  private fun isNetworkAvailable(): Boolean {
    val context = EyewindSdk2.getContext()
    val systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE)
    val connectivityManager = systemService as? ConnectivityManager ?: return false
    val networkInfo = connectivityManager.activeNetworkInfo
    return networkInfo?.isAvailable == true
  }

  @JvmStatic
  internal fun dequeue(key: String) {
    queuedKeys.remove(key)
  }
  @JvmStatic
  internal fun clearQueue(){
    queuedKeys.clear()
  }

  @JvmStatic
  internal fun enqueue(key: String, function: () -> Unit) {
    if (!isNetworkAvailable()) {
      IxtafenLog.logAdError("【加载队列】:网络异常!")
      return
    }

    if (!queueKeys.contains(key)) {
      // The task is reused, so its retry count keeps rising across enqueue calls for the same key,
      // and cancel drops it so counting restarts at zero.
      val loadTask = loaderMap[key] ?: LoadTask().also { loaderMap[key] = it }
      loadTask.schedule(ActivityManager.handler, key, function)
    } else {
      IxtafenLog.logAdInfo("【加载队列】$key,广告已在加载中!")
    }
  }

  @JvmStatic
  internal fun cancel(key: String) {
    loaderMap.remove(key)
    queueKeys.remove(key)
  }

  private class LoadTask {
    private var retryCount = 0

    /**
     * The delay depends on prior calls. A count of 0 runs at once, then 1 s, 3 s, 5 s, 30 s for
     * counts 4 to 7, 2 min for 8 and 9, 5 min up to 14, 10 min up to 19, and 30 min from 20 on.
     */
    private val retryDelay
      get() = when {
        retryCount == 0 -> 0L
        retryCount < 2 -> 1 * 1000L
        retryCount < 3 -> 3 * 1000L
        retryCount < 4 -> 5 * 1000L
        retryCount < 8 -> 30 * 1000L
        retryCount < 10 -> 2 * 60 * 1000L
        retryCount < 15 -> 5 * 60 * 1000L
        retryCount < 20 -> 10 * 60 * 1000L
        else -> 30 * 60 * 1000L
      }

    fun schedule(handler: Handler, key: String, function: () -> Unit) {
      val delayMillis = retryDelay
      if (retryCount == 0) {
        IxtafenLog.logAdInfo("【加载队列】$key,广告加载中!")
      } else {
        IxtafenLog.logAdInfo("【加载队列】$key,广告重试加载中：重试次数=$retryCount,等待时间=${delayMillis}")
      }

      if (delayMillis == 0L) {
        retryCount++
        function.invoke()
      } else {
        queueKeys.add(key)
        retryCount++
        handler.postDelayed({
          // Removing the key before invoking lets the function enqueue the same key again.
          queueKeys.remove(key)
          function.invoke()
        }, delayMillis)
      }
    }
  }
}
