/*
 * Builds a new NetworkErrorDialog.NetworkErrorFragment for the given Context as a
 * StateDialogFragment.DialogContent.
 */
package com.ixtafen.policy.dialog.fragment

import android.content.Context
import com.ixtafen.policy.dialog.NetworkErrorDialog

internal object NetworkErrorContentFactory : (Context) -> StateDialogFragment.DialogContent {
    override fun invoke(p1: Context): StateDialogFragment.DialogContent = NetworkErrorDialog.NetworkErrorFragment(p1)
}
