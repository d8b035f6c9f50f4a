/*
 * Coordinates readiness checks, loading and showing of several ad types for a concrete adapter
 * whose subclass supplies the per-type hooks. Each show call records an AdScene under the plain
 * type, or under the type joined with the home activity's hash key for banner and splash, so later
 * listener events can find that call's scene info and listener. loadAdOfType marks a type as in
 * flight, keeps one load callback per type and posts a main-looper timeout. Either
 * InnerOnAdListener's load result or LoadTimeoutCallback then clears that state and may ask for a
 * reload. Reloads run only while both the initialized and created flags are true, and the first
 * onCreate requests the first reloads.
 */
package com.ixtafen.lib.ad.adapter

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.ViewGroup
import com.ixtafen.lib.ad.IxtafenAd
import com.ixtafen.lib.ad.anno.AdType
import com.ixtafen.lib.ad.info.AdInfo
import com.ixtafen.lib.ad.info.SceneInfo
import com.ixtafen.lib.log.IxtafenLog
import listener.AdListener2
import listener.AdLoadCallback
import listener.InitListener
import app.ad.ActivityManager
import app.ad.ActivityManager.toHashKey
import app.ad.AdLoadQueue
import app.ad.AdScene
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Subclasses reach the shared event listener through innerListener; every callback it receives
 * runs the bookkeeping below before or after fanning out to listeners.
 */
abstract class BaseAdAdapter : AdAdapter<AdInfo>, AdAdapterApi {

    private val initCallback = InitCallback()
    private val adListener = InnerOnAdListener()
    /**
     * A CopyOnWriteArrayList lets listeners be added or removed while a dispatch is iterating.
     */
    private val listeners = CopyOnWriteArrayList<AdListener2<AdInfo>>()

    /**
     * A type listed here makes a second loadAdOfType answer false at once instead of starting
     * another request.
     */
    private val loadingTypes = mutableListOf<String>()
    /**
     * Holds at most one pending callback per type, fired once and then dropped.
     */
    private val callbacks = mutableMapOf<String, AdLoadCallback>()

    private var initialized = AtomicBoolean(false)
    private var created = AtomicBoolean(false)

    /**
     * Timeout messages carry what 1001 and the type key as obj, so removeMessages(1001, key)
     * targets only that type.
     */
    private val timeoutHandler = Handler(Looper.getMainLooper(), LoadTimeoutCallback())

    /**
     * "native" and unknown types report not ready; "interstitial" asks canShowInterstitial while
     * "interstitial_video" asks isInterstitialReady.
     */
    open fun isAdTypeReady(context: Context, @AdType adType: String): Boolean {
        return when (adType) {
            "banner" -> isBannerReady(context)
            "interstitial" -> canShowInterstitial(context)
            "interstitial_video" -> isInterstitialReady(context)
            "video" -> isVideoReady(context)
            "splash" -> isSplashReady(context)
            else -> false
        }
    }

    /**
     * Requires a type config, initialization and a created activity. Only the three full-screen
     * types are queued; banner, splash and native return without doing anything.
     */
    private fun reloadAd(@AdType adType: String) {
        if (newOptions().getTypeConfig(adType) == null
            || !initialized.get()
            || !created.get()) {
            return
        }

        when (adType) {
            "interstitial",
            "interstitial_video",
            "video" -> {
                // The queued job loads on whatever activity is current when it runs, with no
                // callback, and does nothing if there is none.
                AdLoadQueue.enqueue(adType) {
                    val activity = ActivityManager.nowActivity
                    if (activity != null) {
                        loadAdOfType(activity, adType, null)
                    }
                }
            }

        }
    }

    /**
     * Runs on the first onCreate; it clears the options and then asks for video, interstitial and
     * interstitial_video reloads in that order.
     */
    private fun reloadAllAdTypes() {
        newOptions().clear()

        reloadAd("video")
        reloadAd("interstitial")
        reloadAd("interstitial_video")
    }

    override fun isSupported(): Boolean {
        return initialized.get()
    }

    protected val innerListener: InnerOnAdListener
        get() = adListener


    /**
     * Ready means an interstitial_video is loaded and the listener has not marked it closed or
     * failed to show. A false result also schedules a reload, so polling this drives reloading.
     */
    override fun isCached(context: Context): Boolean {
        return (isInterstitialReady(context) && adListener.isAdTypeEnabled("interstitial_video"))
            .also { result ->
                if (!result) {
                    reloadAd("interstitial_video")
                }
            }
    }

    override fun checkReady(context: Context): Boolean {
        return isBannerReady(context)
    }

    override fun canShowAd(context: Context): Boolean {
        return isSplashReady(context)
    }

    /**
     * Delegates to hideNative2 with the same arguments.
     */
    override fun loadAd(context: Context, sceneInfo: SceneInfo) {
        hideNative2(context, sceneInfo)
    }

    override fun showNative2(
        context: Context,
        group: ViewGroup?,
        sceneInfo: SceneInfo
    ): Boolean {
        val topActivity = ActivityManager.homeActivity
        return if (topActivity != null && checkReady(context)) {
            // A home activity with hash key "k" gives "banner_k", so each activity keeps its own
            // banner container for preload and onDestroy to find.
            val titleKey = joinKey("banner", topActivity.toHashKey())
            AdScene.create(titleKey, sceneInfo, null).container = group
            showBanner2(context, group, sceneInfo)
        } else {
            false
        }
    }

    /**
     * Delegates straight to showNative3.
     */
    override fun showSplash2(
        context: Context,
        viewGroup: ViewGroup,
        sceneInfo: SceneInfo
    ): Boolean {
        return showNative3(context, viewGroup, sceneInfo)
    }

    /**
     * Requires a home activity and canShowAd, which is splash readiness. A failed showSplash
     * removes the scene again.
     */
    override fun showBanner3(
        context: Context,
        viewGroup: ViewGroup,
        sceneInfo: SceneInfo,
        listener: AdListener2<AdInfo>
    ): Boolean {
        val topActivity = ActivityManager.homeActivity
        return if (topActivity != null && canShowAd(context)) {
            val barKey = joinKey("splash", topActivity.toHashKey())
            AdScene.create(barKey, sceneInfo, listener).container = viewGroup
            val success = showSplash(context, viewGroup, sceneInfo)
            if (!success) {
                AdScene.remove(barKey)
            }
            success
        } else {
            false
        }
    }

    override fun showVideo(
        context: Context,
        sceneInfo: SceneInfo,
        listener: AdListener2<AdInfo>
    ): Boolean {
        return if (isEnabled(context)) {
            // Keyed by the plain type, the same key dispatchToListeners looks up from AdInfo.type.
            AdScene.create("video", sceneInfo, listener)
            val success = showVideo(context, sceneInfo)
            if (!success) {
                AdScene.remove("video")
            }
            success
        } else {
            false
        }
    }

    /**
     * Same ready-and-enabled rule as isCached, applied to video, with a reload on false.
     */
    override fun isEnabled(context: Context): Boolean {
        return (isVideoReady(context) && adListener.isAdTypeEnabled("video"))
            .also { result ->
                if (!result) {
                    reloadAd("video")
                }
            }
    }

    override fun showInterstitial(
        context: Context,
        sceneInfo: SceneInfo,
        listener: AdListener2<AdInfo>
    ): Boolean {
        // The scene is created before the readiness check. It is removed here only when the show
        // itself fails.
        AdScene.create("interstitial", sceneInfo, listener)
        return if (isLoaded(context)) {
            val success = showInterstitial(context, sceneInfo)
            if (!success) {
                AdScene.remove("interstitial")
            }
            success
        } else {
            false
        }
    }

    override fun isLoaded(context: Context): Boolean {
        return (canShowInterstitial(context) && adListener.isAdTypeEnabled("interstitial"))
            .also { result ->
                if (!result) {
                    reloadAd("interstitial")
                }
            }
    }

    /**
     * Hides the home activity's banner container through hideBanner2 and drops its record; with no
     * home activity nothing happens.
     */
    override fun preload(context: Context, sceneInfo: SceneInfo) {
        val topActivity = ActivityManager.homeActivity
        if (topActivity != null) {
            val banKey = joinKey("banner", topActivity.toHashKey())
            val record = AdScene.find(banKey)
            if (record != null) {
                hideBanner2(context, record.container)
            }
            AdScene.remove(banKey)
        }
    }

    /**
     * Each known type maps to the same string and others pass through, so the timeout key always
     * equals the type.
     */
    private fun adTypeKey(@AdType adType: String): String {
        return when (adType) {
            "banner" -> "banner"
            "native" -> "native"
            "splash" -> "splash"
            "video" -> "video"
            "interstitial_video" -> "interstitial_video"
            "interstitial" -> "interstitial"
            else -> adType
        }
    }

    /**
     * Sets info.sceneInfo from the scene stored under info.type, or null if there is none. It
     * calls that scene's own listener first, then each registered listener from a snapshot copy.
     */
    private fun dispatchToListeners(
        info: AdInfo,
        callback: AdListener2<AdInfo>.() -> Unit
    ) {
        val record = AdScene.find(info.type)
        info.sceneInfo = record?.sceneInfo
        record?.adListener?.callback()
        val localList = mutableListOf<AdListener2<AdInfo>>()
        localList.addAll(listeners)
        localList.forEach { listener ->
            listener.callback()
        }
    }

    /**
     * A null key is written as text, giving for example "banner_null".
     */
    private fun joinKey(@AdType adType: String, key: String?): String {
        return "${adType}_${key}"
    }

    override fun setAdListener2(listener: AdListener2<AdInfo>) {
        listeners.add(listener)
    }

    override fun removeAdListener(listener: AdListener2<AdInfo>) {
        this.listeners.remove(listener)
    }

    /**
     * Order of outcomes: ready and enabled answers true at once; a type already in flight answers
     * false; otherwise the type is marked in flight only if supportsAdType returns true.
     */
    override fun loadAdOfType(
        context: Context,
        @AdType adType: String,
        loadCallback: AdLoadCallback?
    ) {
        // Any pending timeout for this type is dropped before a new request, so a stale message
        // from an earlier load cannot fail the new one; a load still in flight keeps its timeout.
        if (!loadingTypes.contains(adType)) timeoutHandler.removeMessages(1001, adTypeKey(adType))
        if (isAdTypeReady(context, adType) && adListener.isAdTypeEnabled(adType)) {
            loadCallback?.onLoadResult(true)
            return
        }

        if (!loadingTypes.contains(adType)) {
            if (loadCallback != null) {
                // A null callback clears any callback left from an earlier request, so a stale one
                // is not fired by this load's result.
                callbacks[adType] = loadCallback
            } else {
                callbacks.remove(adType)
            }

            if (supportsAdType(context, adType)) {
                loadingTypes.add(adType)
                // Load timeout message, cleared once the load result arrives
                val message = Message().also {
                    it.what = 1001
                    it.target = timeoutHandler
                    it.obj = adTypeKey(adType)
                }
                // The config value is in seconds; for example, 30 gives a delay of 30 * 1000L =
                // 30000 ms, computed as a Long.
                timeoutHandler.sendMessageDelayed(
                    message, IxtafenAd.getConfig().timeoutSeconds * 1000L)
            } else {
                loadCallback?.onLoadResult(false)
            }
        } else {
            loadCallback?.onLoadResult(false)
        }
    }

    /**
     * Removes the banner and splash scenes under the same joined keys that the show calls used for
     * this activity.
     */
    override fun onDestroy(activity: Activity) {
        val sceneKey = activity.toHashKey()
        val barKey = joinKey("banner", sceneKey)
        val splashKey = joinKey("splash", sceneKey)
        AdScene.remove(barKey)
        AdScene.remove(splashKey)
    }

    override fun onCreate(activity: Activity) {
        // Reads the flag before setting it, so only the first create triggers reloadAllAdTypes.
        val lastCreated = created.get()
        created.set(true)
        if (!lastCreated) {
            reloadAllAdTypes()
        }
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
    }

    override fun onPause(activity: Activity) {
        super.onPause(activity)
    }

    override fun getAdContext(context: Context, activity: Activity): Context {
        return super.getAdContext(context, activity)
    }

    /**
     * Records per type whether the last event left an ad usable; types with no record count as
     * enabled.
     */
    protected inner class InnerOnAdListener : AdListener2<AdInfo> {
        /**
         * Set to true by onAdLoad and to false by a close or a show failure. A load failure leaves
         * the value as it was.
         */
        private var loadedStates = mutableMapOf<String, Boolean>()

        fun isAdTypeEnabled(@AdType adType: String): Boolean {
            return if (loadedStates.containsKey(adType)) {
                loadedStates[adType] ?: false
            } else {
                true
            }
        }

        private fun putLoadedState(@AdType adType: String, loaded: Boolean) {
            loadedStates[adType] = loaded
        }

        /**
         * Shared end of every load: it cancels the timeout, clears the in-flight mark and fires
         * the callback once. Success cancels queued reloads; failure dequeues and requests another
         * reload, still subject to reloadAd's conditions.
         */
        private fun handleLoadResult(
            success: Boolean,
            info: AdInfo
        ) {
            timeoutHandler.removeMessages(1001, adTypeKey(info.type))
            loadingTypes.remove(info.type)
            callbacks[info.type]?.onLoadResult(success)
            callbacks.remove(info.type)
            if (success) {
                AdLoadQueue.cancel(info.type)
            } else {
                AdLoadQueue.dequeue(info.type)
                reloadAd(info.type)
            }
        }

        override fun onAdClick(adInfo: AdInfo) {
            dispatchToListeners(adInfo) {
                onAdClick(adInfo)
            }
        }

        override fun onAdClose(adInfo: AdInfo, isRewarded: Boolean) {
            dispatchToListeners(adInfo) {
                onAdClose(adInfo, isRewarded)
            }
            // Splash scenes are stored per activity, so they are removed by the joined key; other
            // types are removed by the plain type.
            if (adInfo.type == "splash") {
                ActivityManager.homeActivity?.let { topActivity ->
                    val key = topActivity.toHashKey()
                    if (key != null) {
                        AdScene.remove(joinKey(adInfo.type, key))
                    }
                }
            } else {
                AdScene.remove(adInfo.type)
            }
            // Marking the type not enabled makes readiness checks fail until the next onAdLoad,
            // and the reload is requested at once.
            putLoadedState(adInfo.type, false)
            reloadAd(adInfo.type)
        }

        override fun onAdLoad(adInfo: AdInfo) {
            dispatchToListeners(adInfo) {
                onAdLoad(adInfo)
            }
            // This is set before handleLoadResult, so a load callback that queries readiness
            // already sees the type as enabled.
            putLoadedState(adInfo.type, true)

            handleLoadResult(true, adInfo)
        }

        /**
         * Clears the scene like a close but leaves the enabled state as it was; retrying is left
         * to handleLoadResult.
         */
        override fun onAdLoadFail(adInfo: AdInfo, msg: String?) {
            dispatchToListeners(adInfo) {
                onAdLoadFail(adInfo, msg)
            }
            if (adInfo.type == "splash") {
                ActivityManager.homeActivity?.let { topActivity ->
                    val key = topActivity.toHashKey()
                    if (key != null) {
                        AdScene.remove(joinKey(adInfo.type, key))
                    }
                }
            } else {
                AdScene.remove(adInfo.type)
            }
            handleLoadResult(false, adInfo)
        }

        override fun onAdLoadStart(adInfo: AdInfo) {
            dispatchToListeners(adInfo) {
                onAdLoadStart(adInfo)
            }
        }

        override fun onAdReward(adInfo: AdInfo) {
            dispatchToListeners(adInfo) {
                onAdReward(adInfo)
            }
        }

        override fun onAdShow(adInfo: AdInfo) {
            dispatchToListeners(adInfo) {
                onAdShow(adInfo)
            }
        }

        override fun onAdRevenuePaid(adInfo: AdInfo) {
            dispatchToListeners(adInfo) {
                onAdRevenuePaid(adInfo)
            }
        }

        /**
         * Treated like a close: the scene is removed, the type is marked not enabled and a reload
         * is requested.
         */
        override fun onAdShowFail(adInfo: AdInfo, msg: String?) {
            dispatchToListeners(adInfo) {
                onAdShowFail(adInfo, msg)
            }
            if (adInfo.type == "splash") {
                ActivityManager.homeActivity?.let { topActivity ->
                    val key = topActivity.toHashKey()
                    if (key != null) {
                        AdScene.remove(joinKey(adInfo.type, key))
                    }
                }
            } else {
                AdScene.remove(adInfo.type)
            }
            putLoadedState(adInfo.type, false)
            reloadAd(adInfo.type)
        }

    }

    protected inner class InitCallback : InitListener {
        override fun onFail(msg: String?) {
            // Only logs the failure message; initialized is not changed here.
            IxtafenLog.logAdError("初始化失败:$msg")
        }

    }

    /**
     * Fires on the main looper when no load result arrived in time. It clears the in-flight mark,
     * reports false to the pending callback and requests a reload. A real result arriving later
     * finds no callback left.
     */
    private inner class LoadTimeoutCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == 1001) {
                // obj is always the type string that loadAdOfType set.
                val adType = msg.obj as String
                IxtafenLog.logAdInfo("加载广告超时:${IxtafenAd.getConfig().timeoutSeconds}s")
                loadingTypes.remove(adType)
                callbacks[adType]?.onLoadResult(false)
                callbacks.remove(adType)
                reloadAd(adType)
            }
            // Returns true for every message, so the Handler takes no further action on it.
            return true
        }

    }

    companion object

}
