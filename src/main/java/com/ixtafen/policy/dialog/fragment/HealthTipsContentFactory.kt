/*
 * Builds a new HealthTipsDialog.HealthTipsFragment for the given Context as a
 * StateDialogFragment.DialogContent.
 */
package com.ixtafen.policy.dialog.fragment

import android.content.Context
import com.ixtafen.policy.dialog.HealthTipsDialog

internal object HealthTipsContentFactory : (Context) -> StateDialogFragment.DialogContent {
    override fun invoke(p1: Context): StateDialogFragment.DialogContent = HealthTipsDialog.HealthTipsFragment(p1)
}
