/*
 * Builds a new SchoolAgeDialog.SchoolAgeBuilder for the given Context as a
 * StateDialogFragment.DialogContent instance.
 */
package com.ixtafen.policy.dialog.fragment

import android.content.Context
import com.ixtafen.policy.dialog.SchoolAgeDialog

internal object SchoolAgeContentFactory : (Context) -> StateDialogFragment.DialogContent {
    override fun invoke(p1: Context): StateDialogFragment.DialogContent {
        return SchoolAgeDialog.SchoolAgeBuilder(p1)
    }
}
