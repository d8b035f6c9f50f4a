/*
 * Shows a confirm dialog with continue and exit buttons that cannot be closed by touching outside
 * or by keys, built and kept alive by the nested fragment class. The fragment stores its two
 * listeners in dialogInstance.args slots 2 and 3 on save and reads them back on restore. A
 * continue click opens the real-name auth dialog with the same arguments. An exit click records an
 * unauthenticated user property, calls onExit and clears every arg slot. After either click the
 * dialog is dismissed.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseStateDialog
import com.ixtafen.policy.dialog.fragment.DialogEnum
import com.ixtafen.policy.dialog.fragment.StateDialogFragment
import listeners.AuthExitListener
import listeners.RealNameListener

internal class AuthExitDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {
    private var continueListener: View.OnClickListener? = null
    private var fragment: StateDialogFragment? = null

    init {
        setContentView(R.layout.ew_policy_dialog_auth_exit_confirm)
        findViewById<View>(R.id.ew_policy_continue)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_exit)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        // consume every key event so the back key cannot close the dialog
        setOnKeyListener { _, _, _ -> true }
    }

    override fun onClick(v: View?) {
        // The fragment's handler runs for both buttons before dismissal, so it decides per view id
        // what each one does.
        continueListener?.onClick(v)
        // Dismisses through the owning fragment when one is set; otherwise the dialog closes
        // itself.
        fragment?.dismissSafely() ?: dismiss()
    }

    class AuthExitFragment(context: Context) : BaseStateDialog(context, DialogEnum.AuthExit) {
        private var exitListener: AuthExitListener? = null
        private var realNameListener: RealNameListener? = null

        override fun saveState(): Bundle {
            // Slots 2 and 3 must match the indexes that restoreState reads below.
            dialogInstance.args[2] = exitListener
            dialogInstance.args[3] = realNameListener
            return super.saveState()
        }

        override fun restoreState(bundle: Bundle?): Boolean {
            // as? skips a value of the wrong type instead of throwing, leaving the listener unset.
            dialogInstance.args[2]?.let {
                val listener = it as? AuthExitListener
                if (listener != null) setExitListener(listener)
            }
            dialogInstance.args[3]?.let {
                val listener = it as? RealNameListener
                if (listener != null) setRealNameListener(listener)
            }
            return super.restoreState(bundle)
        }

        override fun onCreateDialog(savedInstanceState: Bundle): AuthExitDialog {
            // The exit listener is captured once here, so a later setExitListener does not reach
            // this dialog; realNameListener, by contrast, is read when the click happens.
            val listener = exitListener
            val clickListener = View.OnClickListener onClickListener@{ v ->
                when (v?.id) {
                    R.id.ew_policy_continue -> {
                        DialogEnum.RealNameAuth.showing = false
                        RealNameAuthDialog.Builder(context)
                            .apply { if (listener != null) setListener(listener) }
                            .apply {
                                val rn_listener = realNameListener
                                if (rn_listener != null) setRealNameListener(rn_listener)
                            }
                            .addArguments(savedInstanceState)
                            .show()
                    }
                    R.id.ew_policy_exit -> {
                        // With no CloseAuthMode key the default false applies, so the auth_mode
                        // property is written.
                        if (!savedInstanceState.getBoolean("CloseAuthMode", false))
                            EwEventSDK.setUserProperty(context, "auth_mode", "UnAuth")
                        listener?.onExit()
                        // Clearing all slots means a later restoreState finds no listeners to
                        // reattach.
                        dialogInstance.args.fill(null)
                        DialogEnum.RealNameAuth.showing = false
                    }
                }
            }
            return AuthExitDialog(context).apply {
                this.fragment = this@AuthExitFragment.fragment
                continueListener = clickListener
            }
        }

        fun setExitListener(listener: AuthExitListener): AuthExitFragment {
            exitListener = listener
            return this
        }

        fun setRealNameListener(listener: RealNameListener): AuthExitFragment {
            realNameListener = listener
            return this
        }
    }
}
