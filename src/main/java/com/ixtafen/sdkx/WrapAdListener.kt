package com.ixtafen.sdkx

/**
 * 自定义广告监听器，把广告事件转发给被包装的监听器。
 *
 * @property adListener 广告监听器。
 *
 */
open class WrapAdListener(private var adListener: AdListener) : AdListener {
    /**
     * 当广告被点击时调用
     *
     * @param ad 广告对象
     */
    override fun onAdClicked(ad: Ad) {
        // Subclasses that override any event must call super, or the wrapped listener will not
        // receive it.
        adListener.onAdClicked(ad)
    }

    /**
     * 当广告被关闭时调用
     *
     * @param ad 广告对象
     */
    override fun onAdClosed(ad: Ad) {
        adListener.onAdClosed(ad)
    }

    /**
     * 当广告加载失败时调用
     *
     * @param ad 广告对象
     * @param e 异常对象
     */
    override fun onAdFailedToLoad(ad: Ad, e: Exception) {
        // The exception is passed on unchanged, and nothing here catches what the wrapped listener
        // throws.
        adListener.onAdFailedToLoad(ad, e)
    }

    /**
     * 当广告展示失败时调用
     *
     * @param ad 广告对象
     * @param e 异常对象
     */
    override fun onAdFailedToShow(ad: Ad, e: Exception) {
        adListener.onAdFailedToShow(ad, e)
    }

    /**
     * 当广告成功加载时调用
     *
     * @param ad 广告对象
     */
    override fun onAdLoaded(ad: Ad) {
        adListener.onAdLoaded(ad)
    }

    /**
     * 当广告请求时调用
     *
     * @param ad 广告对象
     */
    override fun onAdRequest(ad: Ad) {
        adListener.onAdRequest(ad)
    }

    /**
     * 当广告产生收益时调用
     *
     * @param ad 广告对象
     */
    override fun onAdRevenue(ad: Ad) {
        adListener.onAdRevenue(ad)
    }

    /**
     * 当广告奖励发放时调用
     *
     * @param ad 广告对象
     */
    override fun onAdRewarded(ad: Ad) {
        adListener.onAdRewarded(ad)
    }

    /**
     * 当广告展示时调用
     *
     * @param ad 广告对象
     */
    override fun onAdShown(ad: Ad) {
        adListener.onAdShown(ad)
    }
}
