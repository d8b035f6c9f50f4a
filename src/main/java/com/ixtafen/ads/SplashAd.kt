/*
 * Shows a splash ad inside a full-screen FrameLayout laid over the given activity, and shows it
 * again when the app returns from the background. One ATSplashAdListener handles loading, retry
 * and dismissal. Dismissal reloads the next ad and runs a one-shot close action. Setup, loading
 * and readiness all require validUnit to be false.
 */
package com.ixtafen.ads

import android.app.Activity
import android.graphics.Color
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.splashad.api.ATSplashAd
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashAdListener
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class SplashAd(
  private val activity: Activity,
  adUnitId: String,
  private val listener: AdListener,
) : BaseAd(activity, adUnitId, listener), LifecycleEventObserver {
  private val ad = Ad(AdType.SPLASH, SdkX.channel, adUnitId)
  private val layout = FrameLayout(activity)
  private val splashAd: ATSplashAd
  /**
   * Set on process ON_STOP and consumed on the next ON_START. Only a return from the background
   * can therefore trigger a splash, never the first start.
   */
  private var pendingReload = false

  private var closeAction: (() -> Unit)? = null

  init {
    // The view is added through handler, so it is attached after construction finishes.
    if (!validUnit) {
      handler.post {
        activity.addContentView(layout, FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.MATCH_PARENT,
        ))
      }
      ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }
    splashAd = ATSplashAd(activity, adUnitId, object : ATSplashAdListener {
      private var currentRetry = initialRetryCount

      override fun onAdLoaded(isTimeout: Boolean) {
        currentRetry = initialRetryCount
        listener.onAdLoaded(ad)
      }

      override fun onNoAdError(adError: AdError) {
        // Retry with exponential backoff, capped by maxRetryCount
        val delay = TimeUnit.SECONDS.toMillis(
          2.0.pow(min(maxRetryCount, currentRetry++)).toLong()
        )
        handler.postDelayed({ load() }, delay)
        listener.onAdFailedToLoad(ad, Exception(adError.fullErrorInfo))
      }

      override fun onAdLoadTimeout() {
      }

      override fun onAdShow(atAdInfo: ATAdInfo) {
        // The layout turns white while an ad is up and goes back to transparent on dismiss.
        layout.setBackgroundColor(Color.WHITE)
        listener.onAdShown(ad.toAd(atAdInfo))
        listener.onAdRevenue(ad.toAd(atAdInfo))
      }

      override fun onAdClick(atAdInfo: ATAdInfo) {
        listener.onAdClicked(ad.toAd(atAdInfo))
      }

      override fun onAdDismiss(atAdInfo: ATAdInfo?, extraInfo: ATSplashAdExtraInfo?) {
        if (extraInfo != null) {
          extraInfo.atSplashEyeAd?.destroy()
        }
        // The close action is cleared after one call, so it fires for a single dismissal only.
        handler.post {
          layout.setBackgroundColor(Color.TRANSPARENT)
          load()
          closeAction?.invoke()
          closeAction = null
        }
        // Without an ATAdInfo, the closed event carries the plain base Ad.
        if (atAdInfo != null) {
          listener.onAdClosed(ad.toAd(atAdInfo))
        } else {
          listener.onAdClosed(ad)
        }
      }
    })
  }

  override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    // Show the splash again when the app returns from the background
    when (event) {
      Lifecycle.Event.ON_START -> {
        if (pendingReload) {
          // A set suppression flag skips exactly one foreground splash and is cleared here.
          if (isSplashSuppressed()) {
            setSplashSuppressed(false)
          } else {
            Ads.showSplashIfAvailable()
          }
        }
        pendingReload = false
      }
      Lifecycle.Event.ON_STOP -> {
        pendingReload = true
      }
      else -> {}
    }
  }

  fun isReady(): Boolean {
    return !validUnit && splashAd.isAdReady
  }

  fun load() {
    if (validUnit) return

    // Old ad views are removed before loading, so the next show renders into an empty container.
    clearLayoutOnUiThread()
    splashAd.loadAd()

  }

  private fun clearLayoutOnUiThread() {
    activity.runOnUiThread {
      layout.removeAllViews()
    }
  }

  fun showWithCloseAction(action: () -> Unit) {
    closeAction = action
    show()
  }

  fun showDelayed(delayMillis: Long) {
    handler.postDelayed({
      // Readiness is checked when the delay ends, not when the call is scheduled. If the ad is not
      // ready then, nothing is shown or retried.
      if (isReady()) {
        show()
      }
    }, delayMillis)
  }

  override fun show(callback: ((AdResult) -> Unit)?) {
    // The splash's own activity must be in front, because the layout is attached only there.
    // COMPLETE is reported as soon as showing starts, not on dismissal.
    if (isReady() && currentActivity() == activity) {
      activity.runOnUiThread {
        layout.bringToFront()
        splashAd.show(activity, layout)
      }
      callback?.invoke(AdResult.COMPLETE)
    } else {
      callback?.invoke(AdResult.FAIL)
    }
  }
}
