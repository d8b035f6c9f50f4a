/*
 * Shows one of two alert messages, chosen by the age value from DebugSwitch.
 */
package com.ixtafen.policy.util

import android.view.View
import androidx.appcompat.app.AlertDialog

internal object AgeClickAction : (View) -> Unit {
  override fun invoke(view: View) {
    val info = DebugSwitch.ageInfo()!!
    // A value of zero or below counts as no verified identity.
    if (info.value <= 0) {
      AlertDialog.Builder(view.context)
        .setMessage("未认证身份信息")
        .show()
    } else {
      AlertDialog.Builder(view.context)
        .setMessage("修改用户当前年龄")
        .show()
    }
  }
}
