/*
 * Wraps a TopOn ATInterstitial, passing its events to the AdListener and each show's outcome to
 * the caller through BaseAd's pending callback. show accepts a request only when the SDK has an ad
 * and, on the mmy channel, 180 seconds have passed since the last accepted show. Otherwise the
 * callback gets FAIL at once. Nothing loads until load is first called; after that, close, show
 * errors and failed loads all trigger a reload.
 */
package com.ixtafen.ads

import android.app.Activity
import android.os.SystemClock
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.interstitial.api.ATInterstitialListener
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class TopOnInterstitialAd(private val activity: Activity, private val adUnitId: String, private val listener: AdListener) : BaseAd(activity, adUnitId, listener) {
	private val ad = Ad(AdType.INTERSTITIAL, "topon", adUnitId)
	private var isMmyChannel = SdkX.channel == "mmy"
	private var lastShownTime = -3600 * 1000L // 初始值保证首次可显示；mmy 渠道两次插屏之间至少间隔 3 分钟
	private val interstitial = ATInterstitial(activity, adUnitId)

	init {
		interstitial.setAdListener(object : ATInterstitialListener {
			private var retryCount = initialRetryCount

			override fun onInterstitialAdClicked(atAdInfo: ATAdInfo) {
				listener.onAdClicked(ad.toAd(atAdInfo))
			}

			override fun onInterstitialAdClose(atAdInfo: ATAdInfo) {
				// Posted rather than run inline, so the reload starts after this close callback
				// has returned.
				handler.post { load() }
				listener.onAdClosed(ad.toAd(atAdInfo))
				deliverResult(AdResult.COMPLETE)
			}

			override fun onInterstitialAdVideoEnd(atAdInfo: ATAdInfo) {
			}

			override fun onInterstitialAdLoadFail(adError: AdError) {
				// Exponential backoff: retryCount starts at 2, so the delays are 4 s, 8 s, 16 s
				// and so on, capped at 2^7 = 128 s. A successful load resets the count.
				val millis = TimeUnit.SECONDS.toMillis(2.0.pow(min(maxRetryCount, retryCount++)).toLong())
				handler.postDelayed({
					load()
				}, millis)
				listener.onAdFailedToLoad(ad, Exception(adError.fullErrorInfo))
			}

			override fun onInterstitialAdLoaded() {
				retryCount = initialRetryCount
				listener.onAdLoaded(ad)
			}

			override fun onInterstitialAdVideoError(adError: AdError) {
				listener.onAdFailedToShow(ad, Exception(adError.fullErrorInfo))
				deliverResult(AdResult.FAIL)
				handler.post { load() }
			}

			override fun onInterstitialAdShow(atAdInfo: ATAdInfo) {
				listener.onAdShown(ad.toAd(atAdInfo))
				listener.onAdRevenue(ad.toAd(atAdInfo))
			}

			override fun onInterstitialAdVideoStart(atAdInfo: ATAdInfo) {
			}
		})
	}

	override fun show(callback: ((AdResult) -> Unit)?) {
		if (isReady()) {
			// Recorded when the request is accepted, before the SDK displays anything, so a show
			// that later fails still starts the mmy interval.
			lastShownTime = SystemClock.elapsedRealtime()
			activity.runOnUiThread { showOnUiThread(callback) }
		} else {
			callback?.invoke(AdResult.FAIL)
		}
	}

	private fun showOnUiThread(callback: ((AdResult) -> Unit)?) {
		// Set before show, so a close event raised synchronously inside show finds the callback.
		pendingCallback = callback
		interstitial.show(currentActivity())
	}

	fun isReady(): Boolean {
		// Example on mmy: a show accepted at elapsed 1,000,000 ms allows the next one from
		// 1,180,000 ms, and only if isAdReady is also true.
		return (!isMmyChannel || SystemClock.elapsedRealtime() - lastShownTime >= 180 * 1000L) && interstitial.isAdReady
	}

	fun load() {
		// Skips the request while one is in flight, so the several reload paths cannot stack
		// duplicate loads.
		if (!interstitial.checkAdStatus().isLoading) {
			interstitial.load()
		}
	}
}
