/*
 * Ties one reward video, interstitial, banner and splash ad object to a shared, replaceable
 * listener, and routes show, hide and availability calls to them. init must run first: before it,
 * hasAd returns false and showAd fails. Types added to disabledTypes before init are never
 * created; disabling later blocks show and hasAd, and only the splash object is released.
 */
package com.ixtafen.ads

import android.app.Activity
import android.content.res.Resources
import androidx.lifecycle.ProcessLifecycleOwner
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.AdsComponent
import com.ixtafen.sdkx.WrapAdListener

object Ads : AdsComponent {
    /**
     * Stays the same object, so setAdListener can swap the app listener after the ad objects have
     * captured the wrapped chain.
     */
    private val listenerHub = DelegatingAdListener()
    private var videoAd: RewardVideoAd? = null
    private var interstitialAd: TopOnInterstitialAd? = null
    private var bannerAd: BannerAd? = null
    private var splashAd: SplashAd? = null
    private var initialized = false
    private var bannerVisible = false
    private var splashAllowed = true
    /**
     * -1 means the banner was shown through showAd with its default placement rather than at a
     * given position.
     */
    private var bannerPosition = -1

    private val disabledTypes = mutableSetOf<AdType>()

    /**
     * Unregisters the splash from the process lifecycle before dropping it, so the lifecycle no
     * longer holds or notifies it.
     */
    private fun releaseSplash() {
        splashAd?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
        splashAd = null
    }

    fun init(activity: Activity) {
        // Runs only once per process; later calls return immediately.
        if (initialized) return
        initialized = true
        // Each ad gets the same listener chain: the logging wrapper around listenerHub, itself
        // wrapped by AdjustAdListener when the LTV key is valid.
        var ads: WrapAdListener = LoggingAdListener(listenerHub)
        getConfigString("sdkX_adLtvKey").takeIf(String::isValid)?.let {
            ads = AdjustAdListener(it, ads)
        }
        getConfigString("sdkX_videoId").takeIf(String::isValid)?.let {
            if (!disabledTypes.contains(AdType.VIDEO)) {
                videoAd = RewardVideoAd(activity, it, ads)
            }
        }
        getConfigString("sdkX_interstitialId").takeIf(String::isValid)?.let {
            if (!disabledTypes.contains(AdType.INTERSTITIAL)) {
                interstitialAd = TopOnInterstitialAd(activity, it, ads)
            }
        }
        getConfigString("sdkX_bannerId").takeIf(String::isValid)?.let {
            if (!disabledTypes.contains(AdType.BANNER)) {
                bannerAd = BannerAd(activity, it, ads)
            }
        }
        getConfigString("sdkX_splashId").takeIf(String::isValid)?.let {
            if (!disabledTypes.contains(AdType.SPLASH)) {
                splashAd = SplashAd(activity, it, ads)
            }
        }
        // Loading starts only after all objects exist; types without a valid id, or disabled ones,
        // stay null and are skipped.
        videoAd?.load()
        interstitialAd?.load()
        bannerAd?.loadIfIdle()
        splashAd?.load()
    }

    fun showSplashIfAvailable(skip: Boolean = false) {
        if (disabledTypes.contains(AdType.SPLASH)) return
        if (skip) {
            splashAllowed = false
        }
        // Execution continues only once splashAllowed has been cleared, which the shown code does
        // only when skip is true.
        if (splashAllowed) return
        splashAd?.let {
            if (it.isReady()) {
                // A visible banner is hidden first; on close it is restored at its last explicit
                // position, or through showAd when none was set.
                if (bannerVisible) {
                    hideBanner()
                    // restores the banner once the splash is closed
                    it.showWithCloseAction {
                        if (bannerPosition != -1) {
                            showBanner(bannerPosition)
                        } else {
                            showAd(AdType.BANNER)
                        }
                    }
                } else {
                    it.show()
                }
                log("splash show")
            } else if (skip) {
                // When a skip is requested but the splash is not ready yet, showing is retried
                // after 4000 ms.
                it.showDelayed(4000)
                log("splash schedule show after 4s")
            }
        }
    }

    override fun disableAd(type: AdType?) {
        if (type == null) {
            // A null type disables every AdType.
            for (it in AdType.values()) {
                disabledTypes.add(it)
            }
            releaseSplash()
            return
        }
        disabledTypes.add(type)
        if (type == AdType.SPLASH) {
            releaseSplash()
        }
    }

    /**
     * Screen width divided by 6.4 and truncated: a 1080-pixel-wide screen gives 168 pixels.
     */
    override fun getBannerHeight() = (Resources.getSystem().displayMetrics.widthPixels / 6.4f).toInt()

    override fun hasAd(type: AdType): Boolean {
        if (!initialized || disabledTypes.contains(type)) return false
        return when (type) {
            AdType.BANNER -> bannerAd?.isLoaded() ?: false
            AdType.INTERSTITIAL -> interstitialAd?.isReady() ?: false
            AdType.VIDEO -> videoAd?.isReady ?: false
            AdType.SPLASH -> splashAd?.isReady() ?: false
            else -> false
        }
    }

    override fun hideBanner() {
        if (!initialized) return
        bannerVisible = false
        bannerAd?.hideBanner()
    }

    override fun setAdListener(adListener: AdListener) {
        listenerHub.setDelegate(adListener)
    }

    override fun showAd(type: AdType, callback: ((AdResult) -> Unit)?) {
        if (disabledTypes.contains(type)) {
            callback?.invoke(AdResult.FAIL)
            return
        }
        if (!initialized) {
            callback?.invoke(AdResult.FAIL)
            return
        }
        when (type) {
            AdType.BANNER -> {
                // Clearing the position makes a later splash close restore the banner through
                // showAd.
                bannerPosition = -1
                bannerVisible = true
                bannerAd
            }
            AdType.INTERSTITIAL -> interstitialAd
            AdType.VIDEO -> videoAd
            AdType.SPLASH -> splashAd
            else -> null
        }?.show(callback) ?: callback?.invoke(AdResult.FAIL)
    }

    override fun showBanner(position: Int) {
        if (!initialized || disabledTypes.contains(AdType.BANNER)) return
        bannerVisible = true
        bannerPosition = position
        bannerAd?.updateGravity(position)
    }

    override fun skipSplashAdOnce() {
        setSplashSuppressed(true)
    }
}
