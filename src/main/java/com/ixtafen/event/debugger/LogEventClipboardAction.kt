/*
 * Click handler that shows a dialog with the adb command for turning on default event tracking,
 * then puts that same command on the clipboard.
 */
package com.ixtafen.event.debugger

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View

import androidx.appcompat.app.AlertDialog

internal object LogEventClipboardAction : (View) -> Unit {
    override fun invoke(view: View) {
        AlertDialog.Builder(view.context)
                .setMessage("可以通过运行\"adb shell setprop debug.gproperty.debugger.track_event true\"开启默认追踪\n(已复制)")
                .show()
        val clipboardManager = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip has no label, and its text matches the command shown in the dialog above.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, "adb shell setprop debug.gproperty.debugger.track_event true"))
    }
}
