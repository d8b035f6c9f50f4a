/*
 * Once the tip text finishes fading out, shows the completion layout and animates the content view
 * back to full opacity.
 */
package com.ixtafen.order.poly360.activity

import android.animation.Animator
import android.view.View
import com.ixtafen.order.poly360.R
import com.ixtafen.order.poly360.listener.TJAnimatorListener

class FadeInAfterTipListener internal constructor(private val activity: GameActivity) : TJAnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        activity.showCompleteLayout()
        activity.findViewById<View>(R.id.conLayoutContent).animate().alpha(1f)
    }
}
