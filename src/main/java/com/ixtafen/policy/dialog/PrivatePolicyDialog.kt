/*
 * Shows a modal privacy-policy dialog and provides a Builder that creates it through a
 * state-keeping dialog fragment. The publish area picks the layout and HTML text, and decides
 * whether the agreement checkbox and the toast-style disagree action are allowed. The Builder
 * stores its options in an arguments bundle, and keeps its listener and span replacer in the
 * dialogInstance.args slots 2 and 3 so they survive recreation. onCreateDialog copies the bundle
 * into the dialog's fields, builds the shared click listener and only then calls setupViews. When
 * the box is unticked, accept is blocked by checkAgreement, which posts Handler messages that
 * start a blink animation; onDismissed removes those messages and cancels the animation.
 */
package com.ixtafen.policy.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.EwPolicySDK.DisagreeAction
import com.ixtafen.policy.EwPolicySDK.DisagreeState
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseStateDialog
import com.ixtafen.policy.dialog.fragment.DialogEnum
import com.ixtafen.policy.dialog.fragment.StateDialogFragment
import com.ixtafen.policy.util.AuthStore
import com.ixtafen.policy.util.PolicyUtils
import com.ixtafen.policy.util.SafeURLSpan
import com.ixtafen.policy.util.ToastUtils
import listeners.PolicyExitListener
import prefs.PolicyState

class PrivatePolicyDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog),
    Handler.Callback {
    /**
     * Set by Builder.onCreateDialog. When present, the click listener dismisses through the
     * fragment rather than through the dialog itself.
     */
    private var fragment: StateDialogFragment? = null
    /**
     * Time of the last checkbox toast, so that toast appears at most once every 2000 ms.
     */
    private var lastToastTime = 0L
    private var clickListener: View.OnClickListener? = null
    private var spanReplacer: ((URLSpan) -> URLSpan)? = null
    /**
     * Filled from the bundle before setupViews runs; setupViews then forces it to false unless the
     * publish area is 1.
     */
    private var checkBoxVisible = false
    private var checkBgView: View? = null
    private var handler: Handler? = null
    private var animator: ObjectAnimator? = null
    private var publishArea = EwPolicySDK.publishArea
    /**
     * OnLineCtrl means applyDisagreeLayout reads the layout choice from remote config instead of
     * using a fixed state.
     */
    private var disagreeState: DisagreeState = DisagreeState.OnLineCtrl
    /**
     * Defaults to true so that accept works whenever no checkbox is shown.
     */
    private var checkBoxChecked = true

    /**
     * Must run after onCreateDialog has assigned publishArea, checkBoxVisible, checkBoxChecked,
     * spanReplacer and clickListener, because every one of them is read here.
     */
    private fun setupViews() {
        // The checkbox is only shown for publish area 1
        checkBoxVisible = publishArea == 1 && checkBoxVisible
        // A hidden checkbox counts as ticked. For example, area 2 with showCheckBox gives visible
        // false and checked true, so checkAgreement always passes.
        checkBoxChecked = !checkBoxVisible || checkBoxChecked
        val layoutId = if (publishArea == 1) {
            R.layout.ew_policy_dialog_private_policy
        } else {
            R.layout.ew_policy_dialog_private_policy_gp
        }
        val textId = if (publishArea == 1) {
            R.string.ew_policy_private_policy_msg
        } else {
            R.string.ew_policy_pp_footer
        }
        setContentView(layoutId)
        val acceptBtn = findViewById<View?>(R.id.ew_policy_accept)
        val disagreeBtn = findViewById<View?>(R.id.ew_policy_disagree)

        acceptBtn?.setOnClickListener(clickListener)

        disagreeBtn?.setOnClickListener(clickListener)
        setCanceledOnTouchOutside(false)
        // Consumes every key event, including Back, so the dialog can only be closed through its
        // buttons.
        setOnKeyListener { _, _, _ ->
            true
        }
        findViewById<TextView?>(R.id.ew_policy_private_policy_msg)?.also {
            it.movementMethod = LinkMovementMethod.getInstance()
            val content = context.resources.getString(textId).let { text ->
                if (publishArea != 1) {
                    // Outside area 1, the link host in the string resource is replaced with the
                    // app's package name before the HTML is parsed.
                    text.replace("ew://ixtafen.com".toRegex(), "ew://${context.packageName}")
                } else text
            }.toSpanned()
            (content as SpannableStringBuilder).also { builder ->
                builder.getSpans(0, builder.length, URLSpan::class.java).forEach { src ->
                    if (src != null) {
                        replaceUrlSpan(builder, src)
                    }
                }
            }
            it.text = content
        }
        if (checkBoxVisible) {
            (acceptBtn?.parent as? ConstraintLayout)?.also {
                val p = it.layoutParams as? ConstraintLayout.LayoutParams
                if (p != null) {
                    // Moves the button row closer to the checkbox row by cutting its top margin to
                    // a third, for example from 48 px to 16 px.
                    p.topMargin /= 3
                    it.layoutParams = p
                }
            }
            findViewById<TextView?>(R.id.ew_policy_check_text)?.also {
                it.movementMethod = LinkMovementMethod.getInstance()
                val content = context.resources.getString(R.string.ew_policy_private_policy_checkbox_text).toSpanned()
                (content as SpannableStringBuilder).also { builder ->
                    builder.getSpans(0, builder.length, URLSpan::class.java).forEach { src ->
                        if (src != null) {
                            replaceUrlSpan(builder, src)
                        }
                    }
                }
                it.text = content
            }
            findViewById<View?>(R.id.ew_policy_check)?.also {
                it.isSelected = checkBoxChecked
                it.visibility = View.VISIBLE
                // Ticking the box also drops any pending blink messages and stops a running blink,
                // so the warning does not replay after the user complies.
                it.setOnClickListener { v ->
                    v.isSelected = !v.isSelected
                    checkBoxChecked = v.isSelected
                    if (checkBoxChecked) {
                        handler?.removeMessages(0)
                        animator?.also { animator ->
                            if (animator.isRunning) animator.cancel()
                        }
                    }
                }
            }
            checkBgView = findViewById<View?>(R.id.ew_policy_check_bg)?.also {
                // Starts hidden; CheckBgAnimatorListener shows it only while the blink runs.
                it.visibility = View.INVISIBLE
            }
        }

        val isPortrait = PolicyUtils.isPortrait(context)
        val isTablet = PolicyUtils.isTablet(context)
        if (acceptBtn != null && disagreeBtn != null) {
            // horizontal is true only on landscape phones, so the OnBottom state survives only
            // there.
            applyDisagreeLayout(
                acceptBtn,
                disagreeBtn,
                disagreeState,
                !isPortrait && !isTablet
            )
        }

        // The rest applies only in landscape. It caps the ScrollView's height so the button row
        // stays on screen.
        if (isPortrait) {
            return
        }
        val descView = (findViewById<View?>(R.id.ew_desc) ?: return)
        val scrollContainer = descView.parent
        val scrollParams = descView.layoutParams
        if (descView !is ScrollView || scrollContainer !is ConstraintLayout || scrollParams !is ConstraintLayout.LayoutParams) {
            return
        }
        val btnId = if (publishArea != 1) {
            R.id.ew_buttons
        } else {
            R.id.ew_policy_check
        }
        findViewById<View?>(btnId) ?: return
        // isPortrait is false at this point, so the landscape width dimension is the one used.
        val availableWidth =
            context.resources.getDimension(if (isPortrait) R.dimen.ew_policy_dialog_width else R.dimen.ew_policy_dialog_land_width)
                .toInt()
        // Height available to the dialog is the screen height minus the status bar.
        val availableHeight = context.resources.displayMetrics.heightPixels - PolicyUtils.getStatusBarHeight(context)
        val maxHeight = scrollParams.matchConstraintMaxHeight
        // For one measure pass, the ScrollView is made to fill the space down to the button row
        // (or the checkbox in area 1), with no maximum, inside a container that matches the
        // parent's size.
        scrollParams.height = 0
        scrollParams.matchConstraintMaxHeight = 0
        scrollParams.bottomToTop = btnId
        scrollContainer.layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT
        scrollContainer.measure(
            View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.EXACTLY)
        )
        // The new maximum is the smaller of the layout's maximum and the measured space. For
        // example, a maximum of 600 and a measured 420 gives 420.
        scrollParams.matchConstraintMaxHeight = maxHeight.coerceAtMost(descView.measuredHeight)
        // Restores wrap-content sizing and removes the temporary bottom constraint, so short text
        // still shrinks the dialog while long text scrolls within the cap.
        scrollParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        scrollContainer.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        scrollParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET
    }

    /**
     * Returns true when ticked. Otherwise it shows a toast throttled to 2000 ms (taps at 0, 1500
     * and 2500 ms show it at 0 and 2500) and schedules the blink. Returns false even when the
     * checkbox background view is missing.
     */
    private fun checkAgreement(): Boolean {
        if (checkBoxChecked) {
            return true
        }

        val currentTime = System.currentTimeMillis()
        if (currentTime - lastToastTime > 2000) {
            ToastUtils.showToast(context, R.string.ew_policy_private_policy_checkbox_toast)
            lastToastTime = currentTime
        }

        val bgView = checkBgView ?: return false
        val animator = this.animator
            ?: ObjectAnimator.ofFloat(bgView, "alpha", 0f, 1f, 0f, 1f, 0f, 1f, 0f).also {
                it.setDuration(1300)
                it.addListener(CheckBgAnimatorListener(bgView))
            }
        // Cancelling a running blink lets the delayed messages restart it from the beginning.
        animator.also {
            if (it.isRunning) {
                it.cancel()
            }
        }

        // The Handler runs on the main looper with this dialog as its callback, and is created
        // once and then reused.
        val handler = handler ?: Handler(Looper.getMainLooper(), this).also {
            this.handler = it
        }
        this.animator = animator
        // Two starts: at 1500 ms, and at 4300 ms, which is 1500 ms after the first 1300 ms blink
        // ends. Repeated taps add more messages; those arriving mid-blink are ignored by
        // handleMessage.
        handler.sendEmptyMessageDelayed(0, 1500)
        handler.sendEmptyMessageDelayed(0, 4300)
        return false
    }

    /**
     * Uses FROM_HTML_MODE_LEGACY on API 24 and later, and the single-argument form before that.
     */
    private fun String.toSpanned(): CharSequence {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(this)
        }
    }

    /**
     * Puts a new span over the same range with the same flags, then removes the original. The
     * replacer's result is used unless there is no replacer or it returns the same span; otherwise
     * a SafeURLSpan wraps the URL, with its flag true outside area 1.
     */
    private fun replaceUrlSpan(builder: SpannableStringBuilder, span: URLSpan) {
        val start = builder.getSpanStart(span)
        val end = builder.getSpanEnd(span)
        val flags = builder.getSpanFlags(span)
        val customSpan = spanReplacer?.invoke(span)
        builder.setSpan(if (customSpan == null || customSpan == span) {
            SafeURLSpan(span.url, publishArea != 1)
        } else {
            customSpan
        }, start, end, flags)
        builder.removeSpan(span)
    }

    /**
     * OnLineCtrl is resolved from the remote config value "ew_policy_disagree_state", which
     * defaults to OnBottom's number; an unknown number, or OnLineCtrl's own number, falls back to
     * OnLeft. Invisible and OnLeft change the views, and any other state keeps the XML layout.
     */
    private fun applyDisagreeLayout(acceptBtn: View, disagreeBtn: View, disagreeState: DisagreeState, horizontal: Boolean) {
        var newState = disagreeState
        if (newState == DisagreeState.OnLineCtrl) {
            val state = EwConfigSDK.umengSource
                .getIntValue("ew_policy_disagree_state", DisagreeState.OnBottom.No_)
            newState = DisagreeState.values().firstOrNull { it.No_ == state && it != DisagreeState.OnLineCtrl }
                ?: DisagreeState.OnLeft
        }
        if (!horizontal && newState == DisagreeState.OnBottom) {
            newState = DisagreeState.OnLeft
        }
        when (newState) {
            DisagreeState.Invisible -> {
                disagreeBtn.visibility = View.GONE
            }
            DisagreeState.OnLeft -> {
                // Both casts assume the buttons sit directly in a ConstraintLayout.
                val acceptLP = acceptBtn.layoutParams as ConstraintLayout.LayoutParams
                val disagreeLP = disagreeBtn.layoutParams as ConstraintLayout.LayoutParams

                // The two buttons are chained horizontally, disagree then accept, with weights 1
                // and 2, so accept gets two thirds of the width left after the gap.
                acceptLP.setMargins(0, 0, 0, 0)
                acceptLP.leftToLeft = ConstraintLayout.LayoutParams.UNSET
                acceptLP.leftToRight = R.id.ew_policy_disagree
                acceptLP.horizontalWeight = 2f
                acceptBtn.layoutParams = acceptLP

                disagreeLP.width = 0
                disagreeLP.topToBottom = ConstraintLayout.LayoutParams.UNSET
                disagreeLP.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                disagreeLP.rightToRight = ConstraintLayout.LayoutParams.UNSET
                disagreeLP.rightToLeft = R.id.ew_policy_accept
                disagreeLP.horizontalWeight = 1f
                disagreeLP.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD
                // 12 dp gap between the buttons; at density 3 this is 36 px.
                disagreeLP.setMargins(0, 0, (12 * context.resources.displayMetrics.density).toInt(), 0)
                disagreeBtn.layoutParams = disagreeLP
                disagreeBtn.setBackgroundResource(R.drawable.ew_policy_btn_cancel)
            }
            else -> {}
        }
    }

    /**
     * Every message starts the blink unless one is already running, and returns true to mark the
     * message handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        animator?.also {
            if (!it.isRunning) {
                it.start()
            }
        }
        return true
    }

    // Shows the checkbox background only while the blink animation runs
    private class CheckBgAnimatorListener(private val view: View) : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            view.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animator) {
            view.visibility = View.INVISIBLE
        }
    }

    /**
     * The listener and span replacer cannot go into a Bundle, so they live in fields and are moved
     * through dialogInstance.args slots 2 and 3 by saveState and restoreState.
     */
    class Builder : BaseStateDialog {
        private var listener: PolicyExitListener? = null
        private var spanReplacer: ((URLSpan) -> URLSpan)? = null

        constructor(context: FragmentActivity) : super(context, DialogEnum.PrivatePolicy)
        constructor(context: Context) : super(context, DialogEnum.PrivatePolicy)

        fun setSpanReplacer(replacer: (URLSpan) -> URLSpan): Builder {
            this.spanReplacer = replacer
            return this
        }

        fun setDisagreeState(disagreeState: DisagreeState): Builder {
            // Stores the enum's number. onCreateDialog maps it back, and an unknown number or
            // OnLineCtrl's number becomes OnLeft.
            arguments.putInt("DisagreeState", disagreeState.No_)
            return this
        }

        fun setDisagreeAction(disagreeAction: DisagreeAction): Builder {
            arguments.putInt("DisagreeAction", disagreeAction.No_)
            return this
        }

        fun setListener(listener: PolicyExitListener): Builder {
            this.listener = listener
            return this
        }

        fun setPublishArea(publishArea: Int): Builder {
            arguments.putInt("PublishArea", publishArea)
            // The area-1 flag is stored alongside the area number in the same bundle.
            arguments.putBoolean("PolicyIsCNAccount", publishArea == 1)
            return this
        }

        /**
         * Shows the box unticked so the user must tick it. It has no effect outside area 1.
         */
        fun showCheckBox(): Builder {
            arguments.putBoolean("CheckBoxVisible", true)
            arguments.putBoolean("CheckBoxChecked", false)
            return this
        }

        /**
         * Besides stashing the two objects, it saves the live tick state so a recreated dialog
         * keeps the user's choice.
         */
        override fun saveState(): Bundle {
            dialogInstance.args[2] = listener
            dialogInstance.args[3] = spanReplacer
            (fragment?.dialog as? PrivatePolicyDialog)?.also {
                arguments.putBoolean("CheckBoxChecked", it.checkBoxChecked)
            }
            return super.saveState()
        }

        /**
         * Removes queued blink messages and cancels a running blink, so nothing starts on a
         * dismissed dialog.
         */
        override fun onDismissed(restored: Boolean, dialog: DialogInterface) {
            (dialog as? PrivatePolicyDialog)?.also {
                it.handler?.also { h ->
                    h.removeMessages(0)
                }
                it.animator?.also { a ->
                    if (a.isRunning) {
                        a.cancel()
                    }
                }
            }
            super.onDismissed(restored, dialog)
        }

        /**
         * Reverse of saveState: the listener and replacer are taken back from args slots 2 and 3
         * before the base restore runs.
         */
        override fun restoreState(savedInstanceState: Bundle?): Boolean {
            (dialogInstance.args[2] as? PolicyExitListener)?.also {
                setListener(it)
            }
            @Suppress("UNCHECKED_CAST")
            (dialogInstance.args[3] as? ((URLSpan) -> URLSpan))?.also {
                setSpanReplacer(it)
            }
            return super.restoreState(savedInstanceState)
        }

        /**
         * Any missing PublishArea is written back into the bundle, so a later re-show, such as
         * from the exit dialog, uses the same area.
         */
        override fun onCreateDialog(savedInstanceState: Bundle): PrivatePolicyDialog {
            val privateDialog = PrivatePolicyDialog(context).also { it.fragment = fragment }
            val state: PolicyState = PolicyState(
                context,
                "policy_state"
            )
            // Captured by the click listener, so the double-tap timing lasts for this dialog's
            // lifetime.
            var lastClick = 0L
            var disagreeAction: DisagreeAction = DisagreeAction.OnLineCtrl

            if (savedInstanceState.containsKey("PublishArea")) {
                privateDialog.publishArea = savedInstanceState.getInt("PublishArea", EwPolicySDK.publishArea)
            } else {
                savedInstanceState.putInt("PublishArea", privateDialog.publishArea)
            }
            if (savedInstanceState.containsKey("DisagreeState")) {
                // Only when the key is absent does the dialog keep OnLineCtrl and ask remote
                // config; a stored OnLineCtrl number or an unknown number becomes OnLeft.
                privateDialog.disagreeState = savedInstanceState.getInt(
                    "DisagreeState",
                    DisagreeState.OnLineCtrl.No_
                ).let { no -> DisagreeState.values().firstOrNull { it.No_ == no && it != DisagreeState.OnLineCtrl } }
                    ?: DisagreeState.OnLeft
            }
            if (savedInstanceState.containsKey("DisagreeAction")) {
                // The same mapping for the action: an OnLineCtrl or unknown number becomes
                // ShowDialog.
                disagreeAction = savedInstanceState.getInt("DisagreeAction", DisagreeAction.OnLineCtrl.No_)
                    .let { no -> DisagreeAction.values().firstOrNull { it.No_ == no && it != DisagreeAction.OnLineCtrl } }
                    ?: DisagreeAction.ShowDialog
            }
            if (savedInstanceState.containsKey("CheckBoxVisible") && savedInstanceState.getBoolean("CheckBoxVisible")) {
                privateDialog.checkBoxVisible = true
            }
            if (savedInstanceState.containsKey("CheckBoxChecked")) {
                privateDialog.checkBoxChecked = savedInstanceState.getBoolean("CheckBoxChecked")
            }
            val l = listener
            privateDialog.spanReplacer = spanReplacer
            privateDialog.clickListener = View.OnClickListener { view ->
                when (view?.id) {
                    // A blocked accept logs an invalid-click event and returns before the dismiss
                    // code, so the dialog stays open.
                    R.id.ew_policy_accept -> {
                        if (!privateDialog.checkAgreement()) {
                            EwEventSDK.logEventWithMap(context, "button_click", mapOf(
                                "button_id" to "privacy_confirm_invalid"))
                            return@OnClickListener
                        }
                        EwEventSDK.logEventWithMap(context, "button_click", mapOf(
                            "button_id" to "privacy_confirm"))
                        // Records acceptance as state 1 and persists it through AuthStore before
                        // notifying the listener.
                        state.setValue(1L)
                        AuthStore.policyState().update(state)
                        l?.onAccept()
                        // Clears the stashed listener and replacer so they are not kept after the
                        // final choice.
                        dialogInstance.args.fill(null)
                    }
                    R.id.ew_policy_disagree -> {
                        var action = disagreeAction
                        // The action is resolved from remote config on each tap, so it is not
                        // fixed when the dialog is created.
                        if (action == DisagreeAction.OnLineCtrl) {
                            val no = EwConfigSDK.umengSource
                                .getIntValue("ew_policy_disagree_action", DisagreeAction.ShowDialog.No_)
                            action = DisagreeAction.values().firstOrNull { it.No_ == no && it != DisagreeAction.OnLineCtrl }
                                ?: DisagreeAction.ShowDialog
                        }
                        // ShowToast is only allowed in area 1; other areas get ShowDialog.
                        val act = if (privateDialog.publishArea != 1 && action == DisagreeAction.ShowToast) {
                            DisagreeAction.ShowDialog
                        } else action
                        when (act) {
                            DisagreeAction.ShowToast -> {
                                val currentTimeMillis = System.currentTimeMillis()
                                val delta = currentTimeMillis - lastClick
                                // Double tap to exit: a first tap, or one more than 2000 ms after
                                // the last recorded tap, shows the tip, and taps within 400 ms are
                                // ignored. For example, taps at 0, 300 and 1000 ms give the tip,
                                // nothing, then exit.
                                if (delta in 400L..2000L) {
                                    l?.onExit()
                                    dialogInstance.args.fill(null)
                                } else if (lastClick == 0L || delta > 2000L) {
                                    lastClick = currentTimeMillis
                                    ToastUtils.showToast(context, R.string.ew_policy_exit_policy_tip)
                                    return@OnClickListener
                                } else return@OnClickListener
                            }
                            DisagreeAction.ShowDialog -> {
                                // Saves the current tick and merges the bundle into arguments so
                                // the exit dialog can rebuild this one. This dialog is then
                                // dismissed below.
                                savedInstanceState.putBoolean("CheckBoxChecked", privateDialog.checkBoxChecked)
                                arguments.putAll(savedInstanceState)
                                showDialog(l, spanReplacer)
                            }
                            DisagreeAction.Exit -> {
                                l?.onExit()
                                dialogInstance.args.fill(null)
                            }
                            else -> {}
                        }
                    }
                }
                // Reached only by a successful accept, a toast-confirmed exit, ShowDialog, Exit,
                // or an unmatched action. Dismissing through the fragment keeps its state in step
                // with the dialog.
                val f = privateDialog.fragment
                if (f != null) {
                    f.dismissSafely()
                } else {
                    privateDialog.dismiss()
                }
            }
            privateDialog.setupViews()
            var flags = "non_first_time"
            // flags becomes "first_time" only if state.checkFlag runs the block for flag 8.
            state.checkFlag(8L) {
                flags = "first_time"
            }
            EwEventSDK.logEventWithMap(context, "popup_window", mapOf(
                "popup_id" to "privacy",
                "flags" to flags))
            return privateDialog
        }

        private fun showDialog(l: PolicyExitListener?, spanReplacer: ((URLSpan) -> URLSpan)?) {
            // Resets the exit dialog's showing flag before building it, then passes the listener,
            // link replacer and this Builder's arguments.
            DialogEnum.PolicyExit.showing = false
            PolicyExitDialog.PolicyExitFragment(context)
                .setExitListener(l)
                .setLinkHandler(spanReplacer)
                .addArguments(this.arguments)
                .show()
        }
    }
}
