/*
 * Builds a new AuthExitDialog.AuthExitFragment for the given Context as a
 * StateDialogFragment.DialogContent.
 */
package com.ixtafen.policy.dialog.fragment

import android.content.Context
import com.ixtafen.policy.dialog.AuthExitDialog

internal object ExitConfirmContentFactory : (Context) -> StateDialogFragment.DialogContent {
    override fun invoke(p1: Context): StateDialogFragment.DialogContent = AuthExitDialog.AuthExitFragment(p1)
}
