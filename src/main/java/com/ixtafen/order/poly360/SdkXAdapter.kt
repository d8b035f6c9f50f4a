/*
 * Bridges the SdkX ad SDK to the AdPlatform interface for AdInfo. initialize installs one
 * AdEventForwarder as the SDK-wide listener, and every SDK event then flows through it. For each
 * event it builds an AdInfo from the Ad, notifies the one-shot listener of the matching type
 * (interstitial or video), then broadcasts to every persistent listener. showVideo stores the
 * one-shot video listener that the forwarder reads and clears on close, so initialize must run
 * before any show call for events to arrive.
 */
package com.ixtafen.order.poly360

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.ViewGroup

import b0.AdCallback
import b0.AdInfoListener

import c0.AdPlatform

import com.ixtafen.lib.ad.info.AdInfo
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.ads

import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/**
 * SdkX 适配器：实现 AdPlatform 接口，桥接到 SdkX SDK。
 *
 * 功能：
 * - 将广告事件转发给外部监听器；
 * - 为插屏/视频保存一次性监听器，广告关闭后清空。
 */
class SdkXAdapter : AdPlatform<AdInfo> {
    // 常驻监听器：接收所有广告事件
    private val listeners = CopyOnWriteArrayList<AdInfoListener<AdInfo>>()

    // 插屏/视频的一次性监听器，广告关闭后清空
    private var interstitialListener: AdInfoListener<AdInfo>? = null
    /**
     * Holds at most one listener; a second showVideo before the first video closes replaces it, so
     * only the newest caller hears the remaining events.
     */
    private var videoListener: AdInfoListener<AdInfo>? = null

    // SdkX 广告事件转发器
    private inner class AdEventForwarder : AdListener {
        // 视频奖励是否已触发，在 onAdClosed 中随关闭事件传出
        private var rewarded = false

        /**
         * A reward first notifies the one-shot listener of the matching type, then all persistent
         * listeners; for video it also latches the flag that onAdClosed later passes out.
         */
        override fun onAdRewarded(ad: Ad) {
            // 插屏：通知一次性监听器
            if (ad.type == AdType.INTERSTITIAL) {
                interstitialListener?.onAdReward(toAdInfo(ad))
            }
            // 视频：通知一次性监听器
            if (ad.type == AdType.VIDEO) {
                videoListener?.onAdReward(toAdInfo(ad))
            }
            // 通用监听器
            listeners.forEach { it.onAdReward(toAdInfo(ad)) }
            // 标记奖励（针对视频）
            if (ad.type == AdType.VIDEO) rewarded = true
        }

        override fun onAdShown(ad: Ad) {
            if (ad.type == AdType.INTERSTITIAL) {
                interstitialListener?.onAdShow(toAdInfo(ad))
            }
            if (ad.type == AdType.VIDEO) {
                videoListener?.onAdShow(toAdInfo(ad))
            }
            // listeners is a CopyOnWriteArrayList, so forEach walks a snapshot: a listener added
            // during dispatch causes no exception and is reached only from the next event on.
            listeners.forEach { it.onAdShow(toAdInfo(ad)) }
        }

        override fun onAdFailedToShow(ad: Ad, error: Exception) {
            // 展示失败通知
            if (ad.type == AdType.INTERSTITIAL) {
                interstitialListener?.onAdFailedToShow(toAdInfo(ad), error.message)
            }
            if (ad.type == AdType.VIDEO) {
                videoListener?.onAdFailedToShow(toAdInfo(ad), error.message)
            }
            listeners.forEach { it.onAdFailedToShow(toAdInfo(ad), error.message) }
        }

        override fun onAdFailedToLoad(ad: Ad, error: Exception) {
            // 加载失败通知（附带广告单元 id）
            if (ad.type == AdType.INTERSTITIAL) {
                // The message joins the error text and the unit id with a comma, e.g. "timeout"
                // and "u1" give "timeout,u1"; a null message renders as "null,u1".
                interstitialListener?.onAdFailedToLoad(toAdInfo(ad), "${error.message},${ad.adUnitId}")
            }
            if (ad.type == AdType.VIDEO) {
                videoListener?.onAdFailedToLoad(toAdInfo(ad), "${error.message},${ad.adUnitId}")
            }
            listeners.forEach { it.onAdFailedToLoad(toAdInfo(ad), "${error.message},${ad.adUnitId}") }
        }

        override fun onAdLoaded(ad: Ad) {
            // 加载成功通知
            if (ad.type == AdType.INTERSTITIAL) {
                interstitialListener?.onAdLoad(toAdInfo(ad))
            }
            if (ad.type == AdType.VIDEO) {
                videoListener?.onAdLoad(toAdInfo(ad))
            }
            listeners.forEach { it.onAdLoad(toAdInfo(ad)) }
        }

        override fun onAdClicked(ad: Ad) {
            // 点击通知（插屏/视频一次性监听器 + 常驻监听器广播）
            if (ad.type == AdType.INTERSTITIAL) {
                interstitialListener?.onAdClick(toAdInfo(ad))
            }
            if (ad.type == AdType.VIDEO) {
                videoListener?.onAdClick(toAdInfo(ad))
            }
            listeners.forEach { it.onAdClick(toAdInfo(ad)) }
        }

        override fun onAdClosed(ad: Ad) {
            // 关闭回调：附带 rewarded 标志；通知后清空一次性监听器
            if (ad.type == AdType.INTERSTITIAL) {
                // The one-shot listener is notified before it is nulled, so a later close event
                // for the same type finds no listener.
                interstitialListener?.onAdClosed(toAdInfo(ad), rewarded)
                interstitialListener = null // 插屏一次性回调：触发后清空
            }
            if (ad.type == AdType.VIDEO) {
                videoListener?.onAdClosed(toAdInfo(ad), rewarded)
                videoListener = null // 视频一次性回调：触发后清空
            }
            // Persistent listeners run before the flag reset below, so they see the same rewarded
            // value as the one-shot listener; an interstitial close reports whatever the flag
            // holds, since only video events set or clear it.
            listeners.forEach { it.onAdClosed(toAdInfo(ad), rewarded) }
            // 重置视频奖励标志
            if (ad.type == AdType.VIDEO) rewarded = false
        }

        override fun onAdRevenue(ad: Ad) {
            // 收入事件不转发，使用默认实现
            super.onAdRevenue(ad)
        }

        /**
         * Builds a new AdInfo on every call, so each listener in a dispatch gets its own instance;
         * Locale.ROOT keeps the lowercasing independent of the device locale, e.g. AdType.VIDEO
         * becomes "video".
         */
        private fun toAdInfo(ad: Ad): AdInfo {
            val adInfo = AdInfo()
            adInfo.type = ad.type.name.lowercase(Locale.ROOT)
            adInfo.`object` = ad.rawInfo // 原始对象
            adInfo.platform = ad.networkName // 网络平台名称
            adInfo.code = ad.adUnitId // 广告单元 id
            return adInfo
        }
    }

    /**
     * 初始化广告：注册 SdkX 的广告事件转发器。
     */
    override fun initialize(app: Application) {
        // Calling initialize again replaces the forwarder and with it the current reward flag.
        ads.adListener = AdEventForwarder()
    }

    /**
     * 隐藏横幅广告。
     */
    override fun hideBanner(context: Context) {
        ads.hideBanner()
    }

    /**
     * 显示横幅广告：
     * - 若当前可用则显示，否则返回 false。
     * - container 参数未使用。
     */
    override fun showBanner(context: Context, container: ViewGroup?): Boolean {
        // When no banner is ready, returns false without calling showAd.
        if (hasBanner(context)) {
            ads.showAd(AdType.BANNER)
            return true
        }
        return false
    }

    /**
     * 显示视频广告：
     * - 保存视频一次性回调（视频播放生命周期事件）。
     */
    override fun showVideo(context: Context, listener: AdInfoListener<AdInfo>): Boolean {
        // Stored before showAd so events emitted as the video starts already reach this listener.
        videoListener = listener
        ads.showAd(AdType.VIDEO) {
            // 结果不处理；视频生命周期事件由 AdEventForwarder 转发
        }
        // Returns true whether or not a video is available; hasVideo is not consulted here.
        return true
    }

    /**
     * 显示插屏广告：
     * - 根据 SdkX 的展示结果回调 callback（COMPLETE 视为成功）。
     */
    override fun showInterstitial(context: Context, callback: AdCallback<AdInfo>): Boolean {
        ads.showAd(AdType.INTERSTITIAL) {
            // Only AdResult.COMPLETE counts as success; any other result reports false. The AdInfo
            // carries only a type string, the same one toAdInfo derives for AdType.INTERSTITIAL.
            callback.onResult(createAdInfoFor("interstitial"), it == AdResult.COMPLETE)
        }
        return true
    }

    // 创建仅带类型的广告信息
    private fun createAdInfoFor(type: String): AdInfo {
        val adInfo = AdInfo()
        adInfo.type = type
        return adInfo
    }

    /**
     * 是否可显示插屏广告。
     */
    override fun hasInterstitial(context: Context) = ads.hasAd(AdType.INTERSTITIAL)

    /**
     * 是否可显示横幅广告。
     */
    override fun hasBanner(context: Context) = ads.hasAd(AdType.BANNER)

    /**
     * 是否可显示视频广告。
     */
    override fun hasVideo(context: Context) = ads.hasAd(AdType.VIDEO)

    /**
     * 初始化后处理：当前无需额外操作。
     */
    override fun postInitialize(app: Application) {
    }

    /**
     * 平台名称。
     */
    override fun name() = "SdkX"

    /**
     * 注册通用广告监听器（作用于所有广告生命周期）。
     */
    override fun addListener(listener: AdInfoListener<AdInfo>) {
        // Duplicates are not filtered, so a listener added twice receives each event twice.
        listeners += listener
    }

    // region 生命周期：空实现
    override fun onResume(activity: Activity) {
    }

    override fun onPause(activity: Activity) {
    }

    override fun onCreate(activity: Activity) {
    }

    override fun onDestroy(activity: Activity) {
    }
    // endregion
}
