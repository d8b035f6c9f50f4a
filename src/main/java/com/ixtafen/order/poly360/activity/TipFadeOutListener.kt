/*
 * When an animation ends, clears the Lottie view's animation and fades the tip text out, then lets
 * FadeInAfterTipListener reveal the completion layout.
 */
package com.ixtafen.order.poly360.activity

import android.animation.Animator
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.ixtafen.order.poly360.R
import com.ixtafen.order.poly360.listener.TJAnimatorListener

class TipFadeOutListener internal constructor(private val activity: GameActivity) : TJAnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        activity.findViewById<LottieAnimationView>(R.id.lottieView).clearAnimation()
        activity.findViewById<TextView>(R.id.tvCompleteTip)
            .animate()
            .alpha(0f)
            .setListener(FadeInAfterTipListener(activity))
    }
}
