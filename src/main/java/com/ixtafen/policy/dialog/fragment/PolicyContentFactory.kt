/*
 * Builds a new PolicyContentDialog.PolicyContentBuilder for the given Context as a
 * StateDialogFragment.DialogContent instance.
 */
package com.ixtafen.policy.dialog.fragment

import android.content.Context
import com.ixtafen.policy.dialog.PolicyContentDialog

internal object PolicyContentFactory : (Context) -> StateDialogFragment.DialogContent {
    override fun invoke(p1: Context): StateDialogFragment.DialogContent {
        return PolicyContentDialog.PolicyContentBuilder(p1)
    }
}
