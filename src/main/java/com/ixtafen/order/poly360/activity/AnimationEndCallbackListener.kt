/*
 * Adapts a no-argument callback into an animator listener that runs it each time an animation
 * ends.
 */
package com.ixtafen.order.poly360.activity

import android.animation.Animator
import com.cyvanix.framework.listener.TJAnimatorListener

class AnimationEndCallbackListener(private val callback: () -> Unit): TJAnimatorListener() {
    override fun onAnimationEnd(animation: Animator) {
        callback()
    }
}
