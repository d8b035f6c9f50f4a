/*
 * Adds setEndAction, which replaces the animator's listener with one that runs the function when
 * the animation ends, then returns the same animator for chaining.
 */
package com.ixtafen.order.poly360.utils

import android.animation.Animator
import android.view.ViewPropertyAnimator
import com.cyvanix.framework.listener.TJAnimatorListener

fun ViewPropertyAnimator.setEndAction(function: () -> Unit): ViewPropertyAnimator {
    setListener(object : TJAnimatorListener() {
        override fun onAnimationEnd(animation: Animator) {
            function()
        }
    })
    return this
}
