/*
 * Shows a network error dialog whose buttons either acknowledge the error or open the system
 * settings screen, notifying an optional listener and then dismissing. Unlike the other dialogs
 * here, init adds no key listener and no outside-touch rule, so Dialog's default cancel behaviour
 * applies. The nested fragment keeps the listener in dialogInstance.args slot 2 across save and
 * restore, logs a popup_window event when a start fails, and offers checkNetwork to show the
 * dialog only when no network is available. Its setters return the fragment so calls can be
 * chained.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseStateDialog
import com.ixtafen.policy.dialog.fragment.DialogEnum
import com.ixtafen.policy.dialog.fragment.StateDialogFragment
import com.ixtafen.policy.util.PolicyHttpUtil
import listeners.NetworkErrorListener

class NetworkErrorDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {
    private var listener: NetworkErrorListener? = null
    private var fragment: StateDialogFragment? = null

    init {
        setContentView(R.layout.ew_policy_dialog_network_error)
        findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_goto_setting)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ew_policy_i_know -> {
                listener?.onKnowClick()
            }
            R.id.ew_policy_goto_setting -> {
                EwEventSDK.logEventWithMap(context, "button_click", mapOf("button_id" to "goto_setting"))
                // The settings screen is started before the listener is told, and the click is
                // logged before both.
                context.startActivity(Intent(Settings.ACTION_SETTINGS))
                listener?.onSettingsClick()
            }
        }
        // Reached for every click, so any view using this listener closes the dialog.
        fragment?.dismissSafely() ?: dismiss()
    }

    class NetworkErrorFragment(context: Context) : BaseStateDialog(context, DialogEnum.NetworkError) {
        private var listener: NetworkErrorListener? = null

        override fun saveState(): Bundle {
            dialogInstance.args[2] = listener
            return super.saveState()
        }

        override fun onDismissed(success: Boolean, dialog: DialogInterface) {
            super.onDismissed(success, dialog)
        }

        override fun onStarted(success: Boolean, dialog: Dialog) {
            if (!success) {
                EwEventSDK.logEventWithMap(context, "popup_window", mapOf("popup_id" to "networkError"))
            }
            super.onStarted(success, dialog)
        }

        override fun restoreState(bundle: Bundle?): Boolean {
            dialogInstance.args[2]?.let {
                val listener = it as? NetworkErrorListener
                if (listener != null) setListener(listener)
            }
            return super.restoreState(bundle)
        }

        override fun onCreateDialog(savedInstanceState: Bundle): Dialog {
            return NetworkErrorDialog(context).apply {
                this.fragment = this@NetworkErrorFragment.fragment
                this.listener = this@NetworkErrorFragment.listener
            }
        }

        // shows the dialog when no network is available
        fun checkNetwork(): Boolean {
            // Returns true when the network is up; otherwise it returns false after requesting the
            // dialog.
            return if (PolicyHttpUtil.isNetworkAvailable(context)) {
                true
            } else {
                show()
                false
            }
        }

        fun setListener(listener: NetworkErrorListener): NetworkErrorFragment {
            this.listener = listener
            return this
        }

        /**
         * Overridden only to narrow the return type so chained calls keep the fragment's own
         * methods.
         */
        override fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): NetworkErrorFragment {
            super.setOnDismissListener(onDismissListener)
            return this
        }

        override fun setOnShowListener(onShowListener: DialogInterface.OnShowListener): NetworkErrorFragment {
            super.setOnShowListener(onShowListener)
            return this
        }
    }

    companion object {
        /**
         * Initialised once from DialogEnum.NetworkError.showing when the companion is first
         * loaded; it does not follow later changes to that flag.
         */
        var isEnabled = DialogEnum.NetworkError.showing
        var networkFlag = false
    }
}
