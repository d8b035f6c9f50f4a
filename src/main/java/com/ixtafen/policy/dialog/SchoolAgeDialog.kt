/*
 * An age-rating notice dialog. SchoolAgeBuilder copies the Age, OpeningSentence and IAP values
 * from the bundle into a new dialog, and writes the dialog's defaults back into the bundle for any
 * key that is missing. initViews then formats one of two string resources, picked by iap, with the
 * sentence and the age. It parses the result as HTML with clickable links. Touches outside the
 * dialog and every key are ignored, so only the two buttons close it.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseStateDialog
import com.ixtafen.policy.dialog.fragment.DialogEnum
import com.ixtafen.policy.dialog.fragment.StateDialogFragment

class SchoolAgeDialog private constructor(context: Context): Dialog(context, R.style.PolicyDialog), View.OnClickListener {
    private var fragment : StateDialogFragment?= null
    /**
     * Used when the bundle has no Age key, and then written back into the bundle.
     */
    private var age : Int = 8
    private var openingSentence : String = "本游戏是一款休闲类游戏"
    private var iap: Boolean = false

    private fun initViews() {
        setContentView(R.layout.ew_policy_dialog_school_age)
        findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_close)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        setOnKeyListener(this::onKey)
        findViewById<TextView>(R.id.ew_policy_school_age_msg).apply {
            // Makes links in the parsed HTML respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
            val text = if (iap) R.string.ew_policy_school_age_msg_iap else R.string.ew_policy_school_age_msg
            // The format arguments are passed with the opening sentence first and the age second,
            // so the resource's placeholders must follow that order.
            val msg = this@SchoolAgeDialog.context.resources.getString(text, openingSentence, age).toHtmlText()
            setText(msg as SpannableStringBuilder)
        }
    }

    private fun String.toHtmlText(): CharSequence {
        // On API 24 and up, the flags overload is used with 0; older versions fall back to the
        // deprecated one-argument call.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(this, 0)//FROM_HTML_MODE_LEGACY
        } else {
            @Suppress("DEPRECATION") Html.fromHtml(this)
        }
    }

    /**
     * Both the acknowledge button and the close button use this handler.
     */
    override fun onClick(v: View?) {
        val f = fragment
        if (f != null) {
            f.dismissSafely()
        } else {
            dismiss()
        }
    }

    /**
     * Returns true for every key, back included, so no key event reaches the default handling that
     * would close the dialog.
     */
    private fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean = true


    class SchoolAgeBuilder : BaseStateDialog {

        /**
         * Both constructors register under DialogEnum.SchoolAge; the second one accepts a
         * FragmentActivity.
         */
        constructor(context: Context) : super(context, DialogEnum.SchoolAge)

        constructor(context: FragmentActivity) : super(context, DialogEnum.SchoolAge)

        override fun onStarted(directShow: Boolean, dialog: Dialog) {
            if (!directShow) {
                // Logs only on a first show, not when the fragment rebuilds the dialog.
                EwEventSDK.logEventWithMap(context, "popup_window", mapOf("popup_id" to "schoolAge"))
            }
            super.onStarted(directShow, dialog)
        }

        override fun onCreateDialog(bundle: Bundle): Dialog {

            val dialog = SchoolAgeDialog(context).also { it.fragment = fragment }
            // Example: with no Age key, dialog.age stays 8 and Age=8 is put into the bundle. After
            // this block the bundle always holds all three keys.
            if (bundle.containsKey("Age")) {
                dialog.age = bundle.getInt("Age",8)
            }else {
                bundle.putInt("Age",dialog.age)
            }
            if (bundle.containsKey("OpeningSentence")) {
                dialog.openingSentence = bundle.getString("OpeningSentence","本游戏是一款休闲类游戏")
            }else {
                bundle.putString("OpeningSentence",dialog.openingSentence)
            }
            if (bundle.containsKey("IAP")) {
                dialog.iap = bundle.getBoolean("IAP",false)
            }else {
                bundle.putBoolean("IAP",dialog.iap)
            }
            dialog.initViews()

            return dialog
        }

        public override fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): SchoolAgeBuilder {
            super.setOnDismissListener(onDismissListener)
            return this
        }

        fun setAge(age: Int): SchoolAgeBuilder {
            // Stored under the Age key that onCreateDialog reads.
            arguments.putInt("Age",age)
            return this
        }

    }
}
