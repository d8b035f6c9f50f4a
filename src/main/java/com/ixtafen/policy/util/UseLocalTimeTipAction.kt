/*
 * Shows a tip on what enabling local time allows, such as changing the device clock.
 */
package com.ixtafen.policy.util

import android.view.View
import androidx.appcompat.app.AlertDialog

internal object UseLocalTimeTipAction : (View) -> Unit {
  override fun invoke(view: View) {
    AlertDialog.Builder(view.context)
      .setMessage("开启后，可修改本地时间，进行签到，获取体力，提前更新素材等")
      .show()
  }
}
