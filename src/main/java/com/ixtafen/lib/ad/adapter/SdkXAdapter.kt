/*
 * Bridges the sdkX SDK's ads object to the BaseAdAdapter contract. Show calls check ads.hasAd
 * where they need it and forward to ads. SDK ad events come back through AdEventListener, which
 * turns each Ad into an AdInfo and passes it to innerListener. init registers that listener, so
 * events reach innerListener only after init has run. The SDK launch flow starts at most once per
 * adapter instance, on the first activity that qualifies.
 */
package com.ixtafen.lib.ad.adapter

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup

import com.applovin.mediation.MaxAd
import com.ixtafen.lib.ad.info.AdInfo
import com.ixtafen.lib.ad.info.SceneInfo
import com.ixtafen.lib.core.manager.SdkPresenceChecker
import com.ixtafen.lib.log.IxtafenLog
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.NativeAdParams
import com.ixtafen.sdkx.ads
import com.ixtafen.sdkx.sdkX
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle

import options.AdOptions
import debug.DebugState

open class SdkXAdapter : BaseAdAdapter() {

    companion object

    private var active = true
    /**
     * Set once the launch flow has started, so later activities never start it again.
     */
    private var launched = false

    override fun init(app: Application) {
        // Each call registers a new AdEventListener, and with it a fresh reward flag.
        ads.setAdListener(AdEventListener())
    }

    /**
     * The first screen created after the player's consent starts the SDK's launch flow with its
     * default steps (policy, real-name check, game time; then the ad network and the update check);
     * a step that stops the flow, such as the health tips' exit, closes that screen.
     */
    override fun onCreate(activity: Activity) {
        // Only an AppCompatActivity whose lifecycle is still INITIALIZED qualifies. Activities
        // already past that state are skipped and leave launched false.
        if (!launched && activity is AppCompatActivity && activity.lifecycle.currentState == Lifecycle.State.INITIALIZED) {
            launched = true
            // launched is set before launchFlow runs, so a nested onCreate during the flow cannot
            // start a second one. If the flow does not pass, this activity is finished.
            sdkX.launchFlow(activity) { _, passed -> if (!passed) activity.finish() }
        }
    }

    override fun onResume(activity: Activity) {

    }

    override fun onPause(activity: Activity) {

    }

    override fun onDestroy(activity: Activity) {

    }

    override fun getName(): String = "SdkX"

    override fun showSplash(context: Context, root: ViewGroup?, sceneInfo: SceneInfo): Boolean {
        if (!ads.hasAd(AdType.SPLASH)) return false
        ads.showAd(AdType.SPLASH) {
        }
        // Reports success once a splash ad is available; the splash result callback is ignored.
        return true
    }

    override fun showBanner2(context: Context, root: ViewGroup?, sceneInfo: SceneInfo): Boolean {
        when {
            // A gravity entry routes to ads.showBanner. Its value must be a numeric string: for
            // example, "80" gives 80, which is Gravity.BOTTOM. A null value falls back to
            // Gravity.BOTTOM, and a non-numeric string throws NumberFormatException.
            sceneInfo.paramMap.containsKey("gravity") -> {
                val gravity = (sceneInfo.paramMap["gravity"] as String?)?.toInt() ?: Gravity.BOTTOM
                ads.showBanner(gravity)
            }
            else -> ads.showAd(AdType.BANNER)
        }
        // Reports true whichever branch ran, without checking that a banner was available.
        return true
    }

    override fun isInterstitialReady(context: Context) = ads.hasAd(AdType.INTERSTITIAL)

    override fun isVideoReady(context: Context) = ads.hasAd(AdType.VIDEO)

    /**
     * Returns false without calling the SDK when no interstitial is loaded. Otherwise it shows the
     * ad and ignores the result callback.
     */
    override fun showInterstitial(context: Context, sceneInfo: SceneInfo) = when {
        ads.hasAd(AdType.INTERSTITIAL) -> {
            ads.showAd(AdType.INTERSTITIAL) {}
            true
        }
        else -> false
    }

    /**
     * Same pattern as showInterstitial, applied to video ads.
     */
    override fun showVideo(context: Context, sceneInfo: SceneInfo) = when {
        ads.hasAd(AdType.VIDEO) -> {
            ads.showAd(AdType.VIDEO) {}
            true
        }
        else -> false
    }

    override fun hideNative2(context: Context, sceneInfo: SceneInfo) {
        // The scene is not used to pick a native ad; ads hides whatever native ad it shows.
        ads.hideNative()
    }

    /**
     * Priority is the banner height that ads reports at call time.
     */
    override fun getPriority(context: Context): Int {
        return ads.getBannerHeight()
    }

    override fun isSplashReady(context: Context) = ads.hasAd(AdType.SPLASH)

    /**
     * Same check as isInterstitialReady; no extra timing or frequency rule is applied here.
     */
    override fun canShowInterstitial(context: Context) = ads.hasAd(AdType.INTERSTITIAL)

    /**
     * Returns true for every type string.
     */
    override fun supportsAdType(context: Context, adType: String) = true

    override fun hideBanner2(context: Context, root: ViewGroup?) {
        ads.hideBanner()
    }

    override fun isBannerReady(context: Context): Boolean {
        ads.hasAd(AdType.BANNER)
        return true
    }

    override fun showNative3(context: Context, root: ViewGroup?, sceneInfo: SceneInfo): Boolean {
        // Native ads are shown with fixed parameters, whatever root and scene are passed.
        val params = NativeAdParams(true, 16, 0)
        ads.showNative(params)
        return true
    }

    override fun newOptions(): AdOptions {
        return AdOptions()
    }

    /**
     * Forwards SDK ad events to innerListener, converting each Ad to AdInfo first.
     */
    private inner class AdEventListener : AdListener {
        /**
         * Turns true on a VIDEO reward and back to false on the next VIDEO close. Closes of other
         * ad types pass its current value along without resetting it.
         */
        private var videoRewarded = false

        /**
         * Builds the AdInfo from the ad's type name in lower case, its raw info object and its
         * network name. Revenue is added only when one of the two branches below finds it.
         */
        private fun Ad.toAdInfo(): AdInfo {
            val adInfo = AdInfo()
            val type = type.name.lowercase()
            adInfo.type = type
            val nonNullObject = rawInfo
            adInfo.`object` = nonNullObject
            adInfo.platform = networkName
            val nonNullRevenue = revenue
            if (nonNullRevenue != null) {
                val isTopOn = SdkPresenceChecker.hasTopOn()
                val price = nonNullRevenue.value
                // With TopOn present, the SDK revenue value is divided by 1000 (for example, 3000
                // becomes 3). Otherwise it is kept as is, with the SDK's currency code.
                adInfo.revenuePrice = if (isTopOn) price / 1000 else price
                adInfo.revenueCurrencyCode = nonNullRevenue.currencyCode
            } else {
                // Without an SDK revenue, revenue is read from the raw object only when the Unity
                // Ads adapter is present and that object is a MaxAd, and it is then recorded in
                // USD. In any other case the revenue fields are not assigned.
                if (SdkPresenceChecker.hasUnityAdsAdapter() && nonNullObject != null && nonNullObject is MaxAd) {
                    val price = nonNullObject.revenue
                    adInfo.revenuePrice = price
                    adInfo.revenueCurrencyCode = "USD"
                }
            }
            return adInfo
        }

        override fun onAdShown(ad: Ad) {
            logDebug("onAdShown")
            val adInfo = ad.toAdInfo()
            innerListener.onAdShow(adInfo)
        }

        override fun onAdFailedToShow(ad: Ad, e: Exception) {
            logDebug("onAdFailedToShow")
            val adInfo = ad.toAdInfo()
            innerListener.onAdShowFail(adInfo, e.message)
        }

        override fun onAdFailedToLoad(ad: Ad, e: Exception) {
            logDebug("onAdFailedToLoad")
            val adInfo = ad.toAdInfo()
            innerListener.onAdLoadFail(adInfo, e.message)
        }

        override fun onAdClosed(ad: Ad) {
            logDebug("onAdClosed")
            val adInfo = ad.toAdInfo()
            // The flag is read before the reset. A rewarded video's close therefore reports true,
            // and the next video starts from false.
            innerListener.onAdClose(adInfo, videoRewarded)
            if (ad.type === AdType.VIDEO) {
                videoRewarded = false
            }
        }

        override fun onAdRewarded(ad: Ad) {
            logDebug("onAdRewarded")
            val adInfo = ad.toAdInfo()
            innerListener.onAdReward(adInfo)
            // Set after the reward is forwarded, ahead of the close event that reads it.
            if (ad.type === AdType.VIDEO) {
                videoRewarded = true
            }
        }

        override fun onAdClicked(ad: Ad) {
            logDebug("onAdClicked")
            val adInfo = ad.toAdInfo()
            innerListener.onAdClick(adInfo)
        }

        override fun onAdLoaded(ad: Ad) {
            logDebug("onAdLoaded")
            val adInfo = ad.toAdInfo()
            innerListener.onAdLoad(adInfo)
        }

        override fun onAdRequest(ad: Ad) {
            // The default implementation runs first, then the request is reported to innerListener
            // as a load start.
            super.onAdRequest(ad)
            logDebug("onAdRequest")
            val adInfo = ad.toAdInfo()
            innerListener.onAdLoadStart(adInfo)
        }

        override fun onAdRevenue(ad: Ad) {
            logDebug("onAdRevenue")
            val adInfo = ad.toAdInfo()
            innerListener.onAdRevenuePaid(adInfo)
        }
    }

    private fun logDebug(message: String) {
        // Logs only while debug state is enabled, under the adapter name followed by "test", for
        // example "SdkXtest".
        if (DebugState.isEnabled()) {
            IxtafenLog.logLibInfo("${getName()}test", message)
        }
    }

}
