/*
 * Shows a policy exit confirmation whose texts are chosen by publish area, with back and exit
 * buttons. Neither touching outside nor any key can close it. The nested fragment builds the
 * dialog, fixes the area in the arguments bundle, sets the click interceptor and only then calls
 * setupContent, which needs the area. A click goes to PolicyExitClickHandler, and the dialog is
 * dismissed only when that handler returns true. The fragment saves its exit listener and link
 * handler in dialogInstance.args slots 2 and 3 and restores them from there.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseStateDialog
import com.ixtafen.policy.dialog.fragment.DialogEnum
import com.ixtafen.policy.dialog.fragment.StateDialogFragment
import listeners.PolicyClickInterceptor
import listeners.PolicyExitListener

internal class PolicyExitDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {
    private var listener: PolicyClickInterceptor? = null
    private var fragment: StateDialogFragment? = null
    /**
     * Defaults to EwPolicySDK.publishArea; onCreateDialog may replace it with the value stored
     * in the arguments.
     */
    private var area: Int = EwPolicySDK.publishArea

    /**
     * Not called from init, so it must run after area is assigned, or the texts would follow the
     * default area instead of the stored one.
     */
    private fun setupContent() {
        setContentView(R.layout.ew_policy_dialog_policy_exit_confirm)

        // area 1 uses the default texts, every other area the _gp variants
        val isGooglePlay = area != 1
        findViewById<TextView>(R.id.ew_exit_confirm_title).setText(
            if (isGooglePlay) R.string.ew_policy_exit_policy_confirm_title_gp
            else R.string.ew_policy_exit_policy_confirm_title
        )
        findViewById<TextView>(R.id.ew_exit_confirm_desc).setText(
            if (isGooglePlay) R.string.ew_policy_exit_policy_confirm_msg_gp
            else R.string.ew_policy_exit_policy_confirm_msg
        )
        findViewById<TextView>(R.id.ew_policy_back).setText(
            if (isGooglePlay) R.string.ew_policy_back_gp
            else R.string.ew_policy_back
        )
        findViewById<TextView>(R.id.ew_policy_exit).setText(
            if (isGooglePlay) R.string.ew_policy_exit_game_gp
            else R.string.ew_policy_exit_game
        )

        findViewById<View>(R.id.ew_policy_back)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_exit)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        // consume every key event so the back key cannot close the dialog
        setOnKeyListener { _, _, _ -> true }
    }

    override fun onClick(v: View?) {
        val fragment = fragment
        // A null interceptor, or one returning false, leaves the dialog open.
        if (listener?.onClick(v) == true) {
            fragment?.dismissSafely() ?: dismiss()
        }
    }

    class PolicyExitFragment(context: Context) : BaseStateDialog(context, DialogEnum.PolicyExit) {
        private var exitListener: PolicyExitListener? = null
        private var linkHandler: ((URLSpan) -> URLSpan)? = null

        /**
         * Exposes context and state so PolicyExitClickHandler can reopen the policy dialog and
         * clear the args.
         */
        fun contextOf(): Context = context

        fun stateOf() = dialogInstance

        override fun saveState(): Bundle {
            dialogInstance.args[2] = exitListener
            dialogInstance.args[3] = linkHandler
            return super.saveState()
        }

        override fun restoreState(bundle: Bundle?): Boolean {
            dialogInstance.args[2]?.let {
                val listener = it as? PolicyExitListener
                if (listener != null) setExitListener(listener)
            }
            dialogInstance.args[3]?.let {
                // The cast checks only that the value is a one-argument function, because the type
                // arguments are erased at runtime.
                val listener = it as? ((URLSpan) -> URLSpan)
                if (listener != null) setLinkHandler(listener)
            }
            return super.restoreState(bundle)
        }

        override fun onCreateDialog(savedInstanceState: Bundle): PolicyExitDialog {
            val listener = exitListener
            val linkHandler = linkHandler
            // The handler gets the same bundle, so going back reopens the policy dialog with these
            // arguments, PublishArea included.
            val clickListener = PolicyExitClickHandler(listener, this, linkHandler, savedInstanceState)
            return PolicyExitDialog(context).apply {
                this.fragment = this@PolicyExitFragment.fragment
                // The first creation writes the current area into the bundle, and later creations
                // from that bundle reuse it. For example, if publishArea is 1 on the first show
                // and 2 later, the dialog keeps the default, non-_gp texts.
                savedInstanceState.run {
                    if (containsKey("PublishArea")) {
                        area = savedInstanceState.getInt("PublishArea", EwPolicySDK.publishArea)
                    } else {
                        savedInstanceState.putInt("PublishArea", area)
                    }
                }
                this.listener = clickListener
                setupContent()
            }
        }

        /**
         * Accepts null to clear the handler, and returns the fragment for chaining.
         */
        fun setLinkHandler(listener: ((URLSpan) -> URLSpan)?): PolicyExitFragment {
            linkHandler = listener
            return this
        }

        fun setExitListener(listener: PolicyExitListener?): PolicyExitFragment {
            exitListener = listener
            return this
        }
    }
}
