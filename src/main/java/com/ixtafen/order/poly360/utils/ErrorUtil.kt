package com.ixtafen.order.poly360.utils

import android.content.Context
import com.umeng.analytics.MobclickAgent

/**
 * Sends a caught error to the crash reports.
 */
object ErrorUtil {
    /**
     * Static so Java callers need no INSTANCE; reports the error without rethrowing it.
     */
    @JvmStatic
    fun report(context: Context, e: Throwable) {
        MobclickAgent.reportError(context, e)
    }
}
