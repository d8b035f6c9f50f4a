/*
 * Fills an item row's content and value TextViews: a fixed real-name authentication label, and the
 * current auth mode loaded from EwPolicySDK mapped to a status text. The row's layout must contain
 * both the content and value ids, and each AuthMode case has its own text.
 */
package com.ixtafen.policy.util

import android.widget.TextView
import com.ixtafen.policy.EwPolicySDK
import android.view.View

internal object AuthItemBinder : (View) -> Unit {
  override fun invoke(view: View) {
    val activity = view.context
    val authMode = EwPolicySDK.loadAuthMode(activity)
    view.findViewById<TextView>(com.ixtafen.policy.R.id.content).text = "实名认证(点击调用)"
    view.findViewById<TextView>(com.ixtafen.policy.R.id.value).text = when (authMode) {
      EwPolicySDK.AuthMode.UnAuth -> "未认证"
      EwPolicySDK.AuthMode.ServiceAutoPassAuth -> "服务器假验证"
      EwPolicySDK.AuthMode.DatabaseCompareAuth -> "数据库对比验证"
      EwPolicySDK.AuthMode.RealAuth -> "已联网实名验证"
      EwPolicySDK.AuthMode.LocalIDCardNoAuth -> "身份证简单校验"
      EwPolicySDK.AuthMode.SkippedAuth -> "已跳过认证"
    }
  }
}
