/*
 * Declares what an ad adapter supplies for each ad kind: show calls that report success, hide
 * calls for banner and native ads, and readiness checks. It also declares a check for whether an
 * AdType string is supported and a factory for fresh AdOptions.
 */
package com.ixtafen.lib.ad.adapter

import android.content.Context
import android.view.ViewGroup

import com.ixtafen.lib.ad.anno.AdType
import com.ixtafen.lib.ad.info.SceneInfo

import options.AdOptions

interface AdAdapterApi {

    /**
     * 根据场景参数展示Banner
     * @return 是否成功
     */
    fun showBanner2(context: Context, root: ViewGroup?, scene: SceneInfo): Boolean

    /**
     * Hides the banner for the given root without a scene, unlike showBanner2.
     */
    fun hideBanner2(context: Context, root: ViewGroup?)

    fun isBannerReady(context: Context): Boolean

    /**
     * 根据场景参数展示Native广告
     */
    fun showNative3(context: Context, root: ViewGroup?, scene: SceneInfo): Boolean

    /**
     * Unlike hideBanner2, native hiding takes the scene and no root view.
     */
    fun hideNative2(context: Context, scene: SceneInfo)

    /**
     * 根据场景参数展示全屏广告
     */
    fun showInterstitial(context: Context, scene: SceneInfo): Boolean

    fun isInterstitialReady(context: Context): Boolean

    /**
     * 是否可以展示插屏广告
     */
    fun canShowInterstitial(context: Context): Boolean

    /**
     * 根据场景参数展示视频广告
     */
    fun showVideo(context: Context, scene: SceneInfo): Boolean

    fun isVideoReady(context: Context): Boolean

    fun showSplash(context: Context, root: ViewGroup?, scene: SceneInfo): Boolean

    fun isSplashReady(context: Context): Boolean

    /**
     * type is marked with the AdType annotation, so callers pass one of the strings that
     * annotation allows.
     */
    fun supportsAdType(context: Context, @AdType type: String): Boolean

    fun newOptions(): AdOptions
}
