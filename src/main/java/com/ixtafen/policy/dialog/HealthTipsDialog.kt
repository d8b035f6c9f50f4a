/*
 * Shows a health tips dialog that cannot be dismissed by touching outside or by keys; either of
 * its two buttons calls the exit listener and then dismisses. The nested fragment saves that
 * listener in dialogInstance.args slot 2, restores it from there, and copies it into each dialog
 * it creates. When a start does not succeed, the fragment logs a popup_window event before
 * deferring to the base class.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseStateDialog
import com.ixtafen.policy.dialog.fragment.DialogEnum
import com.ixtafen.policy.dialog.fragment.StateDialogFragment
import listeners.HealthTipsListener

class HealthTipsDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {
    private var exitListener: HealthTipsListener? = null
    private var fragment: StateDialogFragment? = null

    init {
        setContentView(R.layout.ew_policy_dialog_health_tips)
        findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_close)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        // consume every key event so the back key cannot close the dialog
        setOnKeyListener { _, _, _ -> true }
    }

    override fun onClick(v: View?) {
        // Both buttons take the same path, so the listener cannot tell which one was pressed.
        exitListener?.onExit()
        fragment?.dismissSafely() ?: dismiss()
    }

    class HealthTipsFragment : BaseStateDialog {
        constructor(context: Context) : super(context, DialogEnum.HealthTips)
        constructor(context: FragmentActivity) : super(context, DialogEnum.HealthTips)

        private var exitListener: HealthTipsListener? = null

        override fun saveState(): Bundle {
            dialogInstance.args[2] = exitListener
            return super.saveState()
        }

        override fun onStarted(success: Boolean, dialog: Dialog) {
            if (!success) {
                // Logged only for an unsuccessful start, tagged with popup_id non_gametime.
                EwEventSDK.logEventWithMap(context, "popup_window", mapOf("popup_id" to "non_gametime"))
            }
            super.onStarted(success, dialog)
        }

        override fun restoreState(bundle: Bundle?): Boolean {
            dialogInstance.args[2]?.let {
                val listener = it as? HealthTipsListener
                if (listener != null) setExitListener(listener)
            }
            return super.restoreState(bundle)
        }

        override fun onCreateDialog(savedInstanceState: Bundle): Dialog {
            return HealthTipsDialog(context).apply {
                this.fragment = this@HealthTipsFragment.fragment
                // The listener is copied at creation, so setting a new one later affects only
                // dialogs created afterwards.
                this.exitListener = this@HealthTipsFragment.exitListener
            }
        }

        fun setExitListener(listener: HealthTipsListener): HealthTipsFragment {
            exitListener = listener
            return this
        }
    }

    companion object {
        /**
         * Initialised once from DialogEnum.HealthTips.showing when the companion is first loaded;
         * it does not follow later changes to that flag.
         */
        var isEnabled = DialogEnum.HealthTips.showing
    }
}
