/*
 * Fills a row with a privacy terms label and whether EwPolicySDK reports the policy accepted.
 */
package com.ixtafen.policy.util

import android.view.View
import android.widget.TextView
import com.ixtafen.policy.EwPolicySDK

internal object PolicyItemBinder : (View) -> Unit {
  override fun invoke(view: View) {
    val accepted = EwPolicySDK.isPolicyAccepted(view.context)
    view.findViewById<TextView>(com.ixtafen.policy.R.id.content).text = "隐私条款"
    view.findViewById<TextView>(com.ixtafen.policy.R.id.value).text = if (accepted) "已同意" else "暂未同意"
  }
}
