/*
 * Fills a row with a label and a yes or no answer taken from EwPolicySDK.isInGameTime.
 */
package com.ixtafen.policy.util

import android.view.View
import android.widget.TextView
import com.ixtafen.policy.EwPolicySDK

internal object GameItemBinder : (View) -> Unit {
  override fun invoke(view: View) {
    view.findViewById<TextView>(com.ixtafen.policy.R.id.content).text = "处于可游戏时间(仅国内)"
    view.findViewById<TextView>(com.ixtafen.policy.R.id.value).text = if (EwPolicySDK.isInGameTime(view.context)) "是" else "否"
  }
}
