/*
 * Ad operations a provider can offer, each defaulting to no action, false or zero, so implementers
 * override only what they support. The default showBanner ignores position and calls showAd with
 * BANNER.
 */
package com.ixtafen.sdkx

import android.app.Activity

interface AdsComponent {

    fun skipSplashAdOnce() {}

    fun showAd(type: AdType, callback: ((AdResult) -> Unit)? = null) {}

    fun hasAd(type: AdType): Boolean = false

    fun disableAd(type: AdType?) {}

    fun setAdListener(adListener: AdListener) {}

    fun getBannerHeight() = 0

    fun showBanner(position: Int) {
        showAd(AdType.BANNER)
    }

    fun hideBanner() {}

    fun showNative(params: NativeAdParams) {}

    fun hideNative() {}

    fun showDebugger(activity: Activity) {}
}
