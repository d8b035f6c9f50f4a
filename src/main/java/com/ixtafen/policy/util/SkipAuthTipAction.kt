/*
 * Shows a tip that enabling this lets the real-name dialog be closed without forced verification.
 */
package com.ixtafen.policy.util

import android.view.View
import androidx.appcompat.app.AlertDialog

internal object SkipAuthTipAction : (View) -> Unit {
  override fun invoke(view: View) {
    AlertDialog.Builder(view.context)
      .setMessage("开启后，可以关闭实名认证窗口，不强制认证")
      .show()
  }
}
