/*
 * Gives every Animator.AnimatorListener callback an empty default body, so an implementer
 * overrides only the events it needs.
 */
package com.ixtafen.order.poly360.listener

import android.animation.Animator

/**
 * 简单的回调
 */
interface TJAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {

    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }
}
