/*
 * Handles the two buttons of the policy exit confirmation. Exit calls onExit, clears the
 * fragment's saved args and resets the PrivatePolicy flag. Back reopens the privacy policy dialog
 * with the same exit listener, span replacer and arguments bundle.
 */
package com.ixtafen.policy.dialog

import android.os.Bundle
import android.text.style.URLSpan
import android.view.View
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.DialogEnum
import listeners.PolicyClickInterceptor
import listeners.PolicyExitListener

internal class PolicyExitClickHandler(
    private val exitListener: PolicyExitListener?,
    private val fragment: PolicyExitDialog.PolicyExitFragment,
    private val linkHandler: ((URLSpan) -> URLSpan)?,
    private val bundle: Bundle,
) : PolicyClickInterceptor {
    override fun onClick(v: View?): Boolean {
        when (v?.id) {
            R.id.ew_policy_exit -> {
                exitListener?.onExit()
                fragment.stateOf().args.fill(null)
                DialogEnum.PrivatePolicy.showing = false
            }
            R.id.ew_policy_back -> {
                // Reset before show so the reopened policy dialog is not blocked by the flag.
                DialogEnum.PrivatePolicy.showing = false
                PrivatePolicyDialog.Builder(fragment.contextOf())
                    .apply { if (exitListener != null) setListener(exitListener) }
                    .apply { if (linkHandler != null) setSpanReplacer(linkHandler) }
                    .addArguments(bundle)
                    .show()
            }
        }
        // Returning true for every view makes PolicyExitDialog dismiss after each click, whichever
        // branch ran.
        return true
    }
}
