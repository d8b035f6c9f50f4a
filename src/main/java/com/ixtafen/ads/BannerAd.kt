/*
 * Manages one banner view for an ad unit: it builds the view, loads it, attaches it to an
 * activity's content view, and hides or removes it. The view's listener forwards load, failure,
 * show, click and close events to the AdListener and schedules a reload after each failure. On the
 * "mmy" channel, a close also tears the view down and records the close time. show() refuses with
 * FAIL during the post-close cooldown; otherwise it builds the view if needed, attaches it on the
 * UI thread when it has no parent, and applies the current gravity. In single-activity mode one
 * view is built up front and is hidden rather than destroyed; otherwise hideBanner destroys it and
 * the next show builds a new one.
 */
package com.ixtafen.ads

import android.app.Activity
import android.graphics.Color
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.anythink.banner.api.ATBannerListener
import com.anythink.banner.api.ATBannerView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

internal class BannerAd(private val activity: Activity, private val adUnitId: String,
                      private val listener: AdListener) : BaseAd(activity, adUnitId, listener) {

  /**
   * Parsed with toBoolean, so only a value equal to "true", ignoring case, turns on
   * single-activity mode.
   */
  private val singleActivity = getConfigString("sdkX_single_activity").toBoolean()
  private val ad = Ad(AdType.BANNER, "topon", adUnitId)

  /**
   * Only on this channel does a close detach and destroy the banner view.
   */
  private val mmyChannel = SdkX.channel == "mmy"

  /**
   * Built eagerly in single-activity mode so one view is reused across show and hide calls;
   * otherwise it stays null until show builds one.
   */
  private var bannerView: ATBannerView? =
      if (singleActivity) createBannerView(currentActivity()) else null
  // After a close the banner is not shown again for three minutes
  private val isCooldownOver get() = SystemClock.elapsedRealtime() - lastCloseTime >= 180000L
  /**
   * Starting an hour back puts the first show past the cooldown: now minus -3600000 is at least
   * 3600000, which exceeds 180000.
   */
  private var lastCloseTime = -3600000L
  /**
   * Set by onBannerLoaded and cleared whenever a new view is built; isLoaded reports it.
   */
  private var loaded = false
  /**
   * Replaced by updateGravity, which always adds CENTER to the caller's value.
   */
  private var gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
  /**
   * Runs with the handler as receiver so the listener can post delayed retries and teardown work
   * on it. loaded is reset because the new view has no ad yet.
   */
  private fun createBannerView(activity: Activity): ATBannerView = with(handler) {
    loaded = false
    ATBannerView(activity).apply {
      setPlacementId(adUnitId)
      // Height is a fixed share of the screen width: a 1080-pixel-wide screen gives 1080 / 6.4 =
      // 168.75, truncated to 168 pixels.
      layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          (activity.resources.displayMetrics.widthPixels / 6.4f).toInt()).apply {
        gravity = this@BannerAd.gravity
      }
      setBannerAdListener(object : ATBannerListener {
        // Each view's listener keeps its own counter, so a replacement view starts its backoff
        // over.
        private var retryCount = initialRetryCount
        override fun onBannerLoaded() {
          loaded = true
          // A success resets the backoff, so the next failure waits from the initial delay again.
          retryCount = initialRetryCount
          listener.onAdLoaded(ad)
        }

        override fun onBannerFailed(adError: AdError) {
          listener.onAdFailedToLoad(ad, Exception("msg:" + adError.fullErrorInfo))
          // Retry with an exponentially growing delay, capped by maxRetryCount
          val delayMillis = TimeUnit.SECONDS.toMillis(
              2.0.pow(min(maxRetryCount, retryCount++)).toLong())
          // The post-increment means the current count is the exponent: a count of 3 waits 2^3 = 8
          // seconds, and once the count passes maxRetryCount every wait stays at 2^maxRetryCount
          // seconds.
          this@with.postDelayed({
            // Skips the reload if a load is already running, for example one started by
            // loadIfIdle, so retries do not stack loads.
            if (!checkAdStatus().isLoading) {
              loadAd()
            }
          }, delayMillis)
        }

        override fun onBannerClicked(entity: ATAdInfo) {
          listener.onAdClicked(ad.toAd(entity))
        }

        // Each impression is reported as both shown and revenue. The background change goes
        // through runOnUiThread so the view is touched only on the UI thread.
        override fun onBannerShow(entity: ATAdInfo) {
          listener.onAdShown(ad.toAd(entity))
          listener.onAdRevenue(ad.toAd(entity))
          activity.runOnUiThread {
            bannerView?.setBackgroundColor(Color.WHITE)
          }
        }

        // On other channels only the close is forwarded, and the view stays attached.
        override fun onBannerClose(entity: ATAdInfo) {
          listener.onAdClosed(ad.toAd(entity))
          if (mmyChannel) {
            // Clearing the listener stops this destroyed view's later callbacks from reaching this
            // object.
            setBannerAdListener(null)
            if (parent != null) {
              this@with.post {
                visibility = View.GONE
                (parent as? ViewGroup)?.removeView(this@apply)
                destroy()
                // This timestamp starts the cooldown that show checks.
                lastCloseTime = SystemClock.elapsedRealtime()
                if (singleActivity) {
                  // The rebuild is posted again so it runs after this teardown finishes. The new
                  // view is loaded but is not attached until the next show.
                  this@with.post {
                    bannerView = createBannerView(currentActivity()).also {
                      it.loadAd()
                    }
                  }
                } else {
                  // Without single-activity mode, the next show builds and loads a fresh view.
                  bannerView = null
                }
              }
            }
          }
        }

        // An auto-refresh counts as a new impression, so shown and revenue events fire again.
        override fun onBannerAutoRefreshed(entity: ATAdInfo) {
          onBannerShow(entity)
        }

        // Refresh failures are not reported to the listener and start no retry.
        override fun onBannerAutoRefreshFail(adError: AdError) {
        }
      })
    }
  }

  override fun show(callback: ((AdResult) -> Unit)?) {
    if (isCooldownOver) {
      // In single-activity mode the view attaches to the constructor's activity; otherwise it
      // attaches to whatever currentActivity returns.
      with(if (singleActivity) activity else currentActivity()) {
        // A newly built view starts loading at once; an existing view is reused as it is.
        val banner = bannerView ?: createBannerView(currentActivity()).also {
          bannerView = it
          loadIfIdle()
        }
        // Gravity is read once here, so the UI-thread block applies the value current at the time
        // of the call.
        val bannerGravity = gravity
        runOnUiThread {
          banner.apply {
            val p = layoutParams as FrameLayout.LayoutParams
            // The view is attached only once. A view that already has a parent only gets its
            // gravity refreshed and is made visible again, for example after hideBannerView.
            if (parent == null) {
              p.gravity = bannerGravity
              addContentView(this, p)
              bringToFront()
              logEvent("banner attach")
            }
            // Reassigning layoutParams requests a new layout, so the changed gravity takes effect.
            if (p.gravity != bannerGravity) {
              p.gravity = bannerGravity
              layoutParams = p
            }
            visibility = View.VISIBLE
          }
        }
      }
      // COMPLETE is reported once the UI work is queued, not when an ad has loaded or appeared.
      callback?.invoke(AdResult.COMPLETE)
    } else {
      callback?.invoke(AdResult.FAIL)
    }
  }

  fun isLoaded() = loaded

  /**
   * Used when show builds a new view; does nothing when no view exists.
   */
  fun loadIfIdle() {
    bannerView?.takeIf { !it.checkAdStatus().isLoading }?.apply { loadAd() }
  }

  fun updateGravity(g: Int) {
    // Adding CENTER before the comparison means repeated calls with the same g count as unchanged.
    val actualGravity = g or Gravity.CENTER
    val gravityChanged = actualGravity != gravity
    gravity = actualGravity
    // If show fails during the cooldown, the new gravity is still applied to an existing view, so
    // the banner is positioned correctly when it next appears.
    show { result ->
      if (gravityChanged && result == AdResult.FAIL && bannerView != null) {
        activity.runOnUiThread {
          val view = bannerView!!
          val p = view.layoutParams as FrameLayout.LayoutParams
          p.gravity = gravity
          view.layoutParams = p
        }
      }
    }
  }

  fun hideBanner() {
    // Single-activity mode only hides the view so it can be reused; otherwise the view is
    // detached, destroyed and dropped.
    if (singleActivity) {
      activity.runOnUiThread { hideBannerView() }
    } else {
      bannerView?.let {
        this.activity.runOnUiThread {
          removeBannerView()
        }
      }
    }
  }

  private fun hideBannerView() {
    bannerView?.visibility = View.GONE
  }

  private fun removeBannerView() {
    bannerView?.apply {
      (parent as ViewGroup?)?.removeView(bannerView)
      setBannerAdListener(null)
      destroy()
    }
    // Cleared so the next show creates and loads a new view.
    bannerView = null
  }
}
