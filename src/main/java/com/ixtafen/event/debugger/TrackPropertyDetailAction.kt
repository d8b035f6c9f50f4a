/*
 * Shows one tracked property in a dialog titled with its key, with the time and the value on
 * separate lines.
 */
package com.ixtafen.event.debugger

import android.content.Context

import androidx.appcompat.app.AlertDialog

internal class TrackPropertyDetailAction(
        private val time: String,
        private val value: String,
        private val key: String
): (Context) -> Unit {
    override fun invoke(view: Context) {
        val message = "时间--$time\n" +
                "值--${value}"

        AlertDialog.Builder(view)
                .setTitle(key)
                .setMessage(message)
                .show()
    }
}
