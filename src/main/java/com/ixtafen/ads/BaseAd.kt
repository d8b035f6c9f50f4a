/*
 * Base for ad formats that keeps the activity, unit id and listener, a main-looper handler for
 * rescheduled loads, retry bounds, and one pending show callback.
 */
package com.ixtafen.ads

import android.app.Activity
import android.os.Handler
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult

abstract class BaseAd(
        private val activity: Activity,
        private val adUnitId: String,
        private val listener: AdListener
) {
    protected val initialRetryCount: Int = 2
    protected val maxRetryCount: Int = 7
    protected val handler: Handler = Handler(activity.mainLooper)
    protected val validUnit = isValidAdUnit(adUnitId)

    protected var pendingCallback: ((AdResult) -> Unit)? = null

    abstract fun show(callback: ((AdResult) -> Unit)? = null)

    /**
     * Invokes the stored callback at most once per show, then clears it so later events cannot
     * report a second result.
     */
    fun deliverResult(result: AdResult) {
        pendingCallback?.invoke(result)
        pendingCallback = null
    }
}
