package com.ixtafen.order.poly360.utils

import android.content.Context
import com.ixtafen.lib.event.EventLogger
import com.ixtafen.lib.event.helper.ErrorHelper

class EventTracker {
    companion object {
        fun logEvent(context: Context, eventId: String, map: Map<String, String>) {
            EventLogger.logEvent(context, eventId, map)
        }

        fun showException(context: Context, e: Throwable) {
            // e.message can be null. The stack trace is not sent, unlike the message MusicPlayer
            // builds with showError.
            ErrorHelper.reportError(context, e.message)
        }

        fun showError(context: Context, error: String) {
            ErrorHelper.reportError(context, error)
        }
    }
}
