/*
 * A full-screen dialog that shows policy text as HTML in a WebView. PolicyContentBuilder, a
 * BaseStateDialog, reads the text colour, background colour, account, custom account and content
 * type from a Bundle. It applies each one it finds to a policy config from
 * EwPolicySDK.createPolicyBuilder, then calls initViews, which renders config.build(). The close
 * button dismisses through the owning StateDialogFragment when one is set, and otherwise dismisses
 * the dialog directly.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseStateDialog
import com.ixtafen.policy.dialog.fragment.DialogEnum
import com.ixtafen.policy.dialog.fragment.StateDialogFragment

internal class PolicyContentDialog private constructor(context: Context): Dialog(context, R.style.EwPolicyFullScreenDialog) {
    /**
     * Set by the builder right after construction; it stays null when the builder has no fragment.
     */
    private var fragment : StateDialogFragment?= null
    /**
     * Each dialog gets its own config, and onCreateDialog changes it before initViews builds the
     * HTML from it.
     */
    private val config = EwPolicySDK.createPolicyBuilder(context)

    private fun initViews() {
        setContentView(R.layout.ew_policy_content)
        findViewById<View>(R.id.ew_policy_close)?.setOnClickListener(this::onCloseClick)
        // With a null base URL, the built HTML string is loaded as UTF-8 text/html.
        findViewById<WebView>(R.id.ew_policy_content)
                .loadDataWithBaseURL(null, config.build(), "text/html", "UTF-8", null)
    }

    private fun onCloseClick(v: View) {
        val f = fragment
        if (f != null) {
            // Dismissing through the fragment keeps the fragment and the dialog closing together.
            f.dismissSafely()
        } else {
            dismiss()
        }
    }

    internal class PolicyContentBuilder(context: Context) : BaseStateDialog(context, DialogEnum.PolicyContent){

        override fun onStarted(directShow: Boolean, dialog: Dialog) {
            // Logs the popup event only when directShow is false, so a dialog rebuilt after
            // recreation does not log it again.
            if (!directShow) {
                EwEventSDK.logEventWithMap(context, "popup_window", mapOf("popup_id" to "PolicyContent"))
            }
            super.onStarted(directShow, dialog)
        }

        /**
         * Each option is applied only if its key is present, so missing options keep the config's
         * own values.
         */
        override fun onCreateDialog(bundle: Bundle): Dialog {

            val dialog = PolicyContentDialog(context).also { it.fragment = fragment }
            if (bundle.containsKey("PolicyTextColor")) {
                dialog.config.setTextColor(bundle.getInt("PolicyTextColor",0x3D3D3D))
            }
            if (bundle.containsKey("PolicyBgColor")) {
                dialog.config.setBgColor(bundle.getInt("PolicyBgColor",-1))
            }
            if (bundle.containsKey("PolicyAccount")) {
                val result = bundle.getInt("PolicyAccount",0)
                // Looks up the stored number against each PolicyAccount's No_; a number with no
                // match leaves the account unset.
                val acc = EwPolicySDK.PolicyAccount.values().firstOrNull { it.No_ == result }
                if (acc != null) {
                    dialog.config.setAccount(acc)
                }
            }
            // The custom account is applied only when both the account and email keys exist;
            // PolicyIsCNAccount falls back to false.
            if (bundle.containsKey("PolicyCustomAccount") && bundle.containsKey("PolicyEmail")) {
                dialog.config.setCustomAccount(bundle.getString("PolicyCustomAccount",""),
                        bundle.getString("PolicyEmail",""),
                        bundle.getBoolean("PolicyIsCNAccount",false))
            }
            if (bundle.containsKey("PolicyContentType")) {
                dialog.config.setContentType(bundle.getInt("PolicyContentType",1))
            }
            // Must run after every setter, because the HTML is built once here from the config.
            dialog.initViews()
            return dialog
        }

        override fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): PolicyContentBuilder {
            super.setOnDismissListener(onDismissListener)
            return this
        }

        /**
         * Stores the value under PolicyContentType, the key that onCreateDialog later reads from
         * its bundle.
         */
        fun setContentType(contentType: Int): PolicyContentBuilder {
            arguments.putInt("PolicyContentType",contentType)
            return this
        }

    }
}
