/*
 * Opens a dialog around an inflated text field. Confirming adds the trimmed input to
 * DebuggerEvent.trackParams and switches DebuggerEvent tracking on.
 */
package com.ixtafen.event.debugger

import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.ixtafen.analytics.event.R

internal object TrackEventInputAction : (Context) -> Unit {
    override fun invoke(context: Context) {
        // The layout's root view must be an EditText, or this cast throws.
        val et = LayoutInflater.from(context).inflate(R.layout.debugger_conifg_edit_dialog, null) as EditText
        AlertDialog.Builder(context)
                .setTitle("输入需要追踪的参数")
                .setView(et)
                .setNegativeButton("取消", null)
                .setPositiveButton("追踪") { _, _ ->
                    val s = et.text.toString().trim()
                    // Blank input is ignored, so confirming empty text changes neither the tracked
                    // set nor the enabled flag.
                    if (s.isNotBlank()) {
                        DebuggerEvent.trackParams.add(s)
                        DebuggerEvent.isTrackEnabled = true
                    }
                }
                .show()
    }
}
