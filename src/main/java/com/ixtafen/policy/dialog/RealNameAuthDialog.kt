/*
 * Shows the real-name form, checks the entered ID number with the companion's birthdayOf and, on
 * success, saves the birthday and auth state and then notifies the listeners. The close button
 * either records a skip or hands over to the exit confirmation. The Builder creates the dialog and
 * installs one click handler, which the dialog forwards both buttons to. Across state saves the
 * Builder keeps its two listeners in registry slots 2 and 3. Both the success path and the skip
 * path clear every slot before closing.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK.AuthMode
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseStateDialog
import com.ixtafen.policy.dialog.fragment.DialogEnum
import com.ixtafen.policy.dialog.fragment.StateDialogFragment
import com.ixtafen.policy.util.AuthStore
import com.ixtafen.policy.util.PolicyPrefs
import com.ixtafen.policy.util.ToastUtils
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import listeners.AuthExitListener
import listeners.RealNameListener

/**
 * Real-name auth: name and resident ID number, checked locally (AuthMode.LocalIDCardNoAuth); the
 * birthday in the number becomes the user's birthday. Closing asks for confirmation through
 * AuthExitDialog, or skips the auth when the arguments carry CloseAuthMode.
 */
class RealNameAuthDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {
    /**
     * Set by the Builder when the dialog is created; close() dismisses through it when it is
     * present.
     */
    private var fragment: StateDialogFragment? = null
    private var clickListener: View.OnClickListener? = null

    init {
        setContentView(R.layout.ew_policy_dialog_real_name_auth)
        findViewById<View>(R.id.ew_policy_submit)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_close)?.setOnClickListener(this)
        // Outside touches do not cancel, so closing goes through the buttons' handlers.
        setCanceledOnTouchOutside(false)
        // consume back and escape key events so neither key can close the dialog
        setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE }
    }

    /**
     * A click that arrives before onCreateDialog installs clickListener is dropped.
     */
    override fun onClick(v: View?) {
        clickListener?.onClick(v)
    }

    /**
     * Without a hosting fragment, the plain Dialog dismiss runs instead.
     */
    private fun close() {
        fragment?.dismissSafely() ?: dismiss()
    }

    class Builder : BaseStateDialog {
        constructor(context: Context) : super(context, DialogEnum.RealNameAuth)
        constructor(context: FragmentActivity) : super(context, DialogEnum.RealNameAuth)

        private var listener: AuthExitListener? = null
        private var realNameListener: RealNameListener? = null

        fun setAppId(appId: String): Builder {
            arguments.putString("AppId", appId)
            return this
        }

        fun setListener(listener: AuthExitListener): Builder {
            this.listener = listener
            return this
        }

        fun setRealNameListener(listener: RealNameListener): Builder {
            realNameListener = listener
            return this
        }

        /**
         * Parks both listeners in slots 2 and 3 before the base saves its state, so restoreState
         * can pick them up again.
         */
        override fun saveState(): Bundle {
            dialogInstance.args[2] = listener
            dialogInstance.args[3] = realNameListener
            return super.saveState()
        }

        /**
         * Reads the slots back before the base restores, ignoring null or wrongly typed entries.
         */
        override fun restoreState(state: Bundle?): Boolean {
            (dialogInstance.args[2] as? AuthExitListener)?.let { setListener(it) }
            (dialogInstance.args[3] as? RealNameListener)?.let { setRealNameListener(it) }
            return super.restoreState(state)
        }

        override fun onStarted(directShow: Boolean, dialog: Dialog) {
            // The popup event is logged only when the dialog was not shown directly.
            if (!directShow) {
                EwEventSDK.logEventWithMap(context, "popup_window", mapOf("popup_id" to "realNameAuth"))
            }
            super.onStarted(directShow, dialog)
        }

        override fun onCreateDialog(arguments: Bundle): Dialog {
            // Takes the listeners as they are at creation time, for use by the click handler
            // below.
            val listener = listener
            val realNameListener = realNameListener
            // Hands the builder's fragment to the dialog so that close() dismisses through it.
            val dialog = RealNameAuthDialog(context).also { it.fragment = fragment }
            dialog.clickListener = View.OnClickListener { v ->
                when (v?.id) {
                    R.id.ew_policy_submit -> {
                        val name = dialog.findViewById<EditText>(R.id.ew_policy_name_input).text.toString().trim()
                        val idCard = dialog.findViewById<EditText>(R.id.ew_policy_id_card_input).text.toString().trim()
                        // An empty name fails just like a bad ID number, because birthday stays
                        // null.
                        val birthday = if (name.isEmpty()) null else birthdayOf(idCard)
                        val mode = AuthMode.LocalIDCardNoAuth
                        // The result listener hears success or failure before the failure toast
                        // and before any state is saved.
                        realNameListener?.onRealNameResult(mode, birthday != null)
                        if (birthday == null) {
                            ToastUtils.showToast(context, R.string.ew_policy_auth_failed)
                            return@OnClickListener
                        }
                        // Birthday, auth state and in-memory mode are all stored before the
                        // callbacks, so a listener reading AuthStore already finds the new mode.
                        PolicyPrefs.putLong(context, "user_birthday", birthday)
                        PolicyPrefs.putInt(context, "auth_state", mode._value)
                        AuthStore.setMode(mode)
                        EwEventSDK.setUserProperty(context, "auth_mode", mode.name)
                        ToastUtils.showToast(context, R.string.ew_policy_auth_succeed)
                        // Empties all four registry slots, which drops the parked listeners.
                        dialogInstance.args.fill(null)
                        dialog.close()
                        // onAuthSucceed runs only after the dialog has been closed.
                        listener?.onAuthSucceed(mode)
                    }
                    R.id.ew_policy_close -> {
                        // CloseAuthMode is false when absent; when true, the close button records
                        // a skip.
                        if (arguments.getBoolean("CloseAuthMode", false)) {
                            PolicyPrefs.putInt(context, "auth_state", AuthMode.SkippedAuth._value)
                            AuthStore.setMode(AuthMode.SkippedAuth)
                            dialogInstance.args.fill(null)
                            dialog.close()
                            listener?.onSkip()
                        } else {
                            // The exit confirmation reopens this dialog with the same listeners
                            // and arguments when the user continues.
                            DialogEnum.AuthExit.showing = false
                            AuthExitDialog.AuthExitFragment(context)
                                .apply { if (listener != null) setExitListener(listener) }
                                .apply { if (realNameListener != null) setRealNameListener(realNameListener) }
                                .addArguments(arguments)
                                .show()
                            // Closes after the confirmation is shown; on this path the slots are
                            // not cleared.
                            dialog.close()
                        }
                    }
                }
            }
            return dialog
        }
    }

    companion object {
        /**
         * Weights for the first 17 digits; they add up to 100, so the sum is at most 900.
         */
        private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        /**
         * Indexed by the weighted sum mod 11; for example, a sum of 123 gives 123 % 11 = 2, so the
         * last character must be X.
         */
        private const val CHECK_CODES = "10X98765432"

        /**
         * The birthday (midnight, GMT+8) in an 18-character resident ID number, or null when the
         * number is malformed, its check character is wrong or the date is not a past day.
         */
        @JvmStatic
        fun birthdayOf(idCard: String, now: Long = System.currentTimeMillis()): Long? {
            // Uppercasing lets a lowercase x check character pass.
            val no = idCard.uppercase(Locale.ROOT)
            // matches needs the whole string: exactly 18 characters, with X allowed only in the
            // last place.
            if (!Regex("\\d{17}[0-9X]").matches(no)) return null
            val sum = (0 until 17).sumOf { (no[it] - '0') * WEIGHTS[it] }
            if (CHECK_CODES[sum % 11] != no[17]) return null
            // Characters 7 to 14 are read as yyyyMMdd; for example, 19900315 gives 1990, 3 and 15.
            val year = no.substring(6, 10).toInt()
            val month = no.substring(10, 12).toInt()
            val day = no.substring(12, 14).toInt()
            // Non-lenient, and clear() zeroes the time fields, so the result is midnight of that
            // date in GMT+8.
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA).apply {
                isLenient = false
                clear()
                set(year, month - 1, day)
            }
            // A non-lenient calendar throws here for dates such as month 13 or February 30, and
            // that becomes null.
            val birthday = try {
                calendar.timeInMillis
            } catch (e: IllegalArgumentException) {
                return null
            }
            // A birthday equal to now is still accepted.
            return if (year < 1900 || birthday > now) null else birthday
        }
    }
}
