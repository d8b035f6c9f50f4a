/*
 * Wraps an ATRewardVideoAd that loads ads, retries failed loads with growing delays, and reloads
 * after every show. It turns the platform's callbacks into AdListener events and one AdResult per
 * show. The listener object keeps both the retry counter and whether the current show has earned a
 * reward.
 */
package com.ixtafen.ads

import android.app.Activity
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class RewardVideoAd(
  private val activity: Activity,
  private val adUnitId: String,
  private val listener: AdListener,
) : BaseAd(activity, adUnitId, listener) {
  private val ad = Ad(AdType.VIDEO, "topon", adUnitId)
  private val rewardVideoAd = ATRewardVideoAd(activity, adUnitId).apply {
    setAdListener(object : ATRewardVideoListener {
      // This is the retry exponent. It is reset on each successful load so that backoff starts
      // over.
      private var currentRetry = initialRetryCount
      private var rewarded = false

      override fun onRewardedVideoAdLoaded() {
        currentRetry = initialRetryCount
        listener.onAdLoaded(ad)
      }

      override fun onRewardedVideoAdFailed(adError: AdError) {
        // Retry with exponential backoff, capped by maxRetryCount
        val delay = TimeUnit.SECONDS.toMillis(
          2.0.pow(min(maxRetryCount, currentRetry++)).toLong()
        )
        // The exponent is read before it is incremented. With currentRetry at 3 and below the cap,
        // the wait is 8000 ms and the next failure waits 16000 ms. Past the cap, the wait stays at
        // 2^maxRetryCount seconds.
        handler.postDelayed({ this@RewardVideoAd.load() }, delay)
        listener.onAdFailedToLoad(ad, Exception(adError.fullErrorInfo))
      }

      override fun onRewardedVideoAdPlayStart(atAdInfo: ATAdInfo) {
        // The start of playback counts as both the impression and the revenue event.
        listener.onAdShown(ad.toAd(atAdInfo))
        listener.onAdRevenue(ad.toAd(atAdInfo))
      }

      override fun onRewardedVideoAdPlayEnd(atAdInfo: ATAdInfo) {
      }

      override fun onRewardedVideoAdPlayFailed(adError: AdError, atAdInfo: ATAdInfo) {
        listener.onAdFailedToShow(ad.toAd(atAdInfo), Exception(adError.fullErrorInfo))
        rewarded = false
        deliverResult(AdResult.FAIL)
        handler.post { this@RewardVideoAd.load() }
      }

      override fun onRewardedVideoAdClosed(atAdInfo: ATAdInfo) {
        listener.onAdClosed(ad.toAd(atAdInfo))
        // The result is chosen before rewarded is cleared: REWARD if onReward fired during this
        // show, otherwise COMPLETE.
        deliverResult(if (rewarded) AdResult.REWARD else AdResult.COMPLETE)
        rewarded = false
        handler.post { this@RewardVideoAd.load() }
      }

      override fun onRewardedVideoAdPlayClicked(atAdInfo: ATAdInfo) {
        listener.onAdClicked(ad.toAd(atAdInfo))
      }

      override fun onReward(atAdInfo: ATAdInfo) {
        rewarded = true
        listener.onAdRewarded(ad.toAd(atAdInfo))
      }

    })
  }

  val isReady: Boolean
    get() = rewardVideoAd.isAdReady

  fun load() {
    // Skipping while a load is in flight stops the retry and post-show reloads from starting a
    // second request.
    if (!rewardVideoAd.checkAdStatus().isLoading) {
      rewardVideoAd.load()
    }
  }

  override fun show(callback: ((AdResult) -> Unit)?) {
    if (isReady) {
      pendingCallback = callback
      rewardVideoAd.show(currentActivity())
    } else {
      callback?.invoke(AdResult.FAIL)
    }
  }
}
