/*
 * Builds a new PrivatePolicyDialog.Builder for the given Context as a
 * StateDialogFragment.DialogContent.
 */
package com.ixtafen.policy.dialog.fragment

import android.content.Context
import com.ixtafen.policy.dialog.PrivatePolicyDialog

internal object PrivatePolicyContentFactory : (Context) -> StateDialogFragment.DialogContent {

    override fun invoke(p1: Context): StateDialogFragment.DialogContent = PrivatePolicyDialog.Builder(p1)
}
