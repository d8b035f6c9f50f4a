/*
 * Builds a new PolicyExitDialog.PolicyExitFragment for the given Context as a
 * StateDialogFragment.DialogContent.
 */
package com.ixtafen.policy.dialog.fragment

import android.content.Context
import com.ixtafen.policy.dialog.PolicyExitDialog

internal object ExitConfirmPolicyContentFactory : (Context) -> StateDialogFragment.DialogContent {
    override fun invoke(p1: Context): StateDialogFragment.DialogContent = PolicyExitDialog.PolicyExitFragment(p1)
}
