/*
 * Opens the real-name authentication dialog directly, falling back to a placeholder app id when
 * AppIdUtil returns null.
 */
package com.ixtafen.policy.util

import android.content.Context
import com.ixtafen.policy.EwPolicySDK

internal object AuthItemClickAction : (Context) -> Unit {
  override fun invoke(activity: Context) {
    // createDialogWithoutFlags applies no window flags and shows no fragment.
    val dialog = EwPolicySDK.newRealNameAuthBuilder(activity).setAppId(AppIdUtil.getAppId(activity) ?: "YOUR_APP_ID").createDialogWithoutFlags()
    dialog.show()
  }
}
