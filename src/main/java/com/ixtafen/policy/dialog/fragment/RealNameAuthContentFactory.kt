/*
 * Builds a new RealNameAuthDialog.Builder for the given Context as a
 * StateDialogFragment.DialogContent instance.
 */
package com.ixtafen.policy.dialog.fragment

import android.content.Context
import com.ixtafen.policy.dialog.RealNameAuthDialog

internal object RealNameAuthContentFactory : (Context) -> StateDialogFragment.DialogContent {
    override fun invoke(p1: Context): StateDialogFragment.DialogContent {
        return RealNameAuthDialog.Builder(p1)
    }
}
