/*
 * Static wrappers that send analytics events to the event library and error reports to
 * UmengHelper.
 */
package com.ixtafen.order.poly360.utils

import android.content.Context
import com.ixtafen.lib.event.helper.UmengHelper

class EventTracker {
    companion object {
        fun logEvent(context: Context, eventId: String, map: Map<String, String>) {
            com.ixtafen.lib.event.EventTracker.logEvent(eventId, map)
        }

        /**
         * Reports only the throwable's message, so its stack trace is not sent.
         */
        fun showException(context: Context, e: Throwable) {
            UmengHelper.reportErrorAsync(context, e.message)
        }

        fun showError(context: Context, error: String) {
            UmengHelper.reportErrorAsync(context, error)
        }
    }
}
