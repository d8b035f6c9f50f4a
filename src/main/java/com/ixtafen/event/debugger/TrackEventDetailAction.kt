/*
 * Shows one tracked event in a dialog titled with the event name followed by extra. The message
 * holds the time, then one key:value line for each parameter.
 */
package com.ixtafen.event.debugger

import android.content.Context

import androidx.appcompat.app.AlertDialog

internal class TrackEventDetailAction(
        private val time: String,
        private val params: Map<String, Any?>?,
        private val event: String,
        private val extra: String
): (Context) -> Unit {
    override fun invoke(view: Context) {
        val sb = StringBuilder()
        sb.append("时间--").append(time).append('\n').append('\n')
        params?.forEach {
            sb.append(it.key).append(":").append(it.value).append('\n')
        }
        // The trailing note is added whenever params is non-null, even for an empty map. A null
        // map leaves only the time line.
        params?.run { sb.append("(参数已复制)") }
        AlertDialog.Builder(view)
                .setTitle("$event$extra")
                .setMessage(sb.toString())
                .show()
    }
}
