/*
 * Shows a non-cancelable star-rating dialog that animates a hand across the rating bar until the
 * user touches it, then routes the chosen rating. Builder copies its threshold and dismiss flag
 * into a new dialog through chained setters that return the dialog itself. On the rate button,
 * ratings at or below the threshold lead to a Feedback screen and higher ones to an in-app review
 * or the store, and OnRateListener gets the star count either way.
 */
package com.ixtafen.dialog.rate

import android.animation.ValueAnimator
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixtafen.feedback.Feedback
import java.util.Locale

class IxtafenRateDialog private constructor(private val activity: FragmentActivity) : Dialog(activity, R.style.IxtafenRateDialog) {
    companion object {
        private const val ANIMATION_DURATION = 1200L
    }

    interface OnRateListener {
        fun onRate(star: Int)
    }

    class Builder {
        private var threshold = 3f
        private var dismissOnRate = true

        fun setThreshold(star: Int) = apply {
            this.threshold = star.toFloat()
        }

        fun setDismissOnRate(dismiss: Boolean) = apply {
            this.dismissOnRate = dismiss
        }

        /**
         * The integer threshold becomes a float, so setThreshold(3) sends ratings 1 to 3 to
         * feedback and 4 or more to review or store.
         */
        fun build(activity: FragmentActivity, appId: String, appSecret: String, useInAppReview: Boolean): IxtafenRateDialog {
            return IxtafenRateDialog(activity)
                .setThreshold(threshold)
                .setUseInAppReview(useInAppReview)
                .setAppId(appId)
                .setAppSecret(appSecret)
                .setDismissOnRate(dismissOnRate)
        }

        fun buildWithoutSecret(activity: FragmentActivity, appId: String, useInAppReview: Boolean): IxtafenRateDialog {
            // With an empty secret the rate button calls Feedback.showDefault, because
            // showWithSecret needs both appId and appSecret to be non-empty.
            return build(activity, appId, "", useInAppReview)
        }
    }

    private val ratingBar: RatingBar by lazy {
        this.findViewById(R.id.ratingBar)
    }
    private val handView: ImageView by lazy {
        this.findViewById(R.id.ivHand)
    }
    private val tipView: TextView by lazy {
        this.findViewById(R.id.tvTip)
    }
    private val rateButton: TextView by lazy {
        this.findViewById(R.id.btRate)
    }
    private var listener: OnRateListener? = null
    private var useInAppReview: Boolean = false
    private var threshold = 3f
    private var appId = ""
    private var appSecret = ""
    private var dismissOnRate = true
    /**
     * Set to false when the window first gains focus, so later focus changes neither restart the
     * animation nor stack another update listener.
     */
    private var animationPending = true
    private var touched = false
    /**
     * The float value runs from 1 to 7, so the int progress steps through 1 to 6 in each 1200 ms
     * cycle.
     */
    private val handAnimator = ValueAnimator.ofFloat(1f, 7f)
    private val handler = Handler(Looper.getMainLooper())

    init {
        this.setContentView(R.layout.ixtafen_lib_rate_layout)
        this.findViewById<View>(R.id.conLayout).setOnClickListener {  }
        this.findViewById<View>(R.id.ivClose).setOnClickListener { v ->
            if (ClassChecker.isFastClick()) {
                return@setOnClickListener
            }
            handAnimator.cancel()
            dismiss()
        }
        // Since onBackPressed is also a no-op, only the close button or a rate action can close
        // the dialog.
        this.setCancelable(false)
        this.ratingBar.stepSize = 1f
        this.ratingBar.setIsIndicator(false)
        this.rateButton.visibility = View.INVISIBLE
        this.handView.visibility = View.INVISIBLE
        // Returning false leaves the event to the RatingBar, so the first touch both stops the
        // hint and sets the rating.
        this.ratingBar.setOnTouchListener { v, event ->
            if (!touched) {
                touched = true
                tipView.visibility = View.INVISIBLE
                rateButton.visibility = View.VISIBLE
                handView.visibility = View.INVISIBLE
                handAnimator.cancel()
            }
            false
        }
        this.rateButton.setOnClickListener { v ->
            if (ClassChecker.isFastClick()) {
                return@setOnClickListener
            }
            // 把评分交给使用者选择处理
            if (ratingBar.progress <= threshold) {
                listener?.onRate(ratingBar.progress)
                // With dismissOnRate false only the listener runs and the dialog stays open; the
                // review and store branches follow the same rule.
                if (dismissOnRate) {
                    if (appId.isNotEmpty() && appSecret.isNotEmpty()) {
                        Feedback.showWithSecret(activity, appVersion, appId, appSecret)
                    } else {
                        Feedback.showDefault(activity, appVersion)
                    }
                    this.dismiss()
                }
            } else {
                listener?.onRate(ratingBar.progress)
                if (useInAppReview) {
                    // The review prompt is used only when this class can be found; otherwise the
                    // store is opened.
                    if (ClassChecker.isClassPresent("com.google.android.play.core.review.ReviewManager")) {
                        if (dismissOnRate) {
                            ReviewPrompt.requestReview(activity)
                            handler.postDelayed(this::dismiss, 2000L)
                        }
                    } else if (dismissOnRate) {
                        ClassChecker.openStore(activity)
                        this.dismiss()
                    }
                } else {
                    if (dismissOnRate) {
                        ClassChecker.openStore(activity)
                        this.dismiss()
                    }
                }
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Clearing the listener means no onRate call reaches the caller after the dialog has
        // closed.
        listener = null
    }

    private val appVersion: String
        get() = context.packageManager.getPackageInfo(context.packageName, 0).versionName

    override fun onBackPressed() = Unit

    fun setDismissOnRate(dismissOnRate: Boolean): IxtafenRateDialog {
        this.dismissOnRate = dismissOnRate
        return this
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (animationPending && hasFocus) {
            animationPending = false
            // 计算展示方向
            val isRTL = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

            // 启动手势动画
            handView.visibility = View.VISIBLE
            handAnimator.let {
                it.duration = ANIMATION_DURATION
                it.repeatCount = ValueAnimator.INFINITE
                it.repeatMode = ValueAnimator.RESTART
                // Example in LTR: value 3.5 gives progress 3 and translationX 2.5/5, half the bar
                // width; in RTL the same value shifts left by 1.5/5 of the width.
                it.addUpdateListener { animation ->
                    ratingBar.progress = (animation.animatedValue as Float).toInt()
                    if (isRTL) {
                        handView.translationX = -(animation.animatedValue as Float - 2f) / 5f * ratingBar.width
                    } else {
                        handView.translationX = (animation.animatedValue as Float - 1f) / 5f * ratingBar.width
                    }
                }
                it.start()
            }
        }
    }

    fun setAppId(ixtafenAppId: String): IxtafenRateDialog {
        this.appId = ixtafenAppId
        return this
    }

    fun setAppSecret(ixtafenAppSecret: String): IxtafenRateDialog {
        this.appSecret = ixtafenAppSecret
        return this
    }

    fun setThreshold(threshold: Float): IxtafenRateDialog {
        this.threshold = threshold
        return this
    }

    fun setListener(listener: OnRateListener?): IxtafenRateDialog {
        this.listener = listener
        return this
    }

    fun setUseInAppReview(useInAppReview: Boolean): IxtafenRateDialog {
        this.useInAppReview = useInAppReview
        return this
    }
}
