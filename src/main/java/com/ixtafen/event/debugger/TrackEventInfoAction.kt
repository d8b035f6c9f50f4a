/*
 * Click handler that opens a dialog with a short hint about entering a parameter to track.
 */
package com.ixtafen.event.debugger

import android.view.View

import androidx.appcompat.app.AlertDialog

internal object TrackEventInfoAction : (View) -> Unit {
    override fun invoke(view: View) {
        AlertDialog.Builder(view.context)
                .setMessage("点击输入参数，即可在触发时弹出提醒")
                .show()
    }
}
